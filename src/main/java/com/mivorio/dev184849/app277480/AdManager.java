/*
 * Keeps every ad loader and the fallback position in static fields, so all instances share one
 * state. Lifecycle calls from an activity fan out through notifyCreate, notifyStart and
 * notifyResume to whichever loaders are non-null. When a network fails, it calls loadNextFallback
 * on this listener. That method advances currentFallbackIndex, searches for a network for the new
 * position, registers itself on it and hands it the ad view found in the given container.
 * resetFallback starts the sequence over.
 */
package com.mivorio.dev184849.app277480;

import android.app.Activity;
import android.view.View;

/*
 * singleton class for managing the ad loaders and the fallback sequence. if a loader fails, it
 * asks us for the next fallback network, which is then given the ad view found in the same
 * container
 */
public final class AdManager implements AdFallbackListener
{
    /**
     * Loaders start null, and each lifecycle method skips a null loader, so they can be created
     * lazily in any order.
     */
    private static AdLifecycleHandler lifecycleHandler = null;
    private static NoOpBanner bannerLoader = null;
    private static NoOpInterstitial interstitialLoader = null;
    private static VideoAdLoader videoLoader = null;
    private static NullAdProvider leadBoltNetwork = null;
    private static NativeAdLoader nativeLoader = null;
    private static PopupAdLoader popupLoader = null;
    private static OfferWallLoader offerWallLoader = null;
    private static NullAdNetwork nullNetwork = null;
    private static RewardAdLoader rewardLoader = null;
    private static ExitAdLoader exitLoader = null;

    private static int bannerIndex = -1;
    private static int interstitialIndex = -1;
    private static int videoIndex = -1;
    private static int nativeIndex = -1;
    private static int popupIndex = 0;
    private static int nullIndex = -1;
    private static int leadBoltIndex = -1;
    private static int chartboostIndex = -1;
    private static int vungleIndex = -1;
    private static int unityIndex = -1;
    private static int mopubIndex = -1;
    private static int startupIndex = -1;
    private static int offerWallIndex = -1;
    private static int rewardIndex = -1;
    private static int exitIndex = -1;
    private static int lifecycleIndex = -1;
    private static int aggregatorIndex = -1;
    private static int directBannerIndex = -1;
    private static int directInterstitialIndex = -1;
    private static int directVideoIndex = -1;
    private static int directNativeIndex = -1;
    private static int directPopupIndex = -1;
    private static boolean adsLoaded = false;

    private static final boolean testMode = false;
    private static final boolean debugMode = false;
    /**
     * With testMode false this is max(0, 7) = 7, the last position the fallback search examines.
     */
    private static final int maxFallbackIndex = Math.max(testMode ? 1 : 0, 7);
    /**
     * Position in the fallback sequence: loadNextFallback increments it on each call with a
     * non-null view, and resetFallback sets it back to 0.
     */
    private static int currentFallbackIndex = 0;

    /*
     * reset the current fallback index
     */
    @Override
    public final void resetFallback()
    {
        currentFallbackIndex = 0;
    }

    // pick the next fallback network and hand it the ad view found in the given container
    @Override
    public final void loadNextFallback(View view)
    {
        // A null container leaves the position unchanged and does nothing.
        if (view != null) {
            int index = currentFallbackIndex + 1;
            // The new position is stored before the search, so the next call starts one further on
            // even when no network is found here.
            currentFallbackIndex = index;

            AdNetwork network;
            // A network is taken only when testMode is true and index equals -1. Otherwise index
            // climbs until it passes maxFallbackIndex, e.g. from 1 through 7 to 8 with testMode
            // false, and network ends as null. Only the local index moves inside this loop, not
            // currentFallbackIndex.
            while (true) {
                if (index > maxFallbackIndex) {
                    network = null;
                    break;
                }
                if (!testMode || index != -1) {
                    index++;
                    continue;
                }
                // The provider is created on first use and then reused by later fallbacks and by
                // the lifecycle fan-out methods.
                if (leadBoltNetwork == null) {
                    leadBoltNetwork = new NullAdProvider();
                }
                network = leadBoltNetwork;
                break;
            }

            if (network != null) {
                // Makes this manager the network's fallback listener and turns on useSmartwall
                // before any view is handed over.
                network.fallbackListener = this;
                network.useSmartwall = true;
            }

            if (network != null) {
                // The network's minimum height guides AdViewFinder in picking the ad view inside
                // the container; if none is found, the network gets no view.
                final int viewHeight = network.getMinHeight();
                final View adView = AdViewFinder.findAdView(view, viewHeight);
                if (adView != null) {
                    network.isViewValid(adView);
                }
            }
        }
    }

