/*
 * IntentService that saves a cache map on its worker thread, one request at a time. The map
 * arrives as a parcel, is turned into JSON by toJson and is written as UTF-8, the encoding the
 * loader decodes. The reply carries FILENAME so the receiver can match it.
 */
package com.mivorio.dev184849.app277480;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the AUDIO_CACHE map as JSON to the file FILENAME in the app's files directory and
 * broadcasts SAVED, CANCELLED (no map given) or ERROR, each with FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    private static final String EXTRA_FILENAME = "com.mivorio.dev184849.app277480.extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev184849.app277480.extra.AUDIO_CACHE");
        String result;
        if (cache == null) {
            result = "CANCELLED";
        } else {
            try {
                // MODE_PRIVATE replaces any earlier contents of the file instead of appending to
                // them.
                OutputStream out = openFileOutput(filename, MODE_PRIVATE);
                try {
                    out.write(cache.toJson().toString().getBytes("UTF-8"));
                } finally {
                    // The stream is closed in finally, so a failed write does not leave it open.
                    out.close();
                }
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
                result = "ERROR";
            } catch (JSONException e) {
                e.printStackTrace();
                result = "ERROR";
            }
        }
        Intent broadcast = new Intent("com.mivorio.dev184849.app277480.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcast);
    }
}
