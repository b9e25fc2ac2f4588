/*
 * Receives a loaded drawable from runnables posted on the icon loader's handler.
 */
package com.mivorio.dev184849.app277480;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{
    public void onDrawableLoaded(Drawable drawable);
}
