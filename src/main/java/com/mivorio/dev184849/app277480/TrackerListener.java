/*
 * Opt-out callback that AnalyticsTracker registers on first setup. It inverts the reported flag
 * and passes it, with the tracker's application context, to Analytics.setOptOut.
 */
package com.mivorio.dev184849.app277480;

final class TrackerListener implements com.google.analytics.tracking.android.GoogleAnalytics.AppOptOutCallback
{
    final AnalyticsTracker owner;

    TrackerListener(AnalyticsTracker source)
    {
        owner = source;
    }

    @Override
    public final void reportAppOptOut(boolean gaEnabled)
    {
        Analytics.setOptOut(owner.appContext, !gaEnabled);
    }
}
