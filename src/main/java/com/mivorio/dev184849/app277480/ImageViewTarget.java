/*
 * Puts a loaded drawable into an ImageView held by soft reference, only if the view's tag is unset
 * or still equals the expected tag ignoring case, then clears the tag.
 */
package com.mivorio.dev184849.app277480;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements ImageLoadCallback {
    private final SoftReference viewRef;
    private final String expectedTag;

    public ImageViewTarget(ImageView view, String tag) {
        viewRef = new SoftReference(view);
        expectedTag = tag;
    }

    @Override
    public final void onLoaded(Drawable drawable) {
        ImageView view = (ImageView) viewRef.get();
        if (view == null) return;
        Object tag = view.getTag();
        // A non-String tag makes this cast throw ClassCastException.
        if (tag == null || ((String) tag).equalsIgnoreCase(expectedTag)) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
