/*
 * Turns cache service broadcasts into updates on the Podcast5754_Episode screen given to the
 * constructor. onReceive dispatches on the action. Apart from LOADED, each branch compares a uri
 * extra with episode.getCurrentFileUri() and does nothing on a mismatch. The receiver works
 * directly on the episode's fields (downloadProgress, audioCacheService, audioService, playlist,
 * uiHandler, trackIndex), each of which may be null. A finished or already-cached download either
 * starts playback through startPlayerService or records DOWNLOADED. In both cases the player
 * position is saved with the state when a bound service reports one.
 */
package com.mivorio.dev184849.app277480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Applies AudioCache broadcasts to the episode screen. Except for LOADED, only broadcasts whose
 * URI equals the shown track's URI have any effect.
 */
public class Podcast5754EpisodeAudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The screen every branch updates. It is set once in the constructor.
     */
    final Podcast5754_Episode episode;

    public Podcast5754EpisodeAudioCacheServiceReceiver(Podcast5754_Episode podcast5754_episode) {
        super();
        this.episode = podcast5754_episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Refreshes only for the cache file this screen saves in onStop.
        if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILENAME");
            if (filename != null && filename.equals("Podcast5754_cache.dat")) {
                // A null or different FILENAME leaves the menu as it is.
                episode.refreshOptionsMenu();
            }
        } else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                // A download starting for the shown track only refreshes the options menu. The
                // status and progress bar stay as they were.
                episode.refreshOptionsMenu();
            }
        } else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev184849.app277480.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                // The progress bar is looked up by id on first use and cached in the episode
                // field. If the layout lacks it, hiding is skipped.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(com.mivorio.dev184849.app277480.R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.refreshOptionsMenu();
                // if download was requested along with playing, start playback of the file
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", false);
                // AUTOPLAY comes from the download request; ids 11 and startPlayback's download
                // path set it to true.
                if (autoPlay == true) {
                    // The explicit AudioService intent is built here but sent last, after the
                    // status and cache state are written.
                    Intent serviceIntent = new Intent("com.mivorio.dev184849.app277480.audio.action.PLAY", null, episode, AudioService.class);

                    // PLAYING is shown before the service has actually started.
                    episode.showStatus(com.mivorio.dev184849.app277480.CacheState.PLAYING);
                    // The cache write is skipped when there is no cache service or playlist.
                    // Playback still starts below.
                    if (episode.audioCacheService != null && episode.playlist != null) {
                        int position;
                        // -1 marks an unbound player; then only the state is stored and the saved
                        // position is kept.
                        if (episode.audioService != null)
                            position = episode.audioService.getPosition();
                        else
                            position = -1;
                        if (position != -1) {
                            // For example, a bound service at 45000 gives putIntWithState(uri,
                            // 45000, PLAYING).
                            episode.audioCacheService.putIntWithState(uri, position, com.mivorio.dev184849.app277480.CacheState.PLAYING);
                        } else
                            episode.audioCacheService.putState(uri, com.mivorio.dev184849.app277480.CacheState.PLAYING);
                    }

                    // The episode's own trackIndex is sent, not an index looked up from the uri.
                    // Player type 2 matches the check the playback receiver makes before it
                    // applies state changes to this screen.
                    serviceIntent.putExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", episode.trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 2);
                    episode.startPlayerService(serviceIntent);
                } else {
                    // Without autoplay, the screen shows DOWNLOADED and no service is started.
                    episode.showStatus(com.mivorio.dev184849.app277480.CacheState.DOWNLOADED);
                    if (episode.audioCacheService != null && episode.playlist != null) {
                        int position;
                        if (episode.audioService != null)
                            position = episode.audioService.getPosition();
                        else
                            position = -1;
                        // The same rule as the autoplay path applies, with DOWNLOADED as the
                        // stored state: a reported position is saved with it, and -1 stores the
                        // state alone.
                        if (position != -1)
                            episode.audioCacheService.putIntWithState(uri, position, com.mivorio.dev184849.app277480.CacheState.DOWNLOADED);
                        else
                            episode.audioCacheService.putState(uri, com.mivorio.dev184849.app277480.CacheState.DOWNLOADED);
                    }
                }
            }
        } else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                // The deleted message is shown at once.
                episode.showStatusMessage(context.getString(com.mivorio.dev184849.app277480.R.string.status_deleted));
                // The deleted message stays until the runnable posted here runs 4500 ms later.
                if (episode.uiHandler != null)
                    episode.uiHandler.postDelayed(new CacheServiceStateUpdater(this), 4500L);
                // The toast is shown even when there is no uiHandler, in which case the deleted
                // message is not refreshed later.
                Toast.makeText(episode, context.getString(com.mivorio.dev184849.app277480.R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                // A cancel shows CANCELLED and refreshes the menu. The progress bar is not hidden
                // in this branch.
                episode.showStatus(com.mivorio.dev184849.app277480.CacheState.CANCELLED);
                episode.refreshOptionsMenu();
            }
        } else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                String message = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.ERROR_MESSAGE");
                // A non-empty message is formatted into error_message. A null or empty one shows
                // the generic ERROR status. The menu refreshes in both cases.
                if (message != null && message.length() > 0) {
                    episode.showStatusMessage(context.getString(com.mivorio.dev184849.app277480.R.string.error_message, message));
                } else
                    episode.showStatus(com.mivorio.dev184849.app277480.CacheState.ERROR);
                episode.refreshOptionsMenu();
            }
        } else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // This broadcast names the file in the FILE extra, not FROM_URI.
            String path = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILE");
            if (path != null && path.length() > 0 && path.equals(episode.getCurrentFileUri())) {
                String statusName = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.STATUS");
                // A missing STATUS extra leaves the screen unchanged.
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a CacheState.
                    com.mivorio.dev184849.app277480.CacheState status = com.mivorio.dev184849.app277480.CacheState.valueOf(statusName);
                    // The status is shown before the menu refresh, so the menu is rebuilt after
                    // the new status is applied.
                    episode.showStatus(status);
                    episode.refreshOptionsMenu();
                }
            }
        }
    }
}
