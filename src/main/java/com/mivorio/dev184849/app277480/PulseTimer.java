/*
 * Schedules itself on a handler bound to the main looper. start posts the first run after 500 ms,
 * and each run calls the task and posts again while running is set, so the first call comes one
 * interval after start.
 */
package com.mivorio.dev184849.app277480;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every 500 ms between start and stop.
 */
final class PulseTimer implements Runnable {

    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private boolean running;

    PulseTimer(Runnable task) {
        this.task = task;
    }

    /**
     * Does nothing while already running.
     */
    public final void start() {
        if (!running) {
            running = true;
            handler.postDelayed(this, INTERVAL_MS);
        }
    }

    public final void stop() {
        running = false;
        // Removing the pending post stops the chain. Clearing the flag also stops a run already
        // dequeued, because run checks it before calling the task.
        handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        if (running) {
            task.run();
            handler.postDelayed(this, INTERVAL_MS);
        }
    }
}
