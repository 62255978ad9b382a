/*
 * Holds one process-wide set of analytics trackers and creates each one lazily for its target.
 * initialize must run exactly once before getInstance; getInstance throws if it has not run, and a
 * second initialize also throws. getTracker builds the tracker for a target from the app_tracker
 * XML configuration on the first request and returns the cached one afterwards. All entry points
 * are synchronized.
 */
package com.solberix.retailerpos;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.solberix.retailerposr333.R;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {
    public enum AnalyticsTarget {
        /* App-level tracker. */
        APP;
    }
 
    /************************************************************************
    * Static singleton construction
    ************************************************************************/
 
    private static AnalyticsTrackers instance;
 
    private final Context context;
    /**
     * Cache of one tracker per target. getTracker adds entries and nothing removes them.
     */
    private final Map<AnalyticsTarget, Tracker>
        trackers = new HashMap<AnalyticsTarget, Tracker>();
 
    /**
     * Must be called once before using the object returned from {@link #getInstance()}.
     *
     * @param context Context whose application context is used for all future calls.
     */
    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException(
                    "Extra call to initialize analytics trackers");
        }
 
        instance = new AnalyticsTrackers(context);
    }
 
    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
 
        return instance;
    }
 
    private AnalyticsTrackers(Context context) {
        // Storing the application context means the singleton never keeps the caller's activity
        // alive.
        this.context = context.getApplicationContext();
    }
 
    /************************************************************************
    * Methods
    ************************************************************************/
 
    public synchronized Tracker
        getTracker(AnalyticsTarget target) {
        // The check and the insert both run under the instance lock, so concurrent callers get the
        // same Tracker rather than two.
        if (!trackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(context).newTracker(
                            R.xml.app_tracker);
                    break;
                // Unreachable while APP is the only constant. A new target needs its own case, or
                // this throws.
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
            trackers.put(target, tracker);
        }
 
        return trackers.get(target);
    }
}
