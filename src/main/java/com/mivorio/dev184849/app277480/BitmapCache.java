package com.mivorio.dev184849.app277480;

import android.graphics.Bitmap;

/**
 * get may return null even when contains is true, so callers check both.
 */
public interface BitmapCache {
    Bitmap get(String url);
    void put(String url, Bitmap bmp);
    boolean contains(String url);
}
