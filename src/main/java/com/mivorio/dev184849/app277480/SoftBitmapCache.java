/*
 * Maps URLs to soft references to bitmaps, so the garbage collector may clear a bitmap under
 * memory pressure while its key stays.
 */
package com.mivorio.dev184849.app277480;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class SoftBitmapCache implements BitmapCache {
    private final HashMap cache;

    public SoftBitmapCache() {
        cache = new HashMap();
    }

    @Override
    public final Bitmap get(String key) {
        // A cleared reference gives null; a key that was never put makes this dereference throw
        // NullPointerException, so callers check contains first.
        return (Bitmap) ((SoftReference) cache.get(key)).get();
    }

    @Override
    public final void put(String key, Bitmap value) {
        cache.put(key, new SoftReference(value));
    }

    @Override
    public final boolean contains(String key) {
        return cache.containsKey(key);
    }
}
