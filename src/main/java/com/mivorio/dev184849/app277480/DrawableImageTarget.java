package com.mivorio.dev184849.app277480;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class DrawableImageTarget implements DrawableCallback
{
    /**
     * Soft, so a view dropped while a load is pending can still be collected.
     */
    private final SoftReference viewRef;
    private final int tagId;

    public DrawableImageTarget(ImageView view, int tag)
    {
        viewRef = new SoftReference(view);
        tagId = tag;
    }

    /*
     * drawables are delivered via async callback, and it is possible that the view has been cleared
     * when we get it, so it is held by a SoftReference. if the view still exists, the drawable is
     * only set when the view's tag still matches the requested identifier
     */
    @Override
    public final void onDrawableLoaded(Drawable drawable)
    {
        ImageView v = (ImageView) viewRef.get();
        if (v != null) {
            Object tag = v.getTag();

            if (tag != null) {
                if (tag instanceof Integer) {
                    Integer currentTag = (Integer) tag;
                    // The tag holds the requested id; a reused view carries a newer id, so stale
                    // drawables are dropped. Clearing the tag stops a second delivery for the same
                    // id.
                    if (currentTag == tagId) {
                        v.setTag(null);
                        v.setImageDrawable(drawable);
                    }
                }
            }
        }
    }
}
