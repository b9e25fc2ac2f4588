/*
 * Static hooks that the screens call from their lifecycle methods. Creation, start and resume are
 * forwarded to AdManager, beforePause asks it to check its loaders and afterStop clears its
 * caches, while the other hooks do nothing. Podcast5753 calls beforePause and onActivityPaused
 * before super.onPause, and afterStop at the end of onStop. The private constructor keeps the
 * class from being instantiated.
 */
package com.mivorio.dev184849.app277480;

import android.app.Activity;

/**
 * The screens report their lifecycle here; the calls the AdManager takes are handed on to it.
 */
final class LifecycleTracker
{
    static void onActivityCreated(Activity activity)
    {
        AdManager.notifyCreate(activity);
    }

    static void onActivityStarted(Activity activity)
    {
        AdManager.notifyStart(activity);
    }

    static void onActivityResumed(Activity activity)
    {
        AdManager.notifyResume(activity);
    }

    static void beforePause()
    {
        AdManager.checkLoaders();
    }

    static void onActivityPaused(Activity activity)
    {
    }

    static void afterStop()
    {
        AdManager.clearCaches();
    }

    static void afterRestart()
    {
    }

    static void onActivityBackPressed(Activity activity)
    {
    }

    static void onActivityDestroyed(Activity activity)
    {
    }

    private LifecycleTracker()
    {
    }
}
