/*
 * Turns cache service broadcasts into updates on the Podcast5753_Episode screen given to the
 * constructor. onReceive dispatches on the intent action. Apart from LOADED, which matches a cache
 * file name, each branch reads a uri extra and acts only when it equals episode.getCurrentUri().
 * The receiver reads and writes the episode's fields directly (downloadProgress, audioCache,
 * audioService, playlist, handler, trackIndex), and each of these may be null, so every use is
 * guarded. A finished or already-cached download either starts playback through startAudioService
 * or records the downloaded state. In both cases the player position is stored with the state when
 * one is known.
 */
package com.mivorio.dev184849.app277480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Applies cache service broadcasts to the episode screen. Every branch ignores uris other than the
 * shown track.
 */
public class Podcast5753EpisodeAudioCacheServiceReceiver
  extends BroadcastReceiver
{
  /**
   * The screen that every branch updates. It is set once in the constructor and never replaced.
   */
  final Podcast5753_Episode episode;

  public Podcast5753EpisodeAudioCacheServiceReceiver(
    Podcast5753_Episode episode)
  {
    this.episode = episode;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Actions are compared by calling equals on the literal, so a null action matches no branch
    // and the broadcast is ignored.
    if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.LOADED".equals(action))
    {
      String filename = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILENAME");
      if ((filename != null) && 
        (filename.equals("Podcast5753_cache.dat")))
      {
        // Only the exact name Podcast5753_cache.dat refreshes the menu items. A null or different
        // FILENAME leaves the screen as it is.
        this.episode.updateMenuItems();
      }
    }
    else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.DOWNLOADING".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
      if ((uri != null) && (uri.length() > 0) && 
        (uri.equals(this.episode.getCurrentUri())))
      {
        // A download starting for the shown track only refreshes the menu items. Status text and
        // the progress bar are not touched here.
        this.episode.updateMenuItems();
      }
    }
    else if (("com.mivorio.dev184849.app277480.AudioCache.broadcast.DOWNLOADED".equals(action)) || ("com.mivorio.dev184849.app277480.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)))
    {
      // A finished download and an already-cached file are handled the same way: hide the progress
      // bar, refresh the menus, then either play or mark the item as downloaded.
      String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
      if ((uri != null) && (uri.length() > 0) && 
        (uri.equals(this.episode.getCurrentUri())))
      {
        // The progress bar is looked up by id on first use and cached in the episode field, so
        // later broadcasts reuse it. If the view is not in the layout it stays null and hiding is
        // skipped.
        if (this.episode.downloadProgress == null) {
          this.episode.downloadProgress = 
            ((ProgressBar)this.episode.findViewById(R.id.download_progress));
        }
        if (this.episode.downloadProgress != null) {
          this.episode.downloadProgress.setVisibility(View.GONE);
        }
        this.episode.updateMenuItems();
        // AUTOPLAY defaults to false, so a broadcast without the extra takes the DOWNLOADED path
        // below.
        boolean autoplay = intent.getBooleanExtra(
          "com.mivorio.dev184849.app277480.extra.AUTOPLAY", false);
        if (autoplay)
        {
          // The play intent names AudioService explicitly, with the episode as context. It is
          // handed to startAudioService only at the end of this branch, after the status and cache
          // state are written.
          Intent audioIntent = new Intent("com.mivorio.dev184849.app277480.audio.action.PLAY", null, this.episode, AudioService.class);
          this.episode.setStatus(CacheState.PLAYING);
          if ((uri != null) && (this.episode.audioCache != null) && 
            (this.episode.playlist != null))
          {
            // pos stays -1 when the playback service is unbound. In that case only the state is
            // stored, and the saved position is kept.
            int pos = -1;
            if (this.episode.audioService != null) {
              pos = this.episode.audioService.getPosition();
            }
            if (pos != -1) {
              this.episode.audioCache.putIntWithState(uri, pos, 
                CacheState.PLAYING);
            } else {
              this.episode.audioCache.putState(uri, CacheState.PLAYING);
            }
          }
          // The service is told to play the episode's own trackIndex, not an index looked up from
          // the uri. It also gets player type 2, which the playback receiver requires before it
          // applies state changes to this screen.
          audioIntent.putExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", 
            this.episode.trackIndex);
          audioIntent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 2);
          
          this.episode.startAudioService(audioIntent);
        }
        else
        {
          // Without autoplay, the screen shows DOWNLOADED, the same position-or-state write is
          // made, and no service is started.
          this.episode.setStatus(CacheState.DOWNLOADED);
          if ((uri != null) && (this.episode.audioCache != null) && 
            (this.episode.playlist != null))
          {
            int pos = -1;
            if (this.episode.audioService != null) {
              pos = this.episode.audioService.getPosition();
            }
            if (pos != -1) {
              // For example, a bound service reporting 120000 gives putIntWithState(uri, 120000,
              // DOWNLOADED). An unbound service gives putState only.
              this.episode.audioCache.putIntWithState(uri, pos, 
                CacheState.DOWNLOADED);
            } else {
              this.episode.audioCache.putState(uri, CacheState.DOWNLOADED);
            }
          }
        }
      }
    }
    else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.DELETED".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
      if ((uri != null) && (uri.length() > 0) && 
        (uri.equals(this.episode.getCurrentUri())))
      {
        // The deleted text is shown at once. The toast below is shown even when the episode has no
        // handler, in which case the status is never refreshed later.
        this.episode.setStatusText(
          context.getString(R.string.status_deleted));
        if (this.episode.handler != null) {
          // The handler shows the deleted text for 4500 ms before EpisodeCacheStatusRunnable runs.
          this.episode.handler.postDelayed(new EpisodeCacheStatusRunnable(this), 4500L);
        }
        Toast.makeText(this.episode, 
          context.getString(R.string.downloaded_file_deleted), 
          Toast.LENGTH_LONG).show();
      }
    }
    else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.CANCELLED".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
      if ((uri != null) && (uri.length() > 0) && 
        (uri.equals(this.episode.getCurrentUri())))
      {
        // A cancel sets CANCELLED and refreshes the menus but leaves the progress bar as it is.
        // The downloader's own CANCELLED broadcast is the one that hides it.
        this.episode.setStatus(CacheState.CANCELLED);
        this.episode.updateMenuItems();
      }
    }
    else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.ERROR".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
      if ((uri != null) && (uri.length() > 0) && 
        (uri.equals(this.episode.getCurrentUri())))
      {
        String msg = intent
          .getStringExtra("com.mivorio.dev184849.app277480.extra.ERROR_MESSAGE");
        // A non-empty message is formatted into the error_message string. A null or empty one
        // shows the generic ERROR status instead. The menus refresh in both cases.
        if ((msg != null) && (msg.length() > 0)) {
          this.episode.setStatusText(
            context.getString(R.string.error_message, new Object[] { msg }));
        } else {
          this.episode.setStatus(CacheState.ERROR);
        }
        this.episode.updateMenuItems();
      }
    }
    else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.STATUS_CHANGE".equals(action))
    {
      // This branch reads the FILE extra, while the others use FROM_URI.
      String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILE");
      if ((uri != null) && (uri.length() > 0) && 
        (uri.equals(this.episode.getCurrentUri())))
      {
        String state = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.STATUS");
        // A missing STATUS extra leaves the screen unchanged.
        if (state != null)
        {
          // STATUS must be the exact name of a CacheState constant, or valueOf throws
          // IllegalArgumentException.
          CacheState status = CacheState.valueOf(state);
          this.episode.setStatus(status);
          this.episode.updateMenuItems();
        }
      }
    }
  }
}
