/*
 * Keeps the Podcast5754 episode screen in step with playback service broadcasts. STATE_CHANGED is
 * applied only for player type 2 when the playlist's current item is the shown track. Any other
 * state change resets the controls to not playing. POSITION_CHANGED moves the seek bar and time
 * label for the shown file and stores the position in the cache. TRACK_CHANGED switches to the
 * service's track when it differs. ERROR shows the error status while the service is bound.
 */
package com.mivorio.dev184849.app277480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioService broadcasts to the episode screen, keeping buttons, status and position in
 * step with the player.
 */
public class Podcast5754EpisodeAudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose controls, status and fields every branch updates.
     */
    final Podcast5754_Episode episode;

    public Podcast5754EpisodeAudioServiceReceiver(Podcast5754_Episode podcast5754_episode) {
        super();
        this.episode = podcast5754_episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev184849.app277480.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.STATE");
            // A missing PLAYER_TYPE reads as 0 and a missing CURRENT_ITEM is null. Either one
            // fails the check below and leads to the reset branch.
            int playerType = intent.getIntExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 0);
            AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev184849.app277480.extra.CURRENT_ITEM");
            // Applies only when the player type is 2 and the playlist's current item is the shown
            // track. Any other state change resets the screen to not playing.
            if (playerType == 2 && episode.playlist != null &&
                    audioItem != null && episode.playlist.getCurrentIndex() == episode.trackIndex &&
                    audioItem.isSameAs(episode.playlist.getCurrentItem())) {
                // The STATE extra must be a PlaybackState name; valueOf throws otherwise.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                // The buttons show playing only for Playing. Every other state passes false.
                episode.updatePlayPauseButtons(playbackState == PlaybackState.Playing);
                if (playbackState == PlaybackState.Playing) {
                    episode.syncSeekBar();
                    episode.stopBlinking();
                    // The shown status is what resolveStatus returns for the current file with
                    // PLAYING passed in, not PLAYING directly.
                    episode.showStatus(episode.resolveStatus(episode.getCurrentFileUri(), CacheState.PLAYING));
                } else if (playbackState == PlaybackState.Paused) {
                    // Paused is the only state that starts blinking. The others stop it.
                    episode.startBlinking();
                    episode.showStatus(CacheState.PAUSED);
                } else if (playbackState == PlaybackState.Stopped) {
                    // Stopped clears the progress display before the status is resolved with
                    // STOPPED.
                    episode.resetProgress();
                    episode.stopBlinking();
                    episode.showStatus(episode.resolveStatus(episode.getCurrentFileUri(), CacheState.STOPPED));
                } else if (playbackState == PlaybackState.Preparing) {
                    episode.stopBlinking();
                    // if it's streaming, update the buffering progress
                    if (episode.playlist != null) {
                        AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
                        // Buffering is shown only for a remote item that is not cached, or when
                        // there is no cache service. Otherwise the status text is left as it is.
                        if (currentItem != null && currentItem.isRemote() &&
                                (episode.audioCacheService == null || !episode.audioCacheService.isFileCached(currentItem.getUri()))) {
                            episode.showStatusMessage(episode.getString(R.string.buffering));
                        }
                    }
                }
                // Goto visibility is rechecked only when playback starts.
                if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
                    episode.updateGotoMenuItem();
                }
            } else {
                // The reset changes the progress, the buttons and the blinking, but not the status
                // text.
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);
                episode.stopBlinking();
            }
        } else if ("com.mivorio.dev184849.app277480.broadcast.POSITION_CHANGED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILE");
            // Positions for other files are ignored.
            if (episode.isCurrentFile(filename)) {
                // A missing SEEK_POSITION reads as 0, moving the bar to the start and storing 0.
                int seekPosition = intent.getIntExtra("com.mivorio.dev184849.app277480.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(seekPosition);
                    episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                }
                // The cache write happens even when there is no seek bar.
                if (episode.audioCacheService != null) {
                    // Mirrored into the cache so reopening the track restores this position.
                    episode.audioCacheService.putInt(filename, seekPosition);
                }
            }
        } else if ("com.mivorio.dev184849.app277480.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // nothing to update
        } else if ("com.mivorio.dev184849.app277480.broadcast.TRACK_CHANGED".equals(action)) {
            // A missing extra gives -1. For example, index 5 with trackIndex 5 does nothing, while
            // 6 calls showTrack(6).
            int index = intent.getIntExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", -1);
            // Re-renders only when the service moved to a different index.
            if (index != episode.trackIndex) {
                episode.showTrack(index);
            }
        } else if ("com.mivorio.dev184849.app277480.broadcast.ERROR".equals(action)) {
            // Status is shown only while the service is bound.
            if (episode.audioService != null) {
                // The ERROR_MESSAGE extra is not read here. Only the generic ERROR status is
                // shown.
                episode.showStatus(CacheState.ERROR);
            }
        }
    }
}
