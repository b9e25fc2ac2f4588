package com.mivorio.dev184849.app277480;

/**
 * Receives per-file cache state changes from a CacheStore.
 */
public interface CacheStateListener
{
    /**
     * called on change to state of a file in the cache
     * @param file target audio file
     * @param newState CacheState representing the new cache state of the file
     */
    void onStateChanged(String file, CacheState newState);
}
