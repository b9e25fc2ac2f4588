package com.mivorio.dev184849.app277480;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/*
 * starts an animation on a view later on, unless the view has been collected or is gone by then
 */
final class AnimationStarter implements Runnable
{
    /**
     * Weak, so a pending start does not keep a removed view alive; run then does nothing.
     */
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View theView, Animation theAnimation)
    {
        viewRef = new WeakReference(theView);
        animation = theAnimation;
    }

    @Override
    public final void run()
    {
        final View view = (View) viewRef.get();
        final Animation anim = animation;

        // Views that are merely INVISIBLE still get the animation; only GONE views are skipped.
        if (view != null && anim != null && view.getVisibility() != View.GONE) {
            view.startAnimation(anim);
        }
    }
}
