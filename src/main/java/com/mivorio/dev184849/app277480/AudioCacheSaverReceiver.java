/*
 * Receiver that closes out a save for AudioCacheService. A reply for the file being saved is
 * passed on as a broadcast, the saving flags are cleared, and any cache switch queued during the
 * save is started. Replies for another file, or without a file name, change nothing.
 */
package com.mivorio.dev184849.app277480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheSaver results. Only the reply for the pending savingFilename counts, and
 * saving is cleared before any queued load starts.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver {

    /**
     * The service whose fields this receiver reads and writes directly.
     */
    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String filename;
        if ("com.mivorio.dev184849.app277480.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFilename)) {
                // Example: A is being saved with B queued. The SAVED reply for A broadcasts,
                // clears saving, then loads B and empties the queue; a late reply for an earlier
                // file is ignored.
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFilename = "";
                // A queued switch goes ahead whether the save succeeded, was cancelled or failed,
                // so a failed save never blocks loading the next cache file. loadCache may already
                // clear queuedFilename; clearing it here also drops it when that load was skipped
                // as a duplicate.
                if (service.queuedFilename != null && service.queuedFilename.length() > 0) {
                    service.loadCache(service.queuedFilename);
                    service.queuedFilename = "";
                }
            }
        } else if ("com.mivorio.dev184849.app277480.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILENAME");
            // A cancelled save, which the saver reports when it got no map, frees the queue
            // exactly as SAVED does but reports CANCELLED.
            if (filename != null && filename.equals(service.savingFilename)) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFilename = "";
                if (service.queuedFilename != null && service.queuedFilename.length() > 0) {
                    service.loadCache(service.queuedFilename);
                    service.queuedFilename = "";
                }
            }
        } else if ("com.mivorio.dev184849.app277480.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFilename)) {
                // Only the generic error broadcast is sent; the file name is not passed on.
                service.broadcastError();
                service.saving = false;
                service.savingFilename = "";
                if (service.queuedFilename != null && service.queuedFilename.length() > 0) {
                    service.loadCache(service.queuedFilename);
                    service.queuedFilename = "";
                }
            }
        }
    }
}
