/*
 * Opens a URL stream on the calling thread and decodes it into a Bitmap, which blocks until the
 * whole image is read. Any failure gives null rather than an exception.
 */
package com.mivorio.dev184849.app277480;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads and decodes an image.
 */
final class BitmapFetcher {
    private static final String TAG = BitmapFetcher.class.getName();

    private BitmapFetcher() {
    }

    /**
     * Returns null when the url cannot be read or does not hold an image.
     */
    static Bitmap fetch(String url) {
        InputStream in = null;
        // A malformed url throws MalformedURLException, which is an IOException, so it also ends
        // in null.
        try {
            in = new URL(url).openStream();
            // decodeStream returns null for data it cannot decode, which covers the no-image case
            // without an exception.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "Unable to fetch " + url, e);
            return null;
        } finally {
            // in stays null when opening failed, so only an opened stream is closed, and a failure
            // to close leaves the result as it is.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
