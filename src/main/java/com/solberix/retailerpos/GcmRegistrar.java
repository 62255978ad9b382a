/*
 * Registers the device with Google Cloud Messaging when Google Play services are available, and
 * caches the registration id in the "T3_USER" shared preferences together with the app version
 * code. register is the entry point: it checks Play services, reads the cached id, and starts a
 * background registration only when no usable id exists. The id lives in the static
 * registrationId, which both register and the background task write. A cached entry becomes stale
 * as soon as the version code changes.
 */
package com.solberix.retailerpos;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solberix.common.CommonFunctions;

import java.io.IOException;

/**
 * This class contacts the Google Cloud Messaging server and attempts to
 * register the device with the service.
 *
 **/
public class GcmRegistrar {
    /**
     * Empty after register finds no usable cached id, and stays so until the background
     * registration succeeds and overwrites it.
     */
    public static String registrationId;
    /**
     * Created in register and reused by the background task, which creates its own instance only
     * if this is still null.
     */
    private GoogleCloudMessaging gcm;

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     **/
    private void storeRegistrationId(Context context, String regId) {
        // commit writes both values before the method returns. Storing the version code lets
        // getStoredRegistrationId reject the id after an app update.
        final SharedPreferences prefs = context.getSharedPreferences(
                "T3_USER", Context.MODE_PRIVATE);
        int appVersion = CommonFunctions.getVersionCode(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regId", regId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there
     * is one.
     */
    private String getStoredRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "T3_USER", Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", "");
        if (regId.isEmpty()) {
            Log.d("Register Activity", "Registration not found.");
            return "";
        }
        // A stored registration ID is discarded when the app version changed.
        int registered_version = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int current_version =CommonFunctions.getVersionCode(context);
        if (registered_version != current_version) {
            Log.d("Register Activity", "App version changed.");
            return "";
        }
        return regId;
    }

    /**
     * Registers the application with Google Cloud Messaging service. Stores the
     * registration ID and the app versionCode in the application's shared
     * preferences.
     */
    private void registerInBackground(final Context context) {
        // The array given to execute is a Void[], so the cast in doInBackground succeeds; its null
        // elements are never read.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return registerGcm((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onRegistered((String) result);
            }

            protected String registerGcm(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                   registrationId = gcm.register("YOUR_GCM_SENDER_ID");
                    Log.d("RegisterActivity",
                            "registerInBackground - regId received");
                    msg = "Device registered";
                    storeRegistrationId(context, registrationId);
                } catch (IOException ex) {
                    // On IOException nothing is stored and registrationId keeps its earlier value,
                    // so the next register call tries again.
                    msg = "Error :" + ex.getMessage();
                    Log.d("RegisterActivity", msg);
                }
                Log.d("RegisterActivity", "AsyncTask completed: " + msg);
                return msg;
            }

            protected void onRegistered(String msg) {
            }
        }.execute(new Void[]{null, null, null});
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices(Context context) {
        // Zero is ConnectionResult.SUCCESS. For any other code, a recoverable error shows Play
        // services' dialog, which needs context to be an Activity. The method returns false in
        // both failure cases.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context,
                        1).show();
            } else {
                Log.d("Register Activity", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public void register(Context context) {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices(context)) {
            gcm = GoogleCloudMessaging.getInstance(context);
            // An empty string from the cache, whether missing or stale, starts a new registration.
            // That registration runs asynchronously, so registrationId is still empty when this
            // call returns.
            registrationId = getStoredRegistrationId(context);
           if(registrationId.equalsIgnoreCase("")){
               registerInBackground(context);
               Log.d("RegisterActivity",
                       "registerGCM - successfully registered with GCM server - regId: "
                               + registrationId);
           }

        } else {
            Log.d("Register Activity", "No valid Google Play Services APK found.");
        }
    }
}
