/*
 * Stand-in for the Google Analytics v3 SDK (not the SDK itself): only the members this app calls.
 * It logs with android.util.Log, keeps the opt-out flag and sends nothing. ap is the analytics
 * instance that hands out trackers.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class ap {
    static final String TAG = "GAStandIn";

    private static ap instance;

    private boolean optOut = false;

    private ap() {
    }

    public static synchronized ap a(Context context) {
        if (instance == null) {
            instance = new ap();
        }
        return instance;
    }

    /** Returns a tracker for the given tracking id. */
    public bn a(String trackingId) {
        Log.d(TAG, "tracker " + trackingId);
        return new bn(this, trackingId);
    }

    /** Tells the callback whether tracking is enabled, that is, not opted out. */
    public void a(as callback) {
        if (callback != null) {
            callback.a(!optOut);
        }
    }

    /** Sets the app-level opt-out flag. */
    public void b(boolean optOut) {
        this.optOut = optOut;
        Log.d(TAG, "opt out " + optOut);
    }

    boolean isOptOut() {
        return optOut;
    }
}
