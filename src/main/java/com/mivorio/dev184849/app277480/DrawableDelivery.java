/*
 * Posted by the worker after a fresh download; wraps the downloaded bitmap in a BitmapDrawable and
 * passes it to the request's callback, if one was set.
 */
package com.mivorio.dev184849.app277480;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class DrawableDelivery implements Runnable {
    final LoadWorker worker;
    final ImageRequest request;
    final Bitmap bitmap;

    DrawableDelivery(LoadWorker worker, ImageRequest request, Bitmap bitmap) {
        this.worker = worker;
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        if (request.callback != null) request.callback.onLoaded(new BitmapDrawable(bitmap));
    }
}
