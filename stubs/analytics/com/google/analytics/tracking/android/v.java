/*
 * Stand-in for the Google Analytics v3 SDK (not the SDK itself): only the members this app calls.
 * The service manager: keeps the dispatch period; dispatching logs and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class v {
    private static v instance;

    private int dispatchPeriod;

    private v() {
    }

    public static synchronized v a() {
        if (instance == null) {
            instance = new v();
        }
        return instance;
    }

    /** Sets the dispatch period in seconds. */
    public void a(int seconds) {
        dispatchPeriod = seconds;
    }

    /** Dispatches pending hits; there are none to send here. */
    public void c() {
        Log.d(ap.TAG, "dispatch (period " + dispatchPeriod + " s)");
    }
}
