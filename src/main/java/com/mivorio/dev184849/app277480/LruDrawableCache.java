/*
 * Implements DrawableCache over a Picasso LruCache of bitmaps keyed by the decimal string of the
 * int key, e.g. 12 becomes "12". Drawables are stored as bitmaps and rebuilt as new
 * BitmapDrawables on each get, using resources from a weakly held context.
 */
package com.mivorio.dev184849.app277480;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache
{
    private WeakReference contextRef = null;
    private final LruCache cache;

    public LruDrawableCache(Context ctx)
    {
        cache = new LruCache(ctx);
        contextRef = new WeakReference(ctx);
    }

    @Override
    public final Drawable get(final int key)
    {
        // Returns null when the bitmap is absent or the context has been collected; each call
        // wraps the bitmap in a fresh drawable.
        final Bitmap bitmap = (Bitmap) cache.get(Integer.toString(key));

        Resources r = null;
        if (contextRef != null) {
            Object ctx = contextRef.get();
            if (ctx != null) {
                r = ((Context) ctx).getResources();
            }
        }
        return ((bitmap != null && r != null ) ? new BitmapDrawable(r, bitmap) : null);
    }

    @Override
    public final void put(final int key, final Drawable drawable)
    {
        // some drawables are bitmap drawables and some aren't; the others are drawn into a bitmap
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        else {
            // Non-bitmap drawables are drawn into an ARGB_8888 bitmap at their intrinsic size. A
            // size of zero or less, as for a drawable with no intrinsic size, becomes 1 pixel,
            // e.g. -1 by -1 gives 1 by 1.
            int width = drawable.getIntrinsicWidth();
            width = (width > 0 ? width : 1);
            int height = drawable.getIntrinsicHeight();
            height = (height > 0 ? height : 1);

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            // This changes the bounds of the caller's drawable.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        if (bitmap != null) {
            cache.set(Integer.toString(key), bitmap);
        }
    }

    @Override
    public final boolean contains(final int key)
    {
        // Checks only for the bitmap, so this can be true while get returns null after the context
        // is gone.
        return (cache.get(Integer.toString(key)) != null);
    }
}
