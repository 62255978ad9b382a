/*
 * Application subclass that keeps a static reference to itself and sends screen views to Google
 * Analytics. onCreate stores the instance and prepares the APP tracker, which getTracker and
 * trackScreen later fetch through AnalyticsTrackers.
 */
package com.solberix.activity;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solberix.retailerpos.AnalyticsTrackers;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class
            .getSimpleName();

    private static MyApplication instance;

    /**
     * Returns the instance stored in onCreate, so it is null until the Application has been
     * created.
     */
    public static synchronized MyApplication getInstance() {
        
        return instance;
    }

public void trackScreen(String screenName) {
    Tracker t = getTracker();
    t.setScreenName(screenName);

    // Sends a screen-view hit for the name just set, then dispatchLocalHits asks the library to
    // push queued hits now instead of on its own schedule.
    t.send(new HitBuilders.ScreenViewBuilder().build());
    GoogleAnalytics.getInstance(this).dispatchLocalHits();
}

synchronized public Tracker getTracker() {
    AnalyticsTrackers analyticsManager = AnalyticsTrackers.getInstance();
    return analyticsManager.getTracker(AnalyticsTrackers.AnalyticsTarget.APP);
}
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // initialize runs with this Application before the first getInstance call, so later
        // getTracker calls find the manager set up.
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers analyticsManager = AnalyticsTrackers.getInstance();
        analyticsManager.getTracker(AnalyticsTrackers.AnalyticsTarget.APP);

    }
}
