package com.mivorio.dev184849.app277480;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Static network helpers.
 */
public final class NetworkUtils {
    /**
     * Resolves a URL string relative to a base URL.
     *
     * @param url The URL string, absolute or relative.  If url already starts with http:, https: or rtsp:, no
     *            modification is made to it.
     * @return A full URL built from the arguments, or an empty string if url is null or the resolved URL is not
     * valid.
     */
    public static String resolveUrl(String url, String baseUrl) {
        String fullUrl = "";
        if (url != null) {
            // Each length test keeps substring in bounds for its prefix.
            if ((url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5))) ||
                    (url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6))) ||
                    (url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5)))) {
                fullUrl = url;
            } else {
                URI base;
                try {
                    base = new URI(baseUrl);
                    URI newUrl = base.resolve(new URI(url));
                    if (newUrl != null) {
                        String fullPath = newUrl.toString();
                        if (URLUtil.isValidUrl(fullPath)) {
                            fullUrl = fullPath;
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return fullUrl;
    }

    /*
     * Returns true when connected, but not over a non-roaming wifi or ethernet network
     */
    public static boolean isOnCellularNetwork(Context context) {
        boolean onWifiOrEthernet;
        NetworkInfo netInfo = getActiveNetworkInfo(context);

        //check for ethernet or wifi without roaming
        onWifiOrEthernet = netInfo != null &&
                !netInfo.isRoaming();
        // A roaming Wi-Fi or Ethernet connection counts as cellular, so the method returns true
        // whenever the connection is up.
        if (onWifiOrEthernet)
            onWifiOrEthernet = netInfo.getType() == ConnectivityManager.TYPE_ETHERNET ||
                    netInfo.getType() == ConnectivityManager.TYPE_WIFI;

        //if not, check that there is a connection at all
        return !onWifiOrEthernet && isConnected(context);
    }

    /**
     * Blocking HEAD request, which must not run on the main thread. Only HTTP 200 gives true.
     * Null, empty or failing input gives false.
     */
    public static boolean isUrlReachable(String url) {
        boolean reachable;
        if ( url != null && url.length() > 0) {
            try {
                URL uri = new URI(url).toURL();
                HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
                int response;
                try {
                    conn.setRequestMethod("HEAD");
                    response = conn.getResponseCode();
                } finally {
                    // Disconnects even when getResponseCode throws.
                    conn.disconnect();
                }
                reachable = response == HttpURLConnection.HTTP_OK;
            } catch (URISyntaxException e) {
                e.printStackTrace();
                reachable = false;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                reachable = false;
            } catch (IllegalArgumentException e) {
                // A relative or schemeless URI has no URL form.
                e.printStackTrace();
                reachable = false;
            } catch (IOException e) {
                e.printStackTrace();
                reachable = false;
            }
        } else {
            reachable = false;
        }
        return reachable;
    }

    /*
     * Method to check if we have a network
     */
    public static boolean isConnected(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /*
     * Returns the active NetworkInfo object, or null if there is none
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
