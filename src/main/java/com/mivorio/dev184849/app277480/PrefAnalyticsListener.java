/*
 * Logs an analytics event whenever the tracking preference changes, and lets the change through by
 * returning true.
 */
package com.mivorio.dev184849.app277480;

import android.preference.Preference;

final class PrefAnalyticsListener implements Preference.OnPreferenceChangeListener
{
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // enable/disable GA tracking
        boolean checked = (Boolean) newValue;
        // Inverted, so true now means tracking was switched off. That event is dispatched at once
        // instead of waiting for the periodic dispatch.
        checked = !checked;

        if (checked) {
            Analytics.trackEvent("Analytics", "Disabled in Prefs", null);
            com.google.analytics.tracking.android.GAServiceManager.getInstance().dispatch();
        }

        if (!checked) {
            Analytics.trackEvent("Analytics", "Enabled in Prefs", null);
        }
        return true;
    }
}
