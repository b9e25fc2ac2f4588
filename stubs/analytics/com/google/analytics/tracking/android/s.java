/*
 * Stand-in for the Google Analytics v3 SDK (not the SDK itself): only the members this app calls.
 * The exception reporter: logs an uncaught exception as a hit, then hands it to the handler it
 * replaced.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class s implements Thread.UncaughtExceptionHandler {
    private final bn tracker;
    private final v serviceManager;
    private final Thread.UncaughtExceptionHandler previous;

    public s(bn tracker, v serviceManager, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.serviceManager = serviceManager;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        tracker.hit("exception " + throwable);
        serviceManager.c();
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
