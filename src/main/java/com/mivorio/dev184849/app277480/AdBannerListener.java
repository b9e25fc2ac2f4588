package com.mivorio.dev184849.app277480;

/**
 * Passed to a network that shows a banner in a container; the networks shipped never call it.
 */
public interface AdBannerListener {
}
