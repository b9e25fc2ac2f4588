/*
 * Relays cache state changes to the receiver's service: first as a broadcast, then to its
 * cacheListener if one is set.
 */
package com.mivorio.dev184849.app277480;

final class ReceiverCacheStateListener implements CacheStateListener
{
    final AudioCacheLoaderReceiver receiver;

    ReceiverCacheStateListener(AudioCacheLoaderReceiver root)
    {
        receiver = root;
    }

    @Override
    public final void onStateChanged(String file, CacheState newState)
    {
        receiver.service.broadcastStatusChange(file, newState);
        if (receiver.service.cacheListener != null) {
            receiver.service.cacheListener.onStateChanged(file, newState);
        }
    }
}
