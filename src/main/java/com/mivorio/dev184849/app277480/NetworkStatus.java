/*
 * Static network and storage checks. init must run before isAvailable or isDownloadAllowed, since
 * both pass the stored context to NetworkUtils. The storage check needs no context.
 */
package com.mivorio.dev184849.app277480;

import android.content.Context;
import android.os.Environment;

/**
 * No-argument network and storage checks for the screens and tasks. The network checks use the
 * application context given to init, which AudioCacheService does when it is created.
 */
public final class NetworkStatus {
    private static Context context;

    static void init(Context ctx) {
        // The application context is kept rather than the caller's, so the static field never
        // holds on to a screen.
        context = ctx.getApplicationContext();
    }

    /**
     * True when a network connection is up.
     */
    public static boolean isAvailable() {
        return NetworkUtils.isConnected(context);
    }

    /**
     * True when connected over Wi-Fi or Ethernet without roaming, the connections that downloads
     * may use.
     */
    public static boolean isDownloadAllowed() {
        return NetworkUtils.isConnected(context) && !NetworkUtils.isOnCellularNetwork(context);
    }

    public static boolean isExternalStorageAvailable() {
        // True only for MEDIA_MOUNTED; read-only or removed storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
