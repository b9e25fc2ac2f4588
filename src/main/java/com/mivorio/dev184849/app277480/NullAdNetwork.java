/*
 * Each override returns a fixed negative answer: false for validity, readiness and showing, 0 for
 * minimum width and height, and null for the view. AdManager keeps one in nullNetwork and forwards
 * lifecycle calls to it. The container and listener arguments are not used.
 */
package com.mivorio.dev184849.app277480;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * placeholder network that never creates or shows an ad
 */
public final class NullAdNetwork extends AdNetwork
{
    @Override
    protected final boolean isViewValid(View view)
    {
        return false;
    }

    @Override
    protected final int getMinHeight()
    {
        return 0;
    }

    @Override
    protected final int getMinWidth()
    {
        return 0;
    }

    @Override
    public final View createView(LayoutInflater inflater)
    {
        return null;
    }

    @Override
    protected final boolean isReady()
    {
        return false;
    }

    @Override
    public final boolean canShow(Activity activity)
    {
        return false;
    }

    @Override
    public final boolean canShowIn(Activity activity, ViewGroup container, AdBannerListener listener)
    {
        return false;
    }
}
