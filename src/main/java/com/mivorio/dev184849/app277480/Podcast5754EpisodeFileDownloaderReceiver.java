/*
 * Listens for the downloader's PROGRESS, CANCELLED and ERROR broadcasts and applies them to the
 * Podcast5754_Episode it was built with. Each broadcast is first matched by action and then
 * ignored unless its FROM_URI extra equals the episode's current file URI, so broadcasts for other
 * downloads change nothing. Every matching branch writes the status text and touches the episode's
 * downloadProgress field, which it looks up lazily from the layout and caches on the episode. It
 * then refreshes the episode's options menu.
 */
package com.mivorio.dev184849.app277480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Applies FileDownloader progress, cancel and error broadcasts for the shown track to its status
 * text and download bar.
 */
public class Podcast5754EpisodeFileDownloaderReceiver extends BroadcastReceiver {
    /**
     * The episode screen whose status text, cached progress bar and menu this receiver updates;
     * set once in the constructor.
     */
    final Podcast5754_Episode episode;

    public Podcast5754EpisodeFileDownloaderReceiver(Podcast5754_Episode podcast5754_episode) {
        super();
        this.episode = podcast5754_episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches no branch, because each comparison calls equals on the constant
        // string.
        String action = intent.getAction();
        if ("com.mivorio.dev184849.app277480.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
            // Empty or absent URIs are rejected before the comparison, so a broadcast without
            // FROM_URI never matches, even when the episode's current URI is empty.
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                // Both extras default to 0 when absent, so a broadcast without TOTAL_BYTES falls
                // into the unknown-size branch below.
                long bytesRead = intent.getLongExtra("com.mivorio.dev184849.app277480.extra.PROGRESS_BYTES", 0l);
                long totalBytes = intent.getLongExtra("com.mivorio.dev184849.app277480.extra.TOTAL_BYTES", 0l);
                // A total of 0 or less means the size is unknown, so only the byte count is shown.
                if (totalBytes > 0) {
                    // The localized template is handed to TimeFormatter together with both byte
                    // counts.
                    episode.showStatusMessage(TimeFormatter.formatByteProgress(context, bytesRead, totalBytes, context.getString(com.mivorio.dev184849.app277480.R.string.downloading_x_of_y_bytesize)));
                    // ProgressBar max and progress are ints, so both byte counts go through
                    // toProgressUnits.
                    int progress = TimeFormatter.toProgressUnits(bytesRead);
                    int total = TimeFormatter.toProgressUnits(totalBytes);
                    // The bar view is looked up once and cached on the episode, and later
                    // broadcasts reuse it.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(com.mivorio.dev184849.app277480.R.id.download_progress);
                    }
                    // The layout may have no download_progress view, in which case only the status
                    // text and menu change.
                    if (episode.downloadProgress != null) {
                        // Max is set before progress so that setProgress is not clamped against an
                        // older, smaller max. For example, with an old max of 100 and a new total
                        // of 500, setting progress 300 first would clamp it to 100.
                        episode.downloadProgress.setMax(total);
                        episode.downloadProgress.setProgress(progress);
                        // The bar is hidden once progress reaches the total.
                        episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
                    }
                } else {
                    // With no known total, only the running byte count is shown, and the bar is
                    // left as it was.
                    episode.showStatusMessage(TimeFormatter.formatByteCount(context, bytesRead, context.getString(com.mivorio.dev184849.app277480.R.string.downloading_x_bytesize)));
                }
                // Runs after every matching progress broadcast, whichever branch set the status.
                episode.refreshOptionsMenu();
            }
        } else if ("com.mivorio.dev184849.app277480.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                // A cancel shows the fixed CANCELLED state rather than a message, and the bar is
                // then hidden.
                episode.showStatus(com.mivorio.dev184849.app277480.CacheState.CANCELLED);
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(com.mivorio.dev184849.app277480.R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.refreshOptionsMenu();
            }
        } else if ("com.mivorio.dev184849.app277480.FileDownloader.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                // An empty or absent ERROR_MESSAGE falls back to the generic ERROR state.
                // Otherwise the message is filled into the error_message template.
                String message = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    episode.showStatusMessage(context.getString(com.mivorio.dev184849.app277480.R.string.error_message, message));
                } else
                    episode.showStatus(com.mivorio.dev184849.app277480.CacheState.ERROR);
                // This is the same lazy lookup as in the progress branch. On error the bar is
                // hidden whatever it showed.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(com.mivorio.dev184849.app277480.R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.refreshOptionsMenu();
            }
        }
    }
}
