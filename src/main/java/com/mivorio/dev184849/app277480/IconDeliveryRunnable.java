/*
 * Hands an already loaded drawable to the request's callback when run. IconLoaderTask posts it to
 * the loader's handler after caching the icon, so the callback runs on that handler's thread.
 */
package com.mivorio.dev184849.app277480;

import android.graphics.drawable.Drawable;

final class IconDeliveryRunnable implements Runnable
{
    final IconLoaderTask loader;
    final IconLoadRequest request;
    final Drawable drawable;

    IconDeliveryRunnable(IconLoaderTask loader, IconLoadRequest request, Drawable content)
    {
        this.loader = loader;
        this.request = request;
        drawable = content;
    }

    @Override
    public final void run()
    {
        if (request.callback != null) {
            request.callback.onDrawableLoaded(drawable);
        }
    }
}
