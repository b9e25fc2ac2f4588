/*
 * Mutable holder whose package-private fields are written directly within the package. A fresh
 * item has position 0, state NONE, an empty filename and downloaded false.
 */
package com.mivorio.dev184849.app277480;

/**
 * One entry of an AudioCacheMap: saved position, cache state, file name and whether the file is
 * downloaded.
 */
public class CacheItem {
    int position;
    CacheState state = CacheState.NONE;
    String filename = "";
    boolean downloaded;

    public static CacheItem empty() {
        return new CacheItem();
    }

    public CacheState getState() {
        return state;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
