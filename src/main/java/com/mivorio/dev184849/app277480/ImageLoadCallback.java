/*
 * Callback through which an image loader hands over the drawable it produced.
 */
package com.mivorio.dev184849.app277480;

import android.graphics.drawable.Drawable;

/**
 * Called on the loader's handler thread, and only when a bitmap was obtained.
 */
public interface ImageLoadCallback {
    void onLoaded(Drawable drawable);
}
