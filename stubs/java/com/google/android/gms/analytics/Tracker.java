/*
 * Stand-in for Google Analytics' Tracker: keeps the parameters set on it and sends each hit with
 * them, in Measurement Protocol names, as one log line under the tag GoogleAnalytics.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    static final String LOG_TAG = "GoogleAnalytics";

    private final Map<String, String> mParameters = new TreeMap<>();

    Tracker(String trackingId) {
        mParameters.put("&tid", trackingId);
    }

    public void enableExceptionReporting(boolean enable) {
        mParameters.put("&exr", enable ? "1" : "0");
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        mParameters.put("&aip", enable ? "0" : "1");
    }

    public void setSampleRate(double sampleRate) {
        mParameters.put("&sf", String.valueOf(sampleRate));
    }

    public void set(String key, String value) {
        mParameters.put(key, value);
    }

    public void setScreenName(String screenName) {
        mParameters.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<>(mParameters);
        sent.putAll(hit);
        Log.i(LOG_TAG, sent.toString());
    }
}
