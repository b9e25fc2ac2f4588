/*
 * An AdNetwork that never shows anything: both show checks, readiness and view validity return
 * false, createView returns null, and the minimum size is zero by zero. Each method returns a
 * constant, so the instance holds no state and ignores the activity, container, listener and
 * inflater it is given.
 */
package com.mivorio.dev184849.app277480;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpBanner extends AdNetwork {

    @Override
    public final boolean canShow(Activity activity) {
        return false;
    }

    @Override
    public final boolean canShowIn(Activity activity, ViewGroup container, AdBannerListener listener) {
        return false;
    }

    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean isViewValid(View adView) {
        return false;
    }

    @Override
    public final View createView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected final int getMinWidth() {
        return 0;
    }

    @Override
    protected final int getMinHeight() {
        return 0;
    }
}
