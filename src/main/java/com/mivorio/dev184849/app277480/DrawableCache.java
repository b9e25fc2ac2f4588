/*
 * Drawable cache keyed by int icon index; IconLoaderTask checks contains and get before loading.
 */
package com.mivorio.dev184849.app277480;

import android.graphics.drawable.Drawable;

public interface DrawableCache
{
    public Drawable get(int item);
    public void put(int item, Drawable drawable);
    public boolean contains(int item);
}
