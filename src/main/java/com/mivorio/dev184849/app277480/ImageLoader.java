/*
 * Returns a cached image at once or queues a request for one background thread, which downloads
 * it, caches it and posts the result through the handler. The pending list is shared with
 * LoadWorker.
 */
package com.mivorio.dev184849.app277480;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.getName();
    /**
     * A no-argument Handler binds to the Looper of the thread that calls create, so the callbacks
     * run on that thread, which must have a Looper.
     */
    final Handler handler = new Handler();
    final BitmapCache cache;
    final ArrayList pending;
    private Thread loaderThread;
    private final LoadWorker loaderRunnable;

    private ImageLoader(BitmapCache cache) {
        loaderRunnable = new LoadWorker(this);
        loaderThread = new Thread(loaderRunnable);
        this.cache = cache;
        this.pending = new ArrayList();
    }

    /* BEGIN public interface */

    public static ImageLoader create() {
        return new ImageLoader(new SoftBitmapCache());
    }

    public final Drawable load(String url, ImageLoadCallback callback) {
        // A key can stay after its bitmap was cleared, so a null get falls through to a reload.
        if (cache.contains(url)) {
            Bitmap bmp;
            if ((bmp = cache.get(url)) != null) return new BitmapDrawable(bmp);
        }
        ImageRequest loaderRequest = new ImageRequest(this);
        loaderRequest.url = url;
        loaderRequest.callback = callback;
        pending.add(loaderRequest);
        // A Thread starts only once; a finished one is replaced by a new Thread on the same
        // worker, while a running worker picks the request up from pending.
        if (loaderThread.getState() == Thread.State.NEW) {
            loaderThread.start();
        } else if (loaderThread.getState() == Thread.State.TERMINATED) {
            loaderThread = new Thread(loaderRunnable);
            loaderThread.start();
        }
        // Null means the drawable will arrive later through the callback.
        return null;
    }
}
