/*
 * Stand-in for the Google Analytics v3 SDK (not the SDK itself): only the members this app calls.
 * It sends nothing. as is the app opt-out callback.
 */
package com.google.analytics.tracking.android;

public interface as {
    void a(boolean enabled);
}
