/*
 * Abstract contract for an ad network: whether it can show at all or in a given container, whether
 * it is ready, a view factory and the minimum size its ad needs. Subclasses supply every check,
 * and the two fields are package-visible so they can be set directly before the network is used.
 */
package com.mivorio.dev184849.app277480;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ad networks. AdManager sets the fallback listener and the smartwall flag on the
 * network it picks, then hands it the ad view found for its minimum height.
 */
public abstract class AdNetwork extends AdLifecycleHandler {
    /**
     * Receives resetFallback or loadNextFallback when this network cannot fill its container; it
     * is null until assigned.
     */
    AdFallbackListener fallbackListener;
    boolean useSmartwall;

    public abstract boolean canShow(Activity activity);

    public abstract boolean canShowIn(Activity activity, ViewGroup container, AdBannerListener listener);

    protected abstract boolean isReady();

    protected abstract boolean isViewValid(View adView);

    public abstract View createView(LayoutInflater inflater);

    protected abstract int getMinWidth();

    protected abstract int getMinHeight();
}
