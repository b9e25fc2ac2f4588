/*
 * Stand-in for the Google Analytics v2 SDK (not the SDK itself): only the members this app calls.
 * It logs with android.util.Log, keeps the opt-out flag and sends nothing. GoogleAnalytics is the
 * instance that hands out trackers.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    static final String TAG = "GAStandIn";

    private static GoogleAnalytics instance;

    private boolean optOut = false;

    /** Told whether the app is opted out. */
    public interface AppOptOutCallback {
        void reportAppOptOut(boolean optOut);
    }

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            // The context is ignored in this stub, whereas the real SDK uses it to set itself up.
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Returns a tracker for the given tracking id. */
    public Tracker getTracker(String trackingId) {
        Log.d(TAG, "tracker " + trackingId);
        return new Tracker(this, trackingId);
    }

    /** Tells the callback whether the app is opted out. */
    public void requestAppOptOut(AppOptOutCallback callback) {
        if (callback != null) {
            callback.reportAppOptOut(optOut);
        }
    }

    /** Sets the app-level opt-out flag. */
    public void setAppOptOut(boolean optOut) {
        this.optOut = optOut;
        Log.d(TAG, "opt out " + optOut);
    }

    boolean isOptOut() {
        return optOut;
    }
}
