package com.mivorio.dev184849.app277480;

import android.content.Context;

/**
 * Process-wide singleton reached through getInstance; the holder class creates the one instance.
 */
public final class AnalyticsTracker
{	
	//Declare the tracker object
	private com.google.analytics.tracking.android.ap tracker;
    private com.google.analytics.tracking.android.bn defaultTracker;

    Context appContext;
    /**
     * While this is false, initialize sets nothing up, and trackEvent and sendScreenView send
     * nothing.
     */
    private static boolean enabled = false;
								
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
        // Read before appContext is assigned below, so it tells whether an earlier call already
        // set things up.
        boolean initialized = (appContext != null);

        if (ctx != null && enabled) {
            appContext = ctx.getApplicationContext();
            //Initialize the tracker
            tracker = com.google.analytics.tracking.android.ap.a(ctx);
            defaultTracker = tracker.a("UA-00000000-0");
            defaultTracker.a(true);
            defaultTracker.b("4.0.9");
        }

        // Runs only on the first call that leaves a tracker in place. The default uncaught
        // exception handler in place at that moment is passed into the new one.
        if (!initialized && defaultTracker != null) {
            setListener(new TrackerListener(this));

            com.google.analytics.tracking.android.v.a().a(300);

            // set up an uncaught exception handler
            Thread.setDefaultUncaughtExceptionHandler(
                    new com.google.analytics.tracking.android.s(
                            defaultTracker,
                            com.google.analytics.tracking.android.v.a(),
                            Thread.getDefaultUncaughtExceptionHandler(),
                            appContext)
            );
        }
    }

	public final void setListener(com.google.analytics.tracking.android.as listener)
	{
        if (tracker != null) {
		    tracker.a(listener);
        }
	}

    public final void trackScreen(String screen)
    {
        sendScreenView(screen);
    }
	
	public final void trackEvent(String category, String action, String label, Long value)
	{
        if (defaultTracker != null && enabled) {
            // A null label is replaced with the package name, so no event goes out without a
            // label.
            final String nullLabel = "com.mivorio.dev184849.app277480";

            if (label == null) {
                label = nullLabel;
            }
            defaultTracker.a(category, action, label, value);
        }
	}
	
	public final void setOptOut(boolean doDisable)
	{
        // Does nothing until initialize has created the tracker.
        if (tracker != null) {
		    tracker.b(doDisable);
        }
	}

    public final void trackEmptyEvent()
    {
        // Empty strings are not null, so this event keeps an empty label rather than the package
        // name.
        String emptyString = "";
        Long emptyLong = (long) 0;
        trackEvent(emptyString, emptyString, emptyString, emptyLong);
    }

    public final void sendScreenView(String pageName)
    {
        if (defaultTracker != null && enabled) {
            defaultTracker.c(pageName);
        }
    }

    private AnalyticsTracker()
    {
    }

    /**
     * Lets the holder class build the single instance; the byte only picks this constructor.
     */
    AnalyticsTracker(byte unused)
    {
        this();
    }
}
