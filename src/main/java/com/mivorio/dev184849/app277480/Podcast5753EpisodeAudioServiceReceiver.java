/*
 * Keeps the Podcast5753 episode screen in step with playback service broadcasts. STATE_CHANGED
 * applies only when it is for player type 2 and the playlist's current item is the shown track.
 * Otherwise the screen is reset to a non-playing look. POSITION_CHANGED moves the seek bar and
 * time label and stores the position in the cache. TRACK_CHANGED switches the shown track, and
 * ERROR sets the error status while the service is bound. All state lives in the episode passed to
 * the constructor.
 */
package com.mivorio.dev184849.app277480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playback service broadcasts to the episode screen.
 */
public class Podcast5753EpisodeAudioServiceReceiver
  extends BroadcastReceiver
{
  /**
   * The screen whose fields and methods every branch reads and updates.
   */
  final Podcast5753_Episode episode;

  public Podcast5753EpisodeAudioServiceReceiver(
    Podcast5753_Episode episode)
  {
    this.episode = episode;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev184849.app277480.broadcast.STATE_CHANGED".equals(action))
    {
      String state = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.STATE");
      int playerType = intent.getIntExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 0);
      // A missing CURRENT_ITEM gives null, and a missing PLAYER_TYPE reads as 0. Either one fails
      // the check below and sends the broadcast to the reset branch.
      AudioItem item = (AudioItem)intent
        .getParcelableExtra("com.mivorio.dev184849.app277480.extra.CURRENT_ITEM");
      // State changes apply only to player type 2 when the playlist's current item is the shown
      // track. Any other broadcast resets the screen to a stopped look.
      if ((playerType == 2) && (this.episode.playlist != null) && (item != null) && 
        (this.episode.playlist.getCurrentIndex() == this.episode.trackIndex) && 
        (item.isSameAs(this.episode.playlist.getCurrentItem())))
      {
        // STATE must be a PlaybackState constant name. valueOf throws on null or unknown names.
        PlaybackState playerState = PlaybackState.valueOf(state);
        // The play/pause controls are set to playing only for Playing. Every other state passes
        // false.
        this.episode.setPlayingState(playerState == PlaybackState.Playing);
        if (playerState == PlaybackState.Playing)
        {
          this.episode.updateSeekBar();
          this.episode.stopBlink();
          
          // The shown status is whatever resolveStatus returns for the current uri with PLAYING
          // passed in, not PLAYING directly.
          this.episode.setStatus(this.episode.resolveStatus(this.episode.getCurrentUri(), CacheState.PLAYING));
        }
        else if (playerState == PlaybackState.Paused)
        {
          // Paused is the only state that starts blinking. Playing, Stopped and Preparing all stop
          // it.
          this.episode.startBlink();
          this.episode.setStatus(CacheState.PAUSED);
        }
        else if (playerState == PlaybackState.Stopped)
        {
          // Stopped clears the progress display before the status is resolved with STOPPED.
          this.episode.resetProgress();
          this.episode.stopBlink();
          this.episode.setStatus(this.episode.resolveStatus(this.episode.getCurrentUri(), CacheState.STOPPED));
        }
        else if (playerState == PlaybackState.Preparing)
        {
          this.episode.stopBlink();
          if (this.episode.playlist != null)
          {
            AudioItem shownItem = this.episode.playlist.getItem(this.episode.trackIndex);
            // Buffering text appears only for a remote item that is not in the cache, or when
            // there is no cache. Local or cached items keep their current status text.
            if ((shownItem != null) && (shownItem.isRemote()) && (
              (this.episode.audioCache == null) || 
              (!this.episode.audioCache.isFileCached(shownItem.getUri()))))
            {
              this.episode.setStatusText(this.episode.getString(R.string.buffering));
            }
          }
        }
        boolean playing = PlaybackState.valueOf(state) == PlaybackState.Playing;
        if (playing) {
          // The goto item is rechecked only for Playing, after the status has been updated.
          this.episode.updateGotoItem();
        }
      }
      else
      {
        // The reset branch changes the progress, the buttons and the blinking, but leaves the
        // status text as it was.
        this.episode.resetProgress();
        this.episode.setPlayingState(false);
        this.episode.stopBlink();
      }
    }
    else if ("com.mivorio.dev184849.app277480.broadcast.POSITION_CHANGED".equals(action))
    {
      // The position is shown and also saved in the cache, so reopening the track resumes at this
      // point.
      String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILE");
      if (this.episode.isCurrentUri(uri))
      {
        // A missing SEEK_POSITION reads as 0, which moves the bar to the start and stores 0 in the
        // cache.
        int position = 
          intent.getIntExtra("com.mivorio.dev184849.app277480.extra.SEEK_POSITION", 0);
        if (this.episode.getSeekBar() != null)
        {
          this.episode.seekBar.setProgress(position);
          this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
        }
        // The cache write happens even when there is no seek bar.
        if (this.episode.audioCache != null)
        {
          this.episode.audioCache.putInt(uri, position);
        }
      }
    }
    else if ("com.mivorio.dev184849.app277480.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    {
      // Ignored on this screen
    }
    else if ("com.mivorio.dev184849.app277480.broadcast.TRACK_CHANGED".equals(action))
    {
      // A missing index reads as -1. The shown track changes only when the index differs.
      int index = intent.getIntExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", -1);
      // For example, index 3 with trackIndex 3 does nothing, while 4 calls showTrack(4). A missing
      // extra gives -1, which is passed on unless trackIndex is also -1.
      if (index != this.episode.trackIndex)
      {
        this.episode.showTrack(index);
      }
    }
    else if ("com.mivorio.dev184849.app277480.broadcast.ERROR".equals(action))
    {
      // Errors are shown only while the playback service is bound.
      if (this.episode.audioService != null)
      {
        // The ERROR_MESSAGE extra is not read here. Only the generic ERROR status is shown.
        this.episode.setStatus(CacheState.ERROR);
      }
    }
  }
}