    static void clearCaches()
    {
    }

    /**
     * Forwards onCreate to each loader that exists, in the same fixed order used by notifyStart
     * and notifyResume.
     */
    static void notifyCreate(Activity activity)
    {
        if (lifecycleHandler != null) {
            lifecycleHandler.onCreate(activity);
        }
        if (bannerLoader != null) {
            bannerLoader.onCreate(activity);
        }
        if (interstitialLoader != null) {
            interstitialLoader.onCreate(activity);
        }
        if (videoLoader != null) {
            videoLoader.onCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onCreate(activity);
        }
        if (nativeLoader != null) {
            nativeLoader.onCreate(activity);
        }
        if (popupLoader != null) {
            popupLoader.onCreate(activity);
        }
        if (offerWallLoader != null) {
            offerWallLoader.onCreate(activity);
        }
        if (nullNetwork != null) {
            nullNetwork.onCreate(activity);
        }
        if (rewardLoader != null) {
            rewardLoader.onCreate(activity);
        }
        if (exitLoader != null) {
            exitLoader.onCreate(activity);
        }
    }

    static void checkLoaders()
    {
        if (lifecycleHandler != null) {
        }
        if (bannerLoader != null) {
        }
        if (interstitialLoader != null) {
        }
        if (videoLoader != null) {
        }
        if (leadBoltNetwork != null) {
        }
        if (nativeLoader != null) {
        }
        if (popupLoader != null) {
        }
        if (offerWallLoader != null) {
        }
        if (nullNetwork != null) {
        }
        if (rewardLoader != null) {
        }
        if (exitLoader != null) {
        }
    }

    /**
     * Same fan-out as notifyCreate, for onStart.
     */
    static void notifyStart(Activity activity)
    {
        if (lifecycleHandler != null) {
            lifecycleHandler.onStart(activity);
        }
        if (bannerLoader != null) {
            bannerLoader.onStart(activity);
        }
        if (interstitialLoader != null) {
            interstitialLoader.onStart(activity);
        }
        if (videoLoader != null) {
            videoLoader.onStart(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onStart(activity);
        }
        if (nativeLoader != null) {
            nativeLoader.onStart(activity);
        }
        if (popupLoader != null) {
            popupLoader.onStart(activity);
        }
        if (offerWallLoader != null) {
            offerWallLoader.onStart(activity);
        }
        if (nullNetwork != null) {
            nullNetwork.onStart(activity);
        }
        if (rewardLoader != null) {
            rewardLoader.onStart(activity);
        }
        if (exitLoader != null) {
            exitLoader.onStart(activity);
        }
    }

    /**
     * Same fan-out as notifyCreate, for onResume.
     */
    static void notifyResume(Activity activity)
    {
        if (lifecycleHandler != null) {
            lifecycleHandler.onResume(activity);
        }
        if (bannerLoader != null) {
            bannerLoader.onResume(activity);
        }
        if (interstitialLoader != null) {
            interstitialLoader.onResume(activity);
        }
        if (videoLoader != null) {
            videoLoader.onResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onResume(activity);
        }
        if (nativeLoader != null) {
            nativeLoader.onResume(activity);
        }
        if (popupLoader != null) {
            popupLoader.onResume(activity);
        }
        if (offerWallLoader != null) {
            offerWallLoader.onResume(activity);
        }
        if (nullNetwork != null) {
            nullNetwork.onResume(activity);
        }
        if (rewardLoader != null) {
            rewardLoader.onResume(activity);
        }
        if (exitLoader != null) {
            exitLoader.onResume(activity);
        }
    }
}
