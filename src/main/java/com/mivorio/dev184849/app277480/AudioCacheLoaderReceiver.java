/*
 * Receiver that applies load replies to AudioCacheService's fields. For the file being loaded, it
 * installs the new map, clears a matching queued switch, broadcasts the outcome and only then
 * marks loading finished.
 */
package com.mivorio.dev184849.app277480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results to the service. Only the reply for the pending loadingFilename
 * is used, so replies from an earlier, superseded load are dropped.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String filename;
        if ("com.mivorio.dev184849.app277480.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILENAME");
            // A null FILENAME, or one that differs from loadingFilename, matches nothing, so the
            // whole reply is ignored and loading stays set.
            if (filename != null && filename.equals(service.loadingFilename)) {
                service.loadedFilename = filename;
                // The loaded map replaces the current one entirely and needs its own listener,
                // because the one added in onCreate stays on the old map.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev184849.app277480.extra.AUDIO_CACHE");
                // Clearing the queue entry for the file just loaded stops the saver receiver from
                // loading it a second time.
                if (filename.equals(service.queuedFilename)) {
                    service.queuedFilename = "";
                }
                service.cache.addListener(new ReceiverCacheStateListener(this));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFilename = "";
            }
        } else if ("com.mivorio.dev184849.app277480.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            // The same matching rule as for LOADED applies, and the current map is kept unchanged.
            filename = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFilename)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFilename = "";
            }
        } else if ("com.mivorio.dev184849.app277480.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            // On ERROR the current map is kept as well, and only the generic error broadcast is
            // sent, without the file name.
            filename = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFilename)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFilename = "";
            }
        }
    }
}
