package com.solberix.activity;

import android.app.Application;

import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.f;
import com.google.android.gms.analytics.i;
import com.solberix.retailerpos.AnalyticsTrackers;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class
            .getSimpleName();

    private static MyApplication instance;

    public static synchronized MyApplication getInstance() {
        
        return instance;
    }

public void trackScreen(String screenName) {
    i t = getTracker();
    t.a(screenName);

    t.a(new f.c().a());
    e.a(this).i();
}

synchronized public i getTracker() {
    AnalyticsTrackers analyticsManager = AnalyticsTrackers.getInstance2();
    return analyticsManager.getTracker(AnalyticsTrackers.AnalyticsTarget.APP);
}
    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so getInstance() returns this object; before onCreate runs it returns null.
        instance = this;

        // initialize runs before getInstance(); trackScreen later reuses the same APP tracker.
        AnalyticsTrackers.initialize2(this);
        AnalyticsTrackers analyticsManager = AnalyticsTrackers.getInstance2();
        analyticsManager.getTracker(AnalyticsTrackers.AnalyticsTarget.APP);

    }
}
