// Stand-in for GoogleCloudMessaging under its one-letter name (a Google service): registers without a network. See README.
package com.google.android.gms.c;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class a {
    protected final Context context;

    protected a(Context context) {
        this.context = context;
    }

    /** getInstance: the same object as GoogleCloudMessaging.getInstance */
    public static a a(Context context) {
        return GoogleCloudMessaging.getInstance(context);
    }

    /** register: the registration id is made from the sender ids and the app's package. */
    public String a(String... senderIds) throws IOException {
        return "stand-in:" + String.join(",", senderIds) + ":" + context.getPackageName();
    }
}
