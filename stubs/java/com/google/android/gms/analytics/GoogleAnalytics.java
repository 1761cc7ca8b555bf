/*
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics is not served here):
 * only the members that MediaAppApplication calls. Google's server cannot be reached, so a hit
 * is "sent" by writing it to the log under the tag GoogleAnalytics, where a run and a test read it.
 */
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * Screen views of activities are reported by the app itself here; nothing is tracked
     * automatically.
     */
    public void enableAutoActivityReports(Application application) {
    }

    /**
     * Hits leave at once in this stand-in: there is no batch to dispatch.
     */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
