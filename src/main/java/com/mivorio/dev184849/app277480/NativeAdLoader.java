package com.mivorio.dev184849.app277480;

/**
 * Loader with no ad network behind it: it only takes the lifecycle calls and does nothing.
 */
public final class NativeAdLoader extends AdLifecycleHandler {
}
