package com.mivorio.dev184849.app277480;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderTask implements Runnable
{
    final ActivityIconLoader owner;

    private IconLoaderTask(ActivityIconLoader sender)
    {
        owner = sender;
    }

    IconLoaderTask(ActivityIconLoader sender, byte unused)
    {
        this(sender);
    }

    /*
     * works through the queued requests, delivering each icon through the loader's handler
     */
    @Override
    public final void run()
    {
        // Locking on the task makes two runs of it drain the queue one at a time.
        synchronized (this) {
            while (owner.requests.size() > 0) {
                // Taken first in, first out, and removed before loading, so a failed request is
                // not retried.
                IconLoadRequest request = (IconLoadRequest) owner.requests.remove(0);
                if (request != null) {
                    // return the drawable quickly if the cache holds it. failing that, we
                    // actually have to load the icon
                    if (owner.cache.contains(request.iconId) && owner.cache.get(request.iconId) != null) {
                        // Only the request is posted; the drawable is fetched again on the
                        // handler's thread.
                        owner.handler.post(new CachedIconDeliveryRunnable(this, request));
                    }
                    else {
                        Context ctx = null;
                        if (owner.contextRef != null) {
                            ctx = (Context) owner.contextRef.get();
                        }

                        TypedArray iconArray = null;
                        if (owner.iconArrayRef != null) {
                            iconArray = (TypedArray) owner.iconArrayRef.get();
                        }

                        // if we fail to get the array, we try to make it again from the context's
                        // resources
                        if (iconArray == null && ctx != null) {
                            // The rebuilt array replaces the cleared one for later requests as
                            // well.
                            owner.reloadIcons(ctx.getResources());
                            if (owner.iconArrayRef != null) {
                                iconArray = (TypedArray) owner.iconArrayRef.get();
                            }
                        }

                        // only load icons whose index lies within the icon array
                        if (ctx != null && iconArray != null && request != null
                                && request.iconId >= 0 && request.iconId < 0xffffff
                                && request.iconId < iconArray.length()) {
                            // A missing resource at a valid index drops the request without
                            // delivering anything.
                            try {
                                Drawable icon = iconArray.getDrawable(request.iconId);
                                if (icon != null) {
                                    // Cached before posting, so a repeat request for the same id
                                    // takes the cached path.
                                    owner.cache.put(request.iconId, icon);
                                    owner.handler.post(new IconDeliveryRunnable(this, request, icon));
                                }
                            }
                            catch (Resources.NotFoundException e) {
                                // no icon can be retrieved for this index
                            }
                        }
                    }
                }
            }
        }
    }
}
