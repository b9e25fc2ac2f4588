/*
 * Stand-in for the Google Analytics v2 SDK (not the SDK itself): only the members this app calls.
 * The service manager: keeps the dispatch period; dispatching logs and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {
    private static GAServiceManager instance;

    private int dispatchPeriod;

    private GAServiceManager() {
    }

    public static synchronized GAServiceManager getInstance() {
        if (instance == null) {
            instance = new GAServiceManager();
        }
        return instance;
    }

    /** Sets the dispatch period in seconds. */
    public void setDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }

    /** Dispatches pending hits; there are none to send here. */
    public void dispatch() {
        // Only logs the period here, while the real SDK's dispatch sends queued hits to Google
        // Analytics.
        Log.d(GoogleAnalytics.TAG, "dispatch (period " + dispatchPeriod + " s)");
    }
}
