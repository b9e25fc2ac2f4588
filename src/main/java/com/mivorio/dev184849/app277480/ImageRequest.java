/*
 * Carries one image URL and its callback from the loader's queue to the worker.
 */
package com.mivorio.dev184849.app277480;

final class ImageRequest {
    final ImageLoader owner;
    public String url;
    public ImageLoadCallback callback;

    ImageRequest(ImageLoader owner) {
        this.owner = owner;
    }
}
