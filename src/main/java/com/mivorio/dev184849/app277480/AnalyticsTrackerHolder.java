/*
 * Holds the single AnalyticsTracker, created when this class first loads.
 */
package com.mivorio.dev184849.app277480;

final class AnalyticsTrackerHolder
{
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker((byte) 0);
}
