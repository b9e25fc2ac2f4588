/*
 * Each constant stores a string resource id fixed at declaration, not text. getLabel resolves that
 * id through the Context passed in, so the label follows the current configuration and a Context
 * is needed each time it is read.
 */
package com.mivorio.dev184849.app277480;

import android.content.Context;

/**
 * Cache and playback state of one file in a CacheStore, with a label for the status line.
 */
public enum CacheState {
    NONE(R.string.cache_state_none),
    READY(R.string.cache_state_ready),
    QUEUED(R.string.cache_state_queued),
    DOWNLOADING(R.string.cache_state_downloading),
    DOWNLOADED(R.string.cache_state_downloaded),
    CANCELLED(R.string.cache_state_cancelled),
    ERROR(R.string.cache_state_error),
    STREAMING(R.string.cache_state_streaming),
    PLAYING(R.string.cache_state_playing),
    PAUSED(R.string.cache_state_paused),
    STOPPED(R.string.cache_state_stopped);

    private final int labelId;

    CacheState(int labelId) {
        this.labelId = labelId;
    }

    /**
     * getString throws Resources.NotFoundException if labelId is missing from the resources of the
     * given context.
     */
    public String getLabel(Context context) {
        return context.getString(labelId);
    }
}
