/*
 * Empty onCreate, onStart and onResume hooks that subclasses may override, so forwarding a
 * lifecycle call never needs an override.
 */
package com.mivorio.dev184849.app277480;

import android.app.Activity;

/**
 * Receives the activity lifecycle calls that AdManager forwards. No ad network is shipped, so
 * nothing happens here; the loaders and networks share these no-ops.
 */
public class AdLifecycleHandler {

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }
}
