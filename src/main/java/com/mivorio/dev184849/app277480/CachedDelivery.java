/*
 * Posted to the loader's handler to give a cached image to the request's callback, reading the
 * cache again at delivery time.
 */
package com.mivorio.dev184849.app277480;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class CachedDelivery implements Runnable {
    final LoadWorker worker;
    final ImageRequest request;

    CachedDelivery(LoadWorker worker, ImageRequest request) {
        this.worker = worker;
        this.request = request;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            // The cache may return null here even though the worker saw a bitmap, so the callback
            // runs only when one is still present.
            Bitmap bitmap = worker.loader.cache.get(request.url);
            if (bitmap != null) request.callback.onLoaded(new BitmapDrawable(bitmap));
        }
    }
}
