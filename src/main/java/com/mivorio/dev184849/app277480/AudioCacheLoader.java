/*
 * IntentService that loads the cache map on its worker thread, one request at a time. The whole
 * file is read into memory, parsed as a JSON array into an AudioCacheMap and returned as a
 * parcelable extra. Any read or parse failure leaves the map null, which turns the reply into
 * ERROR.
 */
package com.mivorio.dev184849.app277480;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the map saved by AudioCacheSaver from the file FILENAME in the app's files directory and
 * broadcasts LOADED with it as AUDIO_CACHE, or ERROR, each with FILENAME. A file that does not
 * exist yet loads as a new, empty map.
 */
public class AudioCacheLoader extends IntentService {
    private static final String EXTRA_FILENAME = "com.mivorio.dev184849.app277480.extra.FILENAME";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache = null;
        try {
            InputStream in = openFileInput(filename);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // The bytes are collected first and decoded as UTF-8 in one go, so a multi-byte
                // character split across two 8 KB reads stays intact.
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                cache = new AudioCacheMap(new JSONArray(bytes.toString("UTF-8")));
            } finally {
                // The stream is closed even when parsing throws.
                in.close();
            }
        } catch (FileNotFoundException e) {
            // This catch comes ahead of IOException, of which FileNotFoundException is a subclass,
            // and its empty map is reported as LOADED, not ERROR.
            cache = new AudioCacheMap();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The action suffix depends only on whether a map was built. The file name is always
        // echoed so the receiver can match the reply to its request.
        Intent broadcast = new Intent("com.mivorio.dev184849.app277480.AudioCacheLoader.broadcast." + (cache != null ? "LOADED" : "ERROR"));
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        if (cache != null) {
            broadcast.putExtra("com.mivorio.dev184849.app277480.extra.AUDIO_CACHE", cache);
        }
        sendBroadcast(broadcast);
    }
}
