/*
 * Stand-in for the Google Analytics v2 SDK (not the SDK itself): only the members this app calls.
 * The exception reporter: logs an uncaught exception as a hit, then hands it to the handler it
 * replaced.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final GAServiceManager serviceManager;
    private final Thread.UncaughtExceptionHandler previous;

    /**
     * This stub ignores the context, whereas the SDK's reporter uses it to build its exception
     * parser.
     */
    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.serviceManager = serviceManager;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        tracker.hit("exception " + throwable);
        serviceManager.dispatch();
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
