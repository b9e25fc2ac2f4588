/*
 * Stand-in for the Google Analytics v3 SDK (not the SDK itself): only the members this app calls.
 * A tracker: each hit is logged with android.util.Log unless opted out; nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class bn {
    private final ap analytics;
    private final String trackingId;
    private boolean startSession;
    private String appVersion;

    bn(ap analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    /** Starts a new session with the next hit. */
    public void a(boolean startSession) {
        this.startSession = startSession;
    }

    /** Sets the app version sent with each hit. */
    public void b(String appVersion) {
        this.appVersion = appVersion;
    }

    /** An event hit. */
    public void a(String category, String action, String label, Long value) {
        hit("event " + category + " / " + action + " / " + label + " / " + value);
    }

    /** A screen view hit. */
    public void c(String screenName) {
        hit("view " + screenName);
    }

    void hit(String text) {
        if (!analytics.isOptOut()) {
            Log.i(ap.TAG, trackingId + " " + appVersion + (startSession ? " (new session) " : " ") + text);
            startSession = false;
        }
    }
}
