/*
 * An InterstitialAd with no state: loadAd and isLoaded always return false, and reset is empty.
 */
package com.mivorio.dev184849.app277480;

import android.app.Activity;

public final class NoOpRecoveryTask extends InterstitialAd {

    @Override
    protected final boolean isLoaded() {
        return false;
    }

    @Override
    protected final boolean loadAd(Activity activity) {
        return false;
    }

    @Override
    protected final void reset() {

    }
}
