/*
 * Runs as an IntentService: download requests are queued and handled one at a time in
 * onHandleIntent on a worker thread, while cancel requests are caught in onStartCommand on the
 * main thread and never queued. The two sides share currentUri and cancelled, both volatile. The
 * worker sets currentUri for the running job, and the copy loop checks cancelled between reads.
 * Each event is broadcast with BROADCAST plus the event name as its action.
 */
package com.mivorio.dev184849.app277480;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time, and broadcasts DOWNLOADING, PROGRESS,
 * DOWNLOADED, CANCELLED or ERROR. A CANCEL request is acted on at once and stops the running
 * download of its FROM_URI. An existing file is kept unless OVERWRITE is set; a cancelled or
 * failed download removes its partial file.
 */
public class FileDownloader extends IntentService {
    private static final String EXTRA_FROM_URI = "com.mivorio.dev184849.app277480.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.mivorio.dev184849.app277480.extra.TO_PATH";
    private static final String EXTRA_AUTOPLAY = "com.mivorio.dev184849.app277480.extra.AUTOPLAY";
    private static final String ACTION_CANCEL = "com.mivorio.dev184849.app277480.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "com.mivorio.dev184849.app277480.FileDownloader.broadcast.";
    /**
     * Minimum milliseconds between PROGRESS broadcasts, measured with uptimeMillis.
     */
    private static final long PROGRESS_INTERVAL = 500;

    /**
     * URI of the running download, or null between jobs; the main thread reads it to match cancel
     * requests.
     */
    private volatile String currentUri;
    private volatile boolean cancelled;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handling cancels here lets them take effect while onHandleIntent is still inside the
        // running download; if queued, they would run only after it ended.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String uri = intent.getStringExtra(EXTRA_FROM_URI);
            // A cancel for any URI other than the running one is dropped, including one for a
            // request still waiting in the queue.
            if (uri != null && uri.equals(currentUri)) {
                cancelled = true;
            }
            // Returning without calling super keeps the cancel out of the work queue.
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String from = intent.getStringExtra(EXTRA_FROM_URI);
        String to = intent.getStringExtra(EXTRA_TO_PATH);
        // ACCEPT_HEADER and UNACCEPTABLE_MIME_TYPES are optional; when null, the header is not
        // sent and the type check is skipped.
        String accept = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.ACCEPT_HEADER");
        boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
        boolean overwrite = intent.getBooleanExtra("com.mivorio.dev184849.app277480.extra.OVERWRITE", false);
        ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.mivorio.dev184849.app277480.extra.UNACCEPTABLE_MIME_TYPES");
        File file = new File(to);

        // Both are set before DOWNLOADING goes out, so a listener can already cancel this job, and
        // a cancel left over from an earlier job is cleared.
        currentUri = from;
        cancelled = false;
        broadcast("DOWNLOADING", from, to, null);
        // A file already on disk counts as downloaded with no network access, and listeners still
        // see DOWNLOADING followed by DOWNLOADED.
        if (!overwrite && file.exists()) {
            broadcastDownloaded(from, to, autoplay);
            currentUri = null;
            return;
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(from).openConnection();
            if (accept != null) {
                conn.setRequestProperty("Accept", accept);
            }
            int status = conn.getResponseCode();
            // Any status other than 200 ends in ERROR with the code and reason, such as "404 Not
            // Found". The file has not been opened yet at this point.
            if (status != HttpURLConnection.HTTP_OK) {
                broadcast("ERROR", from, to, status + " " + conn.getResponseMessage());
                return;
            }
            String type = conn.getContentType();
            // Only the media type before any ";" parameter is compared, lower-cased, so
            // "Text/HTML; charset=utf-8" is checked as "text/html"; entries in the list must be
            // lower-case to match.
            if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim().toLowerCase())) {
                broadcast("ERROR", from, to, getString(R.string.unacceptable_mime_type, type));
                return;
            }

            // getContentLength gives -1 when the length is unknown or exceeds int range, and that
            // -1 is sent as TOTAL_BYTES.
            long total = conn.getContentLength();
            long read = 0;
            // Starting at 0 makes the first chunk send a PROGRESS at once.
            long lastProgress = 0;
            InputStream in = conn.getInputStream();
            // FileOutputStream truncates an existing file, which is how OVERWRITE replaces it.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // cancelled is checked before each read, so a cancel takes effect only after the
                // read in progress returns.
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (SystemClock.uptimeMillis() - lastProgress >= PROGRESS_INTERVAL) {
                        lastProgress = SystemClock.uptimeMillis();
                        broadcastProgress(from, read, total);
                    }
                }
            } finally {
                // Both streams are closed before the file is deleted or reported as done.
                out.close();
                in.close();
            }
            if (cancelled) {
                file.delete();
                broadcast("CANCELLED", from, to, null);
            } else {
                // A final PROGRESS with the full count is sent because the throttle may have
                // skipped the last chunks.
                broadcastProgress(from, read, total);
                broadcastDownloaded(from, to, autoplay);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, from connecting through writing, deletes the file at TO_PATH before
            // ERROR is sent with the exception text.
            file.delete();
            broadcast("ERROR", from, to, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Cleared on every outcome, including the early returns, so later cancels for this URI
            // are ignored.
            currentUri = null;
        }
    }

    private Intent broadcastIntent(String name, String from, String to) {
        Intent intent = new Intent(BROADCAST + name);
        // Receivers see these broadcasts only if their intent filters list CATEGORY_DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, from);
        intent.putExtra(EXTRA_TO_PATH, to);
        return intent;
    }

    private void broadcast(String name, String from, String to, String errorMessage) {
        Intent intent = broadcastIntent(name, from, to);
        if (errorMessage != null) {
            intent.putExtra("com.mivorio.dev184849.app277480.extra.ERROR_MESSAGE", errorMessage);
        }
        sendBroadcast(intent);
    }

    private void broadcastDownloaded(String from, String to, boolean autoplay) {
        Intent intent = broadcastIntent("DOWNLOADED", from, to);
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        sendBroadcast(intent);
    }

    private void broadcastProgress(String from, long read, long total) {
        // PROGRESS carries FROM_URI but no TO_PATH, so listeners have to match progress by source
        // URI.
        Intent intent = new Intent(BROADCAST + "PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, from);
        intent.putExtra("com.mivorio.dev184849.app277480.extra.PROGRESS_BYTES", read);
        intent.putExtra("com.mivorio.dev184849.app277480.extra.TOTAL_BYTES", total);
        sendBroadcast(intent);
    }
}
