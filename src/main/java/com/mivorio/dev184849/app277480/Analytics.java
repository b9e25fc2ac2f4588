/*
 * Thin static facade over the analytics library. Init, events, screen views and opt-out go through
 * the AnalyticsTracker singleton, while activityStopped calls GAServiceManager directly.
 */
package com.mivorio.dev184849.app277480;

import android.content.Context;

/**
 * Static entry points for the screens; each hands on to the AnalyticsTracker singleton.
 */
final class Analytics
{
    static void init(Context context)
    {
        AnalyticsTracker.getInstance().initialize(context);
    }

    static void trackEvent(String category, String action, String label)
    {
        AnalyticsTracker.getInstance().trackEvent(category, action, label, null);
    }

    static void trackActivity(Context context, String screen)
    {
        AnalyticsTracker.getInstance().trackScreen(screen);
    }

    static void activityStopped(Context context)
    {
        // Sends the hits queued so far now, instead of waiting for the next scheduled dispatch.
        com.google.analytics.tracking.android.GAServiceManager.getInstance().dispatch();
    }

    static void setOptOut(Context context, boolean optOut)
    {
        AnalyticsTracker.getInstance().setOptOut(optOut);
    }

    private Analytics()
    {
    }
}
