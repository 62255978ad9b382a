// Stand-in for GoogleAnalytics under its one-letter name (a Google service): no network. See README.
package com.google.android.gms.analytics;

import android.content.Context;

public class e {
    /** getInstance: the same object as GoogleAnalytics.getInstance */
    public static e a(Context context) {
        return GoogleAnalytics.getInstance(context);
    }

    /** dispatchLocalHits: there is no network, so the hits stay in each tracker's list. */
    public void i() {
    }
}
