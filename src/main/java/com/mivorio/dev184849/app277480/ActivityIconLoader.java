/*
 * Keeps the shared state for loading activity icons off the main thread: a queue of requests, a
 * handler for delivering results, a drawable cache, and weak references to the context and to a
 * TypedArray obtained from R.array.activity_icons. IconLoaderTask drains the queue and, when the
 * array reference has been cleared, calls reloadIcons to recreate it.
 */
package com.mivorio.dev184849.app277480;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ActivityIconLoader
{
    final Handler handler = new Handler();
    final IconLoaderTask loaderTask = new IconLoaderTask(this, (byte) 0);

    final ArrayList requests;
    WeakReference contextRef = null;
    WeakReference iconArrayRef = null;
    final DrawableCache cache;

    private int iconArrayResId = 0;
    Thread loaderThread = new Thread(loaderTask);

    ActivityIconLoader(final DrawableCache cache, Context ctx)
    {
        this.cache = cache;
        requests = new ArrayList();
        iconArrayResId = R.array.activity_icons;
        contextRef = new WeakReference(ctx);

        Resources r = ctx.getResources();
        if (r != null) {
            iconArrayRef = new WeakReference(r.obtainTypedArray(R.array.activity_icons));
        }
    }

    public final void recycleIcons()
    {
        if (iconArrayRef != null) {
            Object icons = iconArrayRef.get();
            if (icons != null) {
                ((TypedArray) icons).recycle();
            }
        }
    }

    /**
     * Recycles the old array before obtaining a new one for the stored resource id.
     */
    public final void reloadIcons(final Resources r)
    {
        recycleIcons();
        if (r != null) {
            iconArrayRef = new WeakReference(r.obtainTypedArray(iconArrayResId));
        }
    }
}
