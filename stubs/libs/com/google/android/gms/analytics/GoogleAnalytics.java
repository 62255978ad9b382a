// Stand-in for Google Analytics (a Google service): trackers keep their hits in memory. See README.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    /**
     * This stub ignores the context; the library builds its instance from it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The tracker configuration resource is not read: a stand-in tracker needs none. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /** There is no network, so the hits stay in each tracker's list. */
    public void dispatchLocalHits() {
    }
}
