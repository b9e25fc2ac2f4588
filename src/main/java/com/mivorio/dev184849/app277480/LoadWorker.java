/*
 * Drains the loader's pending queue on the background thread. Cached entries are posted as
 * CachedDelivery; others are fetched, cached and posted as DrawableDelivery.
 */
package com.mivorio.dev184849.app277480;

import android.graphics.Bitmap;

final class LoadWorker implements Runnable {
    final ImageLoader loader;

    LoadWorker(ImageLoader owner) {
        loader = owner;
    }

    @Override
    public final void run() {
        // Locks the worker, so threads sharing it drain the queue one at a time.
        synchronized (this) {
            while (loader.pending.size() > 0) {
                // Taken from the front, so requests run in the order load queued them.
                final ImageRequest request = (ImageRequest) loader.pending.remove(0);
                if (loader.cache.contains(request.url) && loader.cache.get(request.url) != null) {
                    loader.handler.post(new CachedDelivery(this, request));
                } else {
                    Bitmap result;
                    // A null fetch drops the request without calling its callback.
                    if ((result = BitmapFetcher.fetch(request.url)) != null) {
                        loader.cache.put(request.url, result);
                        loader.handler.post(new DrawableDelivery(this, request, result));
                    }
                }
            }
        }
    }
}
