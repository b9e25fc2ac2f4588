/*
 * Broadcast receiver that keeps the cache map in step with FileDownloader. For a uri the map
 * already holds, it updates the state for DOWNLOADING, DOWNLOADED, CANCELLED and ERROR and passes
 * each on through the service's matching broadcast. It reads and writes service.cache directly, so
 * it acts on whichever map the service holds when a broadcast arrives.
 */
package com.mivorio.dev184849.app277480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Copies FileDownloader results into the cache state and rebroadcasts them as AudioCache events.
 * Results for uris the current map does not contain are ignored, for example after another cache
 * file has been loaded.
 */
public class AudioCacheFileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheFileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        String uri;
        String filename;
        if ("com.mivorio.dev184849.app277480.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
            // The contains check must come before any put, because the map's put methods add an
            // entry for an unknown uri and would make a stale result look like a tracked one.
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                filename = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.TO_PATH");
                service.cache.putState(uri, CacheState.DOWNLOADING);
                // If TO_PATH is absent, filename is null and is passed on that way.
                service.broadcastDownloading(uri, filename);
            }
        }

        boolean autoplay;
        // DOWNLOADING is handled by the separate check above; this chain handles the final
        // outcomes.
        if ("com.mivorio.dev184849.app277480.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                filename = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.TO_PATH");
                // The downloaded flag is set before the state because putState notifies the
                // listener at once, so anything reacting to DOWNLOADED already sees the file as
                // cached.
                service.cache.putBoolean(uri, true);
                service.cache.putState(uri, CacheState.DOWNLOADED);
                // AUTOPLAY defaults to false when the downloader did not send it.
                autoplay = intent.getBooleanExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", false);
                service.broadcastDownloaded(uri, filename, autoplay);
            }
        } else if ("com.mivorio.dev184849.app277480.FileDownloader.broadcast.CANCELLED".equals(action)) {
            uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                // A cancel only changes the state; no AudioCache broadcast is sent for it.
                service.cache.putState(uri, CacheState.CANCELLED);
            }
        } else if ("com.mivorio.dev184849.app277480.FileDownloader.broadcast.ERROR".equals(action)) {
            uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
                service.cache.putState(uri, CacheState.ERROR);
                // When the downloader supplies an error message, it is sent in place of the bare
                // error broadcast.
                String statusLine = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.ERROR_MESSAGE");
                if (statusLine != null && statusLine.length() > 0) {
                    service.broadcastErrorFile(statusLine);
                } else {
                    service.broadcastError();
                }
            }
        }

    }
}
