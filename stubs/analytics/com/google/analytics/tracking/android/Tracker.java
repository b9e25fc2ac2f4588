/*
 * Stand-in for the Google Analytics v2 SDK (not the SDK itself): only the members this app calls.
 * A tracker: each hit is logged with android.util.Log unless opted out; nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;
    private boolean startSession;
    private String appVersion;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    /** Starts a new session with the next hit. */
    public void setStartSession(boolean startSession) {
        this.startSession = startSession;
    }

    /** Sets the app version sent with each hit. */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /** An event hit. */
    public void sendEvent(String category, String action, String label, Long value) {
        hit("event " + category + " / " + action + " / " + label + " / " + value);
    }

    /** A screen view hit. */
    public void sendView(String screenName) {
        hit("view " + screenName);
    }

    void hit(String text) {
        if (!analytics.isOptOut()) {
            // Only logs the hit here, whereas the real Tracker queues it for dispatch to Google
            // Analytics.
            Log.i(GoogleAnalytics.TAG, trackingId + " " + appVersion + (startSession ? " (new session) " : " ") + text);
            startSession = false;
        }
    }
}
