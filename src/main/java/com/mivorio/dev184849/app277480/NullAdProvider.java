/*
 * An AdNetwork that never shows anything: readiness, view-validity and show checks all return
 * false, and both minimum sizes are zero.
 */
package com.mivorio.dev184849.app277480;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdProvider extends AdNetwork {
    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean isViewValid(View view) {
        return false;
    }

    @Override
    protected final int getMinWidth() {
        return 0;
    }

    @Override
    protected final int getMinHeight() {
        return 0;
    }

    @Override
    public final View createView(LayoutInflater inflater) {
        // Callers get a null view and must handle it.
        return null;
    }

    @Override
    public final boolean canShow(Activity activity) {
        return false;
    }

    @Override
    public final boolean canShowIn(Activity activity, ViewGroup viewGroup, AdBannerListener adBannerListener) {
        return false;
    }
}
