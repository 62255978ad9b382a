/*
 * Turns a location broadcast into the alert screen by copying the address and state extras into an
 * intent for NotifyMessage and starting it.
 */
package com.solberix.retailerpos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LocationReceiver extends BroadcastReceiver {
    public LocationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String currentAddress = bundle.getString("address");
        String matchedState = bundle.getString("state");

        Intent i = new Intent(context, NotifyMessage.class);
        i.putExtra("address", currentAddress);
        i.putExtra("state", matchedState);
        // The new-task flag is needed because the start comes from a receiver context rather than
        // an activity. The single-top flag reuses an alert that is already on top.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(i);
    }
}
