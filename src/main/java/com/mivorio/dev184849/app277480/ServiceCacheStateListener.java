/*
 * Relays cache state changes for the owning service: broadcasts the change, then passes it to the
 * service's cacheListener when one is set.
 */
package com.mivorio.dev184849.app277480;

final class ServiceCacheStateListener implements CacheStateListener
{
    final AudioCacheService service;

    ServiceCacheStateListener(AudioCacheService owner)
    {
        service = owner;
    }

    @Override
    public final void onStateChanged(String file, CacheState newState)
    {
        service.broadcastStatusChange(file, newState);
        if (service.cacheListener != null) {
            service.cacheListener.onStateChanged(file, newState);
        }
    }
}
