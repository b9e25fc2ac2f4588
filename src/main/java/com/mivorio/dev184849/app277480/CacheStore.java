/*
 * Per-file record store keyed by a file string. It offers typed put and get methods for int,
 * String, boolean and CacheState values, path and URI lookups, and registration of listeners for
 * state changes.
 */
package com.mivorio.dev184849.app277480;

public interface CacheStore
{
    CacheItem getItem(String file);

    String getDirectory();

    void addListener(CacheStateListener listener);

    void putInt(String file, int value);

    void putIntWithState(String file, int length, CacheState state);

    void putState(String file, CacheState state);

    void putString(String file, String url);

    void putBoolean(String file, boolean value);

    boolean contains(String file);

    boolean isFileCached(String file);

    int getInt(String file);

    CacheState getState(String file);

    String getString(String file);

    String getPath(String file);

    String getUri(String file);
}
