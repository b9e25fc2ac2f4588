/*
 * Wraps a Google Analytics tracker as a lazily created singleton. Every send goes through
 * defaultTracker and is dropped while the static enabled flag is false or the tracker has not been
 * created.
 */
package com.mivorio.dev184849.app277480;

import android.content.Context;

public final class AnalyticsTracker
{	
	//Declare the tracker object
	private com.google.analytics.tracking.android.GoogleAnalytics analytics;
    private com.google.analytics.tracking.android.Tracker defaultTracker;

    Context appContext;
    private static boolean enabled = false;
								
	/**
	 * Returns the holder's instance, which the JVM creates when the holder class is first loaded.
	 */
	public static AnalyticsTracker getInstance()
	{
		return AnalyticsTrackerHolder.INSTANCE;
	}

    /*
     * initialize the tracker. on the first initialization our listener is passed in to handle
     * changes in the tracker's opt out state
     */
    public final void initialize(Context ctx)
    {
        // Taken before appContext is set, so only the first call that actually builds the tracker
        // registers the opt-out listener and the crash handler. While enabled is false, appContext
        // stays null and a later call still counts as the first.
        boolean initialized = (appContext != null);

        if (ctx != null && enabled) {
            appContext = ctx.getApplicationContext();
            //Initialize the tracker
            analytics = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(ctx);
            defaultTracker = analytics.getTracker("UA-00000000-0");
            defaultTracker.setStartSession(true);
            defaultTracker.setAppVersion("4.0.9");
        }

        if (!initialized && defaultTracker != null) {
            setListener(new TrackerListener(this));

            // Queued hits are dispatched every 300 seconds.
            com.google.analytics.tracking.android.GAServiceManager.getInstance().setDispatchPeriod(300);

            // set up an uncaught exception handler
            Thread.setDefaultUncaughtExceptionHandler(
                    new com.google.analytics.tracking.android.ExceptionReporter(
                            defaultTracker,
                            com.google.analytics.tracking.android.GAServiceManager.getInstance(),
                            Thread.getDefaultUncaughtExceptionHandler(),
                            appContext)
            );
        }
    }

	public final void setListener(com.google.analytics.tracking.android.GoogleAnalytics.AppOptOutCallback listener)
	{
        if (analytics != null) {
		    analytics.requestAppOptOut(listener);
        }
	}

    public final void trackScreen(String screen)
    {
        sendScreenView(screen);
    }
	
	public final void trackEvent(String category, String action, String label, Long value)
	{
        if (defaultTracker != null && enabled) {
            // A null label is replaced by the package name before sending.
            final String nullLabel = "com.mivorio.dev184849.app277480";

            if (label == null) {
                label = nullLabel;
            }
            defaultTracker.sendEvent(category, action, label, value);
        }
	}
	
	public final void setOptOut(boolean doDisable)
	{
        if (analytics != null) {
		    analytics.setAppOptOut(doDisable);
        }
	}

    /**
     * Sends an event with empty category, action and label and a value of 0.
     */
    public final void trackEmptyEvent()
    {
        String emptyString = "";
        Long emptyLong = (long) 0;
        trackEvent(emptyString, emptyString, emptyString, emptyLong);
    }

    public final void sendScreenView(String pageName)
    {
        if (defaultTracker != null && enabled) {
            defaultTracker.sendView(pageName);
        }
    }

    /**
     * Private, so instances come only through the byte constructor that AnalyticsTrackerHolder
     * uses.
     */
    private AnalyticsTracker()
    {
    }

    AnalyticsTracker(byte unused)
    {
        this();
    }
}
