/*
 * Delivers a cached icon to a request's callback when run, re-reading the owning loader's cache at
 * that moment. IconLoaderTask posts it to the loader's handler when the cache already holds the
 * icon.
 */
package com.mivorio.dev184849.app277480;

import android.graphics.drawable.Drawable;

final class CachedIconDeliveryRunnable implements Runnable
{
    final IconLoaderTask loader;
    final IconLoadRequest request;

    CachedIconDeliveryRunnable(IconLoaderTask loader, IconLoadRequest request)
    {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final void run()
    {
        // just return the cache object here, if it is still there
        if (request.callback != null) {
            Drawable icon = loader.owner.cache.get(request.iconId);
            if (icon != null) {
                request.callback.onDrawableLoaded(icon);
            }
        }
    }
}
