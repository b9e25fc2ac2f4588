/*
 * Shows one episode of a playlist and lets the user play, pause, stream, download or delete its
 * audio through two bound services. The playlist and track index arrive as the "PLAYLIST" and
 * "TRACK_INDEX" intent extras, and showTrack renders the chosen item from them. onStart binds
 * AudioService and AudioCacheService and registers three broadcast receivers, each built with a
 * reference to this activity. onStop saves the cache, unbinds both services and unregisters the
 * receivers, so the two service fields are null outside a start/stop pair. Nearly every method
 * therefore checks them for null, and when they are null it either sends an Intent to the service
 * class or does nothing.
 */
package com.mivorio.dev184849.app277480;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast5753_Episode
  extends SherlockActivity
{
  /**
   * Set just before the cache service is bound in onStart and cleared only in onStop. Together
   * with audioCacheBound it keeps a second onStart from binding again while the first bind is
   * still pending.
   */
  private boolean audioCacheBinding;
  boolean audioCacheBound;
  /**
   * Null while the cache service is not bound; onStop sets it back to null after unbinding.
   */
  AudioCacheService audioCache;
  /**
   * Null while the playback service is not bound; onStop clears it after unbinding, so every use
   * below is guarded by a null check or by helpers that include one.
   */
  AudioService audioService;
  /**
   * Raised both here in onStart and in startAudioService before bindService, and reset in onStop
   * only when the service was bound.
   */
  private boolean audioServiceBinding;
  private Podcast5753EpisodeAudioServiceReceiver audioServiceReceiver;
  boolean audioServiceBound;
  private Podcast5753EpisodeAudioCacheServiceReceiver cacheServiceReceiver;
  boolean blinkVisible;
  private MenuItem cancelDownloadItem;
  private MenuItem delete;
  private MenuItem downloadItem;
  ProgressBar downloadProgress;
  private Podcast5753EpisodeFileDownloaderReceiver fileDownloaderReceiver;
  private MenuItem gotoCurrentItem;
  /**
   * Taken from the "PLAYLIST" parcelable extra. onNewIntent replaces it only when the new intent
   * carries one, so an intent with just a track index keeps the old playlist.
   */
  Playlist playlist;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Starts as STREAM but is overwritten from PodcastPreferences on every onStart. Only the plain
   * "play" context item passes it to playTrack; the stream item always passes STREAM.
   */
  PlaybackMode playbackMode = PlaybackMode.STREAM;
  private View buttonsView;
  SeekBar seekBar;
  TextView currentTimeView;
  private TextView totalTimeView;
  /**
   * -1 means the section has not been looked up yet. onCreate resolves it, and it feeds the action
   * bar title and the analytics category in showTrack.
   */
  int sectionIndex = -1;
  /**
   * -1 means no track is shown. showTrack changes it only after the playlist yields an item, and
   * onSaveInstanceState stores it under "Track" so onCreate can restore it.
   */
  int trackIndex = -1;
  private TextView statusText;
  
  private boolean shareEnabled = false;

  
  /**
   * These same two instances are attached to the buttons and, through setPlayingState, to the
   * surrounding button area, so a tap on the area does what the visible button does.
   */
  private EpisodePlayClickListener playClickListener = new EpisodePlayClickListener(this, (byte) 0);
  private EpisodePauseClickListener pauseClickListener = new EpisodePauseClickListener(this, (byte) 0);
  
  private ServiceConnection audioConnection = new EpisodePlaybackServiceConnection(this);
  private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection(this);
  /**
   * Started when the service reports Paused and stopped when it reports Playing, Stopped or
   * Preparing.
   */
  private PulseTimer blinkTimer = new PulseTimer(new EpisodeBlinkRunnable(this));
  /**
   * updateSeekBar posts this on the seek bar one second ahead while the service is playing the
   * shown track.
   */
  Runnable progressRunnable = new EpisodeProgressRunnable(this);
  /**
   * Created during construction, so it is bound to the looper of the thread that builds the
   * activity.
   */
  final Handler handler = new Handler();
  
   /**
    * Looks the view up on first use and caches it. onStop clears the cache and updateSeekBar
    * overwrites it, so the lookup runs again after a restart.
    */
   final SeekBar getSeekBar()
  {
    if (this.seekBar == null) {
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    return this.seekBar;
  }
  
  /**
   * Prefers the cache service's state for the URI and falls back to def when the cache is unbound
   * or reports NONE. With the cache reporting DOWNLOADED and def PLAYING the result is DOWNLOADED;
   * with the cache reporting NONE, or no cache at all, it is PLAYING.
   */
  final CacheState resolveStatus(String uri, CacheState def)
  {
    CacheState result = null;
    if (this.audioCache != null) {
      result = this.audioCache.getState(uri);
    } else {
      result = CacheState.NONE;
    }
    if (result == CacheState.NONE) {
      result = def;
    }
    return result;
  }
  
   /**
    * Renders the playlist item at index, updating title, position, date, description, status,
    * progress, duration and menus, and then matches the controls to the playback service's state.
    * It does nothing when there is no playlist or getItem returns null, and it changes trackIndex
    * only after an item is found.
    */
   void showTrack(int index)
  {
    if (this.playlist != null)
    {
      AudioItem item = this.playlist.getItem(index);
      if (item != null)
      {
        this.trackIndex = index;
        
        String title = item.getTitle();
        String desc = item.getDescription();
        String date = "";
        // A missing or empty date leaves date empty, which hides the date view further down.
        if ((item.getDate() != null) && (item.getDate().length() > 0))
        {
          // When parsing fails the raw date string is shown unchanged instead of a relative time.
          Date d = DateParser.parse(item.getDate());
          
          Date now = new Date();
          if (d != null) {
            // A minute is the minimum resolution, so times closer than a minute are not shown in
            // seconds.
            date = android.text.format.DateUtils.getRelativeTimeSpanString(
              d.getTime(), 
              now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
          } else {
            // Unparsable date text is displayed as it came from the item.
            date = item.getDate();
          }
        }
        TextView titleText = (TextView)findViewById(R.id.title_text);
        if (titleText != null) {
          titleText.setText(title);
        }
        TextView trackText = (TextView)findViewById(R.id.track_text);
        String s;
        if ((this.trackIndex != -1) && (this.playlist != null)) {
          // The position shown is 1-based. For trackIndex 2 in a playlist of five items the string
          // gets the arguments 3 and 5.
          s = getString(R.string.x_of_y, new Object[] {Integer.valueOf(this.trackIndex + 1), Integer.valueOf(this.playlist.size()) });
          if (trackText != null)
          {
            trackText.setText(s);
            trackText.setVisibility(View.VISIBLE);
          }
        }
        else if (trackText != null)
        {
          trackText.setVisibility(View.GONE);
        }
        TextView dateText = (TextView)findViewById(R.id.date_text);
        if ((date != null) && (date.length() > 0))
        {
          if (dateText != null)
          {
            dateText.setText(date);
            dateText.setVisibility(View.VISIBLE);
          }
        }
        else if (dateText != null)
        {
          dateText.setVisibility(View.GONE);
        }
        // A null description is replaced by the no_description string; an empty one is shown as
        // empty.
        TextView descText = (TextView)findViewById(R.id.description_text);
        if (descText != null) {
          if (desc != null) {
            descText.setText(desc);
          } else {
            descText.setText(getString(R.string.no_description));
          }
        }
        // The artist heading, divider line and artist text are shown or hidden together by the
        // branch below.
        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View line = findViewById(R.id.artist_line);
        TextView artist = (TextView)findViewById(R.id.artist_text);
        String artistStr = "";
        if (artistStr.length() > 0)
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (line != null)
          {
            line.setVisibility(View.VISIBLE);
          }
          if (artist != null)
          {
            artist.setText("");
            artist.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
          {
            artistHeading.setVisibility(View.GONE);
          }
          if (line != null)
          {
            line.setVisibility(View.GONE);
          }
          if (artist != null)
          {
            artist.setVisibility(View.GONE);
          }
        }
        // Shows the cache's state for the item first; the playback-state branch further down may
        // overwrite this text.
        refreshStatus(item.getUri());
        
        // Restores the last saved position for this URI from the cache. A saved value of 0 or less
        // leaves the seek bar where it was.
        updateProgress(item.getUri());
        // The item's duration is in seconds while the seek bar works in milliseconds. A 90-second
        // item gives a maximum of 90000, which matches the millisecond positions written by
        // updateProgress and playTrack.
        int duration = item.getDuration();
        // A duration of 0 or less leaves the previous total time and seek bar maximum untouched.
        if (duration > 0)
        {
          setTotalTime(TimeFormatter.formatSeconds(duration));
          if (getSeekBar() != null) {
            this.seekBar.setMax(duration * 1000);
          }
        }
        // Both menu refreshes call invalidateOptionsMenu only when some visibility actually
        // changes.
        updateGotoItem();
        updateMenuItems();
        if (this.audioService != null)
        {
          // The buttons follow isPlaying() even when the service is busy with a different track.
          // updateSeekBar, reached in the Playing case, narrows this to the shown track.
          setPlayingState(this.audioService.isPlaying());
          
          PlaybackState state = this.audioService.getState();
          if (state == PlaybackState.Playing)
          {
            // Playing: syncs the seek bar with the service, stops the pause blink, and shows the
            // cache's state or PLAYING.
            updateSeekBar();
            stopBlink();
            
            setStatus(resolveStatus(getCurrentUri(), CacheState.PLAYING));
          }
          else if (state == PlaybackState.Paused)
          {
            // Paused: the blink runs while the status reads PAUSED.
            startBlink();
            setStatus(CacheState.PAUSED);
          }
          else if (state == PlaybackState.Stopped)
          {
            // Stopped: rewinds the displayed progress to zero and shows the cache's state, which
            // setStatus blanks for STOPPED and READY.
            resetProgress();
            stopBlink();
            setStatus(resolveStatus(getCurrentUri(), CacheState.STOPPED));
          }
          else if (state == PlaybackState.Preparing)
          {
            // Preparing: "buffering" is shown only for a remote item that is not already in the
            // cache; an unbound cache counts as not cached.
            stopBlink();
            if (this.playlist != null)
            {
              AudioItem shownItem = this.playlist.getItem(this.trackIndex);
              if ((shownItem != null) && (shownItem.isRemote()) && (
                (this.audioCache == null) || 
                (!this.audioCache.isFileCached(shownItem.getUri()))))
              {
                setStatusText(getString(R.string.buffering));
              }
            }
          }
        }
        // The category includes the section title, so events from different podcast sections are
        // counted apart.
        Analytics.trackEvent(
          "Podcast (" + AppHelper.getSectionTitle(this, this.sectionIndex) + ")", 
          "Show Track", title);
      }
    }
  }
  
  /**
   * startService comes first so the service is started and not only bound. The bind runs only when
   * not yet bound. When already bound, the seek bar is refreshed right away from the live service.
   */
  void startAudioService(Intent audioIntent)
  {
    startService(audioIntent);
    if (!this.audioServiceBound)
    {
      this.audioServiceBinding = true;
      bindService(audioIntent, this.audioConnection, BIND_AUTO_CREATE);
    }
    else
    {
      updateSeekBar();
    }
  }
  
  /**
   * Skips ids already present, so building the menu never produces duplicate entries. Every item
   * goes into group 0 with order 0.
   */
  private static void addMenuItem(ContextMenu menu, int id, int title)
  {
    if (menu.findItem(id) == null) {
      menu.add(0, id, 0, title);
    }
  }
  
  /**
   * STOPPED and READY blank the status line; every other state shows its own label. The view is
   * looked up lazily and again after onStop clears it.
   */
  void setStatus(CacheState state)
  {
    if (this.statusText == null) {
      this.statusText = ((TextView)findViewById(R.id.status_text));
    }
    if (this.statusText != null) {
      if ((state == CacheState.STOPPED) || (state == CacheState.READY)) {
        this.statusText.setText("");
      } else {
        this.statusText.setText(state.getLabel(this));
      }
    }
  }
  
  /**
   * Acts only when trackIndex is valid for the playlist. If bound, the service first gets this
   * playlist, is reset and has tracking switched on. The item's kind then decides what happens:
   * local files and assets play at once; remote, non-live items play from the cache if already
   * cached, stream when mode is STREAM, and otherwise are queued for download.
   */
  void playTrack(PlaybackMode mode)
  {
    if ((this.playlist != null) && (this.playlist.isValidIndex(this.trackIndex)))
    {
      if (this.audioService != null)
      {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.reset();
        this.audioService.setTracking(true);
      }
      AudioItem item = this.playlist.getItem(this.trackIndex);
      if (item != null) {
        if ((item.isLocalFile()) || (item.isAsset()))
        {
          // The play intent carries the track index, player type 2 and the start position in
          // milliseconds taken from the seek bar.
          Intent audioIntent = new Intent("com.mivorio.dev184849.app277480.audio.action.PLAY", null, this, AudioService.class);
          audioIntent.putExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", this.trackIndex);
          audioIntent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 2);
          int pos = getSeekPosition();
          audioIntent.putExtra("com.mivorio.dev184849.app277480.extra.SEEK_TO", pos);
          if (this.audioCache != null) {
            // The start position is also written to the cache under the item's URI, where
            // updateProgress and updateSeekBar read it back later.
            this.audioCache.putInt(item.getUri(), pos);
          }
          setStatus(CacheState.PLAYING);
          
          startAudioService(audioIntent);
        }
        else if ((!item.isLiveStream()) && (item.isRemote()))
        {
          if (this.audioCache == null)
          {
            // Remote items cannot be handled without the cache service, so the user only gets a
            // toast.
            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
          }
          else if (this.audioCache.isFileCached(item.getUri()))
          {
            Intent audioIntent = new Intent("com.mivorio.dev184849.app277480.audio.action.PLAY", null, this, AudioService.class);
            audioIntent.putExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", this.trackIndex);
            audioIntent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 2);
            int pos = getSeekPosition();
            audioIntent.putExtra("com.mivorio.dev184849.app277480.extra.SEEK_TO", pos);
            this.audioCache.putInt(item.getUri(), pos);
            // The status reads STREAMING only when the bound service is already streaming this
            // same URI; otherwise the cached copy is assumed and it reads PLAYING.
            if ((this.audioService != null) && 
              (isCurrentUri(this.audioService.getCurrentItem().getUri())) && 
              (this.audioService.isStreaming())) {
              setStatus(CacheState.STREAMING);
            } else {
              setStatus(CacheState.PLAYING);
            }
            startAudioService(audioIntent);
          }
          else if (mode == PlaybackMode.STREAM)
          {
            Intent audioIntent = new Intent("com.mivorio.dev184849.app277480.audio.action.PLAY", null, this, AudioService.class);
            audioIntent.putExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", this.trackIndex);
            audioIntent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 2);
            int pos = getSeekPosition();
            audioIntent.putExtra("com.mivorio.dev184849.app277480.extra.SEEK_TO", pos);
            // audioCache is known to be non-null here, because the null case was handled by the
            // first branch.
            this.audioCache.putInt(item.getUri(), pos);
            // The reverse of the cached case: the status reads PLAYING only when the service is
            // already playing this URI from a local copy.
            if ((this.audioService == null) || 
              (!isCurrentUri(this.audioService.getCurrentItem().getUri())) || 
              (!this.audioService.isPlayingLocal())) {
              setStatus(CacheState.STREAMING);
            } else {
              setStatus(CacheState.PLAYING);
            }
            startAudioService(audioIntent);
          }
          else if (canDownload(item.getUri()))
          {
            String uri = item.getUri();
            if ((uri != null) && (uri.length() > 0)) {
              // Downloads need external storage, so that is checked before anything is queued.
              if (!NetworkStatus.isExternalStorageAvailable())
              {
                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
              }
              else
              {
                int pos = getSeekPosition();
                // Stores the current position before downloading so that playback, once it starts,
                // can resume from it.
                this.audioCache.putInt(item.getUri(), pos);
                // These are the same arguments the "download and play" context item passes; its
                // fallback intent sets AUTOPLAY to true.
                boolean result = this.audioCache.downloadAudio(uri, 
                  false, true);
                if (!result) {
                  Toast.makeText(this, R.string.error_unable_to_start_download, 
                    Toast.LENGTH_LONG).show();
                }
              }
            }
          }
        }
      }
    }
  }
  
   /**
    * Swaps the play and pause buttons and points the whole button area
    * at the matching click listener.
    */
   void setPlayingState(boolean playing)
  {
    // Each view is looked up on first need. A failed lookup leaves the field null, so it is tried
    // again on the next call.
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.buttonsView == null) {
      this.buttonsView = findViewById(R.id.buttons);
    }
    if (this.buttonsView != null) {
      this.buttonsView.setOnClickListener(playing ? this.pauseClickListener : this.playClickListener);
    }
    if (this.playButton != null) {
      this.playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    }
    if (this.pauseButton != null) {
      this.pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }
  }
  
  /**
   * False whenever the cache is unbound. Otherwise true for any state except QUEUED, DOWNLOADING,
   * DOWNLOADED and PLAYING, so NONE and PAUSED both allow a download.
   */
  private boolean canDownload(String uri)
  {
    boolean result = false;
    if (this.audioCache != null)
    {
      CacheState state = this.audioCache.getState(uri);
      result = 
      
        (state != CacheState.QUEUED) && (state != CacheState.DOWNLOADING) && 
        (state != CacheState.DOWNLOADED) && (state != CacheState.PLAYING);
    }
    return result;
  }
  
  /**
   * True when the bound service holds a playlist the shown one considers the same, whatever track
   * it is on.
   */
  private boolean isPlayingThisPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && 
      (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
  }
  
  /**
   * False when the cache is unbound; otherwise true only for the QUEUED and DOWNLOADING states.
   */
  private boolean isQueuedOrDownloading(String uri)
  {
    boolean result = false;
    if (this.audioCache != null)
    {
      CacheState state = this.audioCache.getState(uri);
      result = 
        (state == CacheState.QUEUED) || (state == CacheState.DOWNLOADING);
    }
    return result;
  }
  
  /**
   * Narrows isPlayingThisPlaylist to the shown track: the service's track index must also equal
   * trackIndex.
   */
  private boolean isPlayingCurrent()
  {
    return (this.audioService != null) && (this.playlist != null) && 
      (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && 
      (this.audioService.getTrackIndex() == this.trackIndex);
  }
  
   /**
    * Null or empty input never matches, so the "" that getCurrentUri returns when nothing is shown
    * cannot count as current.
    */
   final boolean isCurrentUri(String uri)
  {
    return (uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUri()));
  }
  
   /**
    * Acts only when the service is on this playlist and on the shown track, the same test as
    * isPlayingCurrent. The cache is marked PAUSED before the PAUSE action reaches the service.
    */
   final void pause()
  {
    if ((this.audioService != null) && (this.playlist != null) && 
      ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.audioService.getTrackIndex() == this.trackIndex)))
    {
      if (this.audioCache != null) {
        this.audioCache.putState(getCurrentUri(), CacheState.PAUSED);
      }
      Intent pauseIntent = new Intent("com.mivorio.dev184849.app277480.audio.action.PAUSE", null, this, AudioService.class);
      startService(pauseIntent);
    }
  }
  
   /**
    * Sets free text on the status line, unlike setStatus which maps a CacheState to its label;
    * showTrack uses it for "buffering".
    */
   final void setStatusText(String text)
  {
    if (this.statusText == null) {
      this.statusText = ((TextView)findViewById(R.id.status_text));
    }
    if (this.statusText != null) {
      this.statusText.setText(text);
    }
  }
  
  /**
   * Returns the seek bar's progress in milliseconds, because the bar's maximum is set in
   * milliseconds; returns 0 when the seek bar view is missing.
   */
  private int getSeekPosition()
  {
    int seekPos = 0;
    if (getSeekBar() != null) {
      seekPos = this.seekBar.getProgress();
    }
    return seekPos;
  }
  
   /**
    * Does nothing while the cache is unbound, so the previous status text stays.
    */
   final void refreshStatus(String uri)
  {
    if (this.audioCache != null)
    {
      CacheState status = this.audioCache.getState(uri);
      setStatus(status);
    }
  }
  
   /**
    * Returns "" when there is no playlist or no item at trackIndex, so callers pass an empty URI
    * to the cache instead of null.
    */
   final String getCurrentUri()
  {
    return this.playlist != null && this.playlist.getItem(this.trackIndex) != null ? this.playlist.getItem(this.trackIndex).getUri() : "";
  }
  
   /**
    * Only a positive saved position moves the seek bar. A saved 0 leaves the earlier progress on
    * screen rather than resetting it.
    */
   final void updateProgress(String uri)
  {
    if (this.audioCache != null)
    {
      int pos = this.audioCache.getInt(uri);
      if ((pos > 0) && (getSeekBar() != null))
      {
        this.seekBar.setProgress(pos);
        setCurrentTime(TimeFormatter.formatMillis(pos));
      }
    }
  }
  
   /**
    * The "go to current track" item is visible only when the service is bound, a track is shown,
    * the service is on this playlist, and the playlist's current index differs from the shown
    * track. The menu is invalidated only when visibility flips.
    */
   final void updateGotoItem()
  {
    if (this.gotoCurrentItem != null)
    {
      boolean oldState = this.gotoCurrentItem.isVisible();
      boolean newState = 
        (this.audioService != null) && 
        (this.trackIndex != -1) && 
        (isPlayingThisPlaylist()) && (
        ((this.playlist != null) && (this.playlist.getCurrentIndex() != this.trackIndex)));
      if (oldState != newState)
      {
        this.gotoCurrentItem.setVisible(newState);
        invalidateOptionsMenu();
      }
    }
  }
  
  private void setTotalTime(String value)
  {
    if (this.totalTimeView == null) {
      this.totalTimeView = ((TextView)findViewById(R.id.time_total));
    }
    if (this.totalTimeView != null) {
      this.totalTimeView.setText(value);
    }
  }
  
   /**
    * Recomputes download, cancel and delete visibility like onPrepareOptionsMenu, but records
    * whether anything changed so invalidateOptionsMenu runs at most once. Cancel appears here only
    * for DOWNLOADING, while onPrepareOptionsMenu also shows it for QUEUED.
    */
   final void updateMenuItems()
  {
    boolean changed = false;
    if ((this.audioCache != null) && (this.playlist != null))
    {
      String uri = getCurrentUri();
      AudioItem item = this.playlist.getItem(this.trackIndex);
      
      // Download and cancel apply only to remote items whose file is not cached yet.
      boolean canDownload = 
        ((item != null) && (item.isRemote()) && 
        (!this.audioCache.isFileCached(uri)));
      if (this.downloadItem != null)
      {
        boolean oldState = this.downloadItem.isVisible();
        boolean canDownloadCurrent = 
          (canDownload) && (canDownload(uri));
        if (oldState != canDownloadCurrent)
        {
          changed = true;
          this.downloadItem.setVisible(canDownloadCurrent);
        }
      }
      if (this.cancelDownloadItem != null)
      {
        boolean oldState = this.cancelDownloadItem.isVisible();
        boolean newState = 
          (canDownload) && (this.audioCache != null) && 
          (this.audioCache.getState(uri) == CacheState.DOWNLOADING);
        if (oldState != newState)
        {
          changed = true;
          this.cancelDownloadItem.setVisible(newState);
        }
      }
      if (this.delete != null)
      {
        boolean oldState = this.delete.isVisible();
        // Delete is offered only for remote items that have a cached file.
        boolean newState = 
          (item != null) && (item.isRemote()) && 
          (this.audioCache.isFileCached(getCurrentUri()));
        if (oldState != newState)
        {
          changed = true;
          this.delete.setVisible(newState);
        }
      }
    }
    else
    {
      // Without the cache service or a playlist none of the three actions can work, so any visible
      // one is hidden.
      if ((this.downloadItem != null) && (this.downloadItem.isVisible()))
      {
        changed = true;
        this.downloadItem.setVisible(false);
      }
      if ((this.cancelDownloadItem != null) && 
        (this.cancelDownloadItem.isVisible()))
      {
        changed = true;
        this.cancelDownloadItem.setVisible(false);
      }
      if ((this.delete != null) && (this.delete.isVisible()))
      {
        changed = true;
        this.delete.setVisible(false);
      }
    }
    if (changed) {
      invalidateOptionsMenu();
    }
  }
  
   final void setCurrentTime(String value)
  {
    if (this.currentTimeView == null) {
      this.currentTimeView = ((TextView)findViewById(R.id.time_current));
    }
    if (this.currentTimeView != null) {
      this.currentTimeView.setText(value);
    }
  }
  
   /**
    * Zeros both the seek bar and the elapsed-time text; the total-time text is left alone.
    */
   final void resetProgress()
  {
    if (this.seekBar == null) {
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (this.seekBar != null) {
      this.seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }
  
   /**
    * Re-looks the seek bar up on every call and does nothing unless the playback service is bound.
    * If the service is prepared on the shown track, the bar takes the service's duration and
    * position. Otherwise it shows the position saved in the cache. It then installs a fresh change
    * listener and shows the pause button only when the service is playing this track.
    */
   final void updateSeekBar()
  {
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if ((this.seekBar != null) && (this.audioService != null))
    {
      // The shown track counts as current only when the playlists match and the service's track
      // index equals trackIndex.
      boolean correctTrack = 
        ((this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()))) && 
        (this.audioService.getTrackIndex() == this.trackIndex);
      AudioItem item;
      if (this.audioService.isPrepared() && (correctTrack))
      {
        this.seekBar.setMax(this.audioService.getDuration());
        int pos = this.audioService.getPosition();
        if (pos > 0)
        {
          this.seekBar.setProgress(pos);
          setCurrentTime(TimeFormatter.formatMillis(pos));
        }
        else
        {
          this.seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
        // pos is reused to hold the duration, which is shown formatted or as "0:00".
        pos = this.audioService.getDuration();
        if (pos > 0) {
          setTotalTime(TimeFormatter.formatMillis(pos));
        } else {
          setTotalTime("0:00");
        }
        if (this.audioService.isPlaying()) {
          // Progress polling starts only while playing, posted on the seek bar one second ahead.
          this.seekBar.postDelayed(this.progressRunnable, 1000L);
        }
      }
      else
      {
        // The service is not on this track or not prepared, so the bar falls back to the position
        // saved in the cache.
        item = null;
        if (this.playlist != null) {
          item = this.playlist.getItem(this.trackIndex);
        }
        if ((this.audioCache != null) && (item != null))
        {
          int pos = this.audioCache.getInt(item.getUri());
          if (pos > 0)
          {
            this.seekBar.setProgress(pos);
            setCurrentTime(TimeFormatter.formatMillis(pos));
          }
          else
          {
            this.seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        else
        {
          // With no cache or no item, the bar is zeroed but the elapsed-time text keeps whatever
          // it showed before.
          this.seekBar.setProgress(0);
        }
      }
      // A new listener is created on each call and replaces the previous one.
      this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));
      setPlayingState((this.audioService.isPlaying()) && (correctTrack));
    }
  }
  
   /**
    * Starting blinkTimer pulses EpisodeBlinkRunnable while paused.
    */
   final void startBlink()
  {
    if (this.blinkTimer != null) {
      this.blinkTimer.start();
    }
  }
  
   /**
    * The timer is stopped only when the time view has already been looked up; after stopping, the
    * elapsed time is made visible again.
    */
   final void stopBlink()
  {
    if ((this.blinkTimer != null) && (this.currentTimeView != null))
    {
      this.blinkTimer.stop();
      this.currentTimeView.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  public void onBackPressed()
  {
    // The tracker is told before finish() closes the screen.
    LifecycleTracker.onActivityBackPressed(this);
    finish();
  }
  
  /**
   * The ids match those added in onCreateContextMenu: 11 download and play, 12 download, 13 cancel
   * download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete. With the cache unbound,
   * download and delete fall back to intents for AudioCacheService, while cancel does nothing.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean retval = true;
    switch (item.getItemId())
    {
    case 11: 
      if (this.audioCache != null)
      {
        this.audioCache.downloadAudio(getCurrentUri(), false, true);
      }
      else
      {
        Intent downloadIntent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
        downloadIntent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", getCurrentUri());
        downloadIntent.putExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", true);
        startService(downloadIntent);
      }
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast5753");
      break;
    case 14: 
      playTrack(PlaybackMode.STREAM);
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast5753");
      
      break;
    case 15: 
      // Uses the preferred mode, so with a non-STREAM preference an uncached remote item is
      // downloaded by playTrack instead of played.
      playTrack(this.playbackMode);
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast5753");
      
      break;
    case 12: 
      if (this.audioCache != null)
      {
        this.audioCache.downloadAudio(getCurrentUri(), false, false);
      }
      else
      {
        Intent downloadIntent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
        downloadIntent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", getCurrentUri());
        downloadIntent.putExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", false);
        startService(downloadIntent);
      }
      break;
    case 13: 
      if (this.audioCache != null) {
        this.audioCache.cancelDownload(getCurrentUri());
      }
      break;
    // Seeks the service to 0 and zeroes the saved position of the playlist's current item, which
    // can differ from the shown track. The displayed progress resets only when the shown track is
    // the one playing.
    case 18: 
      if (isPlayingThisPlaylist())
      {
        this.audioService.seekTo(0);
        if ((this.audioCache != null) && (this.playlist != null))
        {
          AudioItem current = this.playlist.getCurrentItem();
          if (current != null) {
            this.audioCache.putInt(current.getUri(), 0);
          }
        }
        if ((getSeekBar() != null) && (isPlayingCurrent()))
        {
          this.seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      }
      break;
    case 16: 
      if (isPlayingCurrent()) {
        pause();
      }
      break;
    case 17: 
      if (isPlayingThisPlaylist())
      {
        Intent stopIntent = new Intent("com.mivorio.dev184849.app277480.audio.action.STOP", null, this, AudioService.class);
        startService(stopIntent);
      }
      break;
    case 19: 
      if (this.audioCache != null)
      {
        this.audioCache.deleteItem(getCurrentUri());
      }
      else
      {
        Intent deleteIntent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.DELETE", null, this, AudioCacheService.class);
        deleteIntent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", getCurrentUri());
        startService(deleteIntent);
      }
      break;
    default: 
      retval = super.onContextItemSelected(item);
    }
    return retval;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // The play button, pause button and button area are all registered below for the same context
    // menu, so a long press on any of them opens it.
    setContentView(R.layout.podcast_episode_podcast5753);
    Analytics.init(this);
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null)
    {
      this.playButton.setOnClickListener(this.playClickListener);
      registerForContextMenu(this.playButton);
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null)
    {
      this.pauseButton.setOnClickListener(this.pauseClickListener);
      registerForContextMenu(this.pauseButton);
    }
    if (this.buttonsView == null) {
      this.buttonsView = findViewById(R.id.buttons);
    }
    if (this.buttonsView != null) {
      registerForContextMenu(this.buttonsView);
    }
    if (this.sectionIndex == -1) {
      // The section is found by this fixed key; a negative result makes the title fall back to the
      // app name.
      this.sectionIndex = AppHelper.findSectionIndex(this, "com.mivorio.dev184849.app277480.Podcast5753");
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      AppHelper.setDisplayHomeAsUp(actionBar, true);
      if (this.sectionIndex >= 0) {
        AppHelper.setTitle(actionBar, AppHelper.getSectionTitle(this, this.sectionIndex));
      } else {
        AppHelper.setTitle(actionBar, getString(R.string.app_name));
      }
    }
    View v = findViewById(R.id.background_frosting);
    if (v != null) {
      v.setBackgroundColor(2134061875);
    }
    // A restored trackIndex comes from the "Track" key; Bundle.getInt returns 0 when the key is
    // missing.
    if (savedInstanceState != null)
    {
      this.trackIndex = savedInstanceState.getInt("Track");
      if ((this.playlist != null) && (this.trackIndex != -1)) {
        showTrack(this.trackIndex);
      }
    }
    if ((this.playlist != null) && (this.trackIndex == -1))
    {
      Intent intent = getIntent();
      if (intent != null)
      {
        int index = intent.getIntExtra("TRACK_INDEX", -1);
        this.playlist = 
         ((Playlist)intent.getParcelableExtra("PLAYLIST"));
        
        showTrack(index);
      }
    }
    // Runs after the views and title are set up.
    LifecycleTracker.onActivityCreated(this);
    // The volume keys adjust the music stream, so playback volume, on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }
  
  /**
   * Builds the long-press menu from the current state. Remote, uncached items get download,
   * cancel, stream, pause and stop entries as their state allows. Any other item gets play, pause
   * and stop when the service is bound, or just play when it is not. Rewind and delete are then
   * added when they apply.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    if (menu != null)
    {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
      if ((this.audioCache != null) && (this.playlist != null))
      {
        AudioItem item = this.playlist.getItem(this.trackIndex);
        if ((item != null) && (item.isRemote()) && 
          (!this.audioCache.isFileCached(getCurrentUri())))
        {
          if (canDownload(getCurrentUri()))
          {
            addMenuItem(menu, 11, 
              R.string.audio_context_menu_download_and_play);
            addMenuItem(menu, 12, 
              R.string.audio_context_menu_download);
          }
          if (isQueuedOrDownloading(getCurrentUri())) {
            addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
          }
          String uri = getCurrentUri();
          boolean canStream = false;
          if (this.audioCache != null)
          {
            CacheState state = this.audioCache.getState(uri);
            // Stream is offered only when the URI is not already streaming, downloading,
            // downloaded, playing or paused.
            canStream = 
              (state != CacheState.STREAMING) && (state != CacheState.DOWNLOADING) && 
              (state != CacheState.DOWNLOADED) && (state != CacheState.PLAYING) && 
              (state != CacheState.PAUSED);
          }
          if (canStream) {
            addMenuItem(menu, 14, R.string.audio_context_menu_stream);
          }
          if ((isPlayingCurrent()) && (this.audioService.isPlaying())) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }
          if ((isPlayingCurrent()) && ((this.audioService.isPlaying()) || 
            (this.audioService.isPaused()))) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        }
        else if (this.audioService != null)
        {
          if ((!isPlayingCurrent()) || (!this.audioService.isPlaying())) {
            addMenuItem(menu, 15, R.string.audio_context_menu_play);
          }
          if ((isPlayingCurrent()) && (this.audioService.isPlaying())) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }
          if ((isPlayingCurrent()) && ((this.audioService.isPlaying()) || 
            (this.audioService.isPaused()))) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        }
        else if ((!isPlayingCurrent()) || (!this.audioService.isPlaying()))
        {
          addMenuItem(menu, 15, R.string.audio_context_menu_play);
        }
        // Reads the seekBar field directly, so rewind is not offered while that field is unset,
        // for example right after onStop cleared it.
        if ((this.seekBar != null) && (this.seekBar.getProgress() > 0)) {
          addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }
        if (this.audioCache.isFileCached(getCurrentUri())) {
          addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
      }
    }
  }
  
  /**
   * Only id 0 is built here, by DialogFactory; onPrepareDialog hands the same id to
   * DialogFactory.prepareDialog.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dlg = null;
    switch (id)
    {
    case 0: 
      dlg = DialogFactory.createDialog(this);
      break;
    default: 
      dlg = super.onCreateDialog(id);
    }
    return dlg;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    
    // These references are kept so that updateGotoItem, updateMenuItems and onPrepareOptionsMenu
    // can toggle the items later.
    this.gotoCurrentItem = menu.findItem(R.id.goto_current_track);
    
    this.downloadItem = menu.findItem(R.id.download);
    this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
    this.delete = menu.findItem(R.id.delete);
    if (shareEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider actionProvider = 
          (ShareActionProvider)
          shareItem.getActionProvider();
        
        // The provider keeps its share-target history in this file name.
        actionProvider.setShareHistoryFileName("share_history.xml");
      
        String sharedText = "";
        String default_text = getTitle().toString();
        if (this.playlist != null)
        {
          AudioItem current = this.playlist.getItem(this.trackIndex);
          if (current != null)
          {
            // The text is the title, then any of artist, album and date in parentheses separated
            // by commas, then a space and the URI. Title "T" with artist "A", album "B" and no
            // date gives "T (A, B) " followed by the URI.
            sharedText = current.getTitle();
            String artist = current.getArtist();
            String album = current.getAlbum();
            String date = current.getDate();
            boolean haveArtist = (artist != null) && (artist.length() > 0);
            boolean haveAlbum = (album != null) && (album.length() > 0);
            boolean haveDate = (date != null) && (date.length() > 0);
            if ((haveArtist) || (haveAlbum) || (haveDate)) {
              sharedText = sharedText + " (";
            }
            if (haveArtist)
            {
              sharedText = sharedText + artist;
              if (haveAlbum) {
                sharedText = sharedText + ", " + album;
              }
              if (haveDate)
              {
                Date d = DateParser.parse(date);
                // A date that does not parse is left out of the text.
                if (d != null) {
                  sharedText = sharedText + ", " + 
                    android.text.format.DateUtils.formatDateTime(this, 
                    d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                }
              }
            }
            else if (haveAlbum)
            {
              sharedText = sharedText + album;
              if (haveDate)
              {
                Date d = DateParser.parse(date);
                if (d != null) {
                  sharedText = sharedText + ", " + 
                    android.text.format.DateUtils.formatDateTime(this, 
                    d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                }
              }
            }
            else if (haveDate)
            {
              Date d = DateParser.parse(date);
              if (d != null) {
                sharedText = sharedText + 
                  android.text.format.DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
              }
            }
            if ((haveArtist) || (haveAlbum) || (haveDate)) {
              sharedText = sharedText + ")";
            }
            sharedText = sharedText + " ";
            sharedText = sharedText + current.getUri();
          }
        }
        else
        {
          // Without a playlist, the activity title is shared instead.
          sharedText = default_text;
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        // The composed text is wrapped in the listening_to string before it is shared.
        shareIntent.putExtra("android.intent.extra.TEXT", 
          getString(R.string.listening_to, new Object[] { sharedText }));
        

        actionProvider.setShareIntent(shareIntent);
      }
    }
    else
    {
      // The share item is removed from the menu rather than hidden.
      menu.removeItem(R.id.share);
    }
    // Adds the app-wide entries that handleCommonMenuItem deals with in onOptionsItemSelected.
    AppHelper.inflateCommonMenu(inflater, menu);
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  protected void onDestroy()
  {
    // The tracker is told before the superclass tears the activity down.
    LifecycleTracker.onActivityDestroyed(this);
    super.onDestroy();
    if (this.backgroundImage != null)
    {
      // Both image drawables are dropped and the view reference is cleared when the activity is
      // destroyed.
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }
  
  @Override
  protected void onNewIntent(Intent intent)
  {
    if (intent != null)
    {
      // Replacing the stored intent makes later getIntent() calls, such as the one in onStart, see
      // the new extras.
      setIntent(intent);
      
      Playlist newPlaylist = (Playlist)intent.getParcelableExtra("PLAYLIST");
      if (newPlaylist != null) {
        this.playlist = newPlaylist;
      }
      int index = intent.getIntExtra("TRACK_INDEX", -1);
      // An intent without a valid TRACK_INDEX keeps the current track on screen.
      if (index != -1) {
        showTrack(index);
      }
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean retval = true;
    switch (item.getItemId())
    {
    // The options-menu download never autoplays, matching context item 12.
    case R.id.download: 
      if (this.audioCache != null)
      {
        this.audioCache.downloadAudio(getCurrentUri(), false, false);
      }
      else
      {
        Intent downloadIntent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
        downloadIntent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", getCurrentUri());
        downloadIntent.putExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", false);
        startService(downloadIntent);
      }
      break;
    // Same steps as context item 18: the service seeks to 0, the playlist's current item has its
    // saved position zeroed, and the UI resets only if the shown track is the one playing.
    case R.id.rewind: 
      if (isPlayingThisPlaylist())
      {
        this.audioService.seekTo(0);
        if ((this.audioCache != null) && (this.playlist != null))
        {
          AudioItem current = this.playlist.getCurrentItem();
          if (current != null) {
            this.audioCache.putInt(current.getUri(), 0);
          }
        }
        if ((getSeekBar() != null) && (isPlayingCurrent()))
        {
          this.seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      }
      break;
    case R.id.stop: 
      if (isPlayingThisPlaylist())
      {
        Intent stopIntent = new Intent("com.mivorio.dev184849.app277480.audio.action.STOP", null, this, AudioService.class);
        startService(stopIntent);
      }
      break;
    case R.id.cancel_download: 
      if (this.audioCache != null) {
        this.audioCache.cancelDownload(getCurrentUri());
      }
      break;
    case R.id.delete: 
      if (this.audioCache != null)
      {
        this.audioCache.deleteItem(getCurrentUri());
      }
      else
      {
        Intent deleteIntent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.DELETE", null, this, AudioCacheService.class);
        deleteIntent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", getCurrentUri());
        startService(deleteIntent);
      }
      break;
    // Jumps to the playlist's current index, or shows a toast when it is -1 or there is no
    // playlist.
    case R.id.goto_current_track: 
      if (this.playlist != null)
      {
        int track = this.playlist.getCurrentIndex();
        if (track != -1) {
          showTrack(track);
        } else {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      break;
    case R.id.preferences: 
      Intent settingsActivity = 
        new Intent(this, PodcastPreferences.class);
      startActivity(settingsActivity);
      break;
    default: 
      // App-wide items are tried first; the result is false only when neither that handler nor the
      // superclass takes the item.
      if (AppHelper.handleCommonMenuItem(this, item)) {
        break;
      }
      if (!super.onOptionsItemSelected(item)) {
        retval = false;
      }
      break;
    }
    return retval;
  }
  
  @Override
  protected void onPause()
  {
    // The tracker is told before the superclass pauses.
    LifecycleTracker.beforePause();
    LifecycleTracker.onActivityPaused(this);
    super.onPause();
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 0) {
      DialogFactory.prepareDialog(dialog);
    }
  }
  
  /**
   * Recomputes every toggled item each time the menu is prepared, so visibility follows state
   * changes that happened while the menu was closed.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    if (this.gotoCurrentItem != null)
    {
      if ((this.playlist != null) && (this.audioService != null))
      {
        boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        int track = this.playlist.getCurrentIndex();
        // Visible when the service is on this playlist, the playlist has a current track, and that
        // track is not the one shown.
        this.gotoCurrentItem.setVisible((samePlaylist) && (track != -1) && (track != this.trackIndex));
      }
      else
      {
        this.gotoCurrentItem.setVisible(false);
      }
    }
    if ((this.audioCache != null) && (this.playlist != null))
    {
      String uri = getCurrentUri();
      AudioItem item = this.playlist.getItem(this.trackIndex);
      
      boolean canDownload = 
        ((item != null) && (item.isRemote()) && 
        (!this.audioCache.isFileCached(uri)));
      if (this.downloadItem != null) {
        this.downloadItem.setVisible(
          (canDownload) && (canDownload(uri)));
      }
      if (this.cancelDownloadItem != null) {
        // Cancel is shown for QUEUED as well as DOWNLOADING.
        this.cancelDownloadItem.setVisible((canDownload) && 
          (isQueuedOrDownloading(uri)));
      }
      if (this.delete != null) {
        this.delete.setVisible((item != null) && (item.isRemote()) && 
          (this.audioCache.isFileCached(getCurrentUri())));
      }
    }
    else
    {
      if (this.downloadItem != null) {
        this.downloadItem.setVisible(false);
      }
      if (this.cancelDownloadItem != null) {
        this.cancelDownloadItem.setVisible(false);
      }
      if (this.delete != null) {
        this.delete.setVisible(false);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    LifecycleTracker.onActivityResumed(this);
  }
  
  @Override
  public Object onRetainNonConfigurationInstance()
  {
    return super.onRetainNonConfigurationInstance();
  }
  
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    // Read back in onCreate so a recreated activity shows the same track.
    savedInstanceState.putInt("Track", this.trackIndex);
  }
  
  /**
   * Runs on every start. It takes the playlist from the intent if none is held, then shows the
   * restored track or else the intent's index. It reads the playback preference, starts binding
   * both services unless bound or binding, registers each receiver once, and syncs the seek bar.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    LifecycleTracker.onActivityStarted(this);
    if (this.playlist == null)
    {
      this.playlist = ((Playlist)getIntent()
        .getParcelableExtra("PLAYLIST"));
    }
    if (this.playlist != null) {
      if (this.trackIndex != -1)
      {
        showTrack(this.trackIndex);
      }
      else
      {
        Intent intent = getIntent();
        if (intent != null)
        {
          int index = intent.getIntExtra("TRACK_INDEX", -1);
          if (index != -1) {
            showTrack(index);
          }
        }
      }
    }
    this.playbackMode = PodcastPreferences.getPlaybackMode(this);
    
    // BIND_AUTO_CREATE: the bind creates the service if it is not running.
    if ((!this.audioServiceBound) && (!this.audioServiceBinding))
    {
      this.audioServiceBinding = true;
      // A START action with player type 2 is used for the bind, unlike the PLAY intents sent by
      // playTrack.
      Intent audioIntent = new Intent("com.mivorio.dev184849.app277480.audio.action.START", null, this, AudioService.class);
      audioIntent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 
        2);
      bindService(audioIntent, this.audioConnection, BIND_AUTO_CREATE);
    }
    if ((!this.audioCacheBound) && (!this.audioCacheBinding))
    {
      this.audioCacheBinding = true;
      Intent audioIntent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.START", null, this, AudioCacheService.class);
      bindService(audioIntent, this.cacheConnection, BIND_AUTO_CREATE);
    }
    // Each receiver is registered only while its field is null. onStop unregisters it and clears
    // the field, so each start/stop cycle registers it exactly once.
    if (this.audioServiceReceiver == null)
    {
      // Receives playback state, now-playing text, position, track and error broadcasts from the
      // audio service.
      IntentFilter filter = new IntentFilter(
        "com.mivorio.dev184849.app277480.broadcast.STATE_CHANGED");
      
      filter.addAction(
        "com.mivorio.dev184849.app277480.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction(
        "com.mivorio.dev184849.app277480.broadcast.POSITION_CHANGED");
      filter.addAction(
        "com.mivorio.dev184849.app277480.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev184849.app277480.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Podcast5753EpisodeAudioServiceReceiver(this);
      if (this.audioServiceReceiver != null) {
        registerReceiver(this.audioServiceReceiver, filter);
      }
    }
    if (this.fileDownloaderReceiver == null)
    {
      // Receives download finished, progress, cancelled and error broadcasts from the file
      // downloader.
      IntentFilter filter = new IntentFilter(
        "com.mivorio.dev184849.app277480.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction(
        "com.mivorio.dev184849.app277480.FileDownloader.broadcast.PROGRESS");
      filter.addAction(
        "com.mivorio.dev184849.app277480.FileDownloader.broadcast.CANCELLED");
      filter.addAction(
        "com.mivorio.dev184849.app277480.FileDownloader.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.fileDownloaderReceiver = new Podcast5753EpisodeFileDownloaderReceiver(this);
      if (this.fileDownloaderReceiver != null) {
        registerReceiver(this.fileDownloaderReceiver, filter);
      }
    }
    if (this.cacheServiceReceiver == null)
    {
      // Receives downloaded, status change, already-cached, deleted, cancelled and error
      // broadcasts from the cache service.
      IntentFilter filter = new IntentFilter(
        "com.mivorio.dev184849.app277480.AudioCache.broadcast.DOWNLOADED");
      filter.addAction(
        "com.mivorio.dev184849.app277480.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction(
        "com.mivorio.dev184849.app277480.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction(
        "com.mivorio.dev184849.app277480.AudioCache.broadcast.DELETED");
      filter.addAction(
        "com.mivorio.dev184849.app277480.AudioCache.broadcast.CANCELLED");
      filter.addAction(
        "com.mivorio.dev184849.app277480.AudioCache.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.cacheServiceReceiver = new Podcast5753EpisodeAudioCacheServiceReceiver(this);
      if (this.cacheServiceReceiver != null) {
        registerReceiver(this.cacheServiceReceiver, filter);
      }
    }
    // bindService connects asynchronously, so on a fresh start audioService is usually still null
    // and this call returns without doing anything.
    updateSeekBar();
    
    Analytics.trackActivity(this, "Podcast Episode");
  }
  
  /**
   * Saves the cache to "Podcast5753_cache.dat", through the bound service or a SAVE_CACHE intent,
   * before unbinding. Both services are unbound and their bound and binding flags reset so the
   * next onStart binds again. All receivers are unregistered, and the cached status and seek bar
   * views are dropped so they are looked up afresh.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if (this.audioCache != null) {
      this.audioCache.saveCache("Podcast5753_cache.dat");
    } else {
      Intent saveIntent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
      saveIntent.putExtra("com.mivorio.dev184849.app277480.extra.FILENAME", "Podcast5753_cache.dat");
      startService(saveIntent);
    }
    if (this.audioServiceBound)
    {
      unbindService(this.audioConnection);
      this.audioServiceBound = false;
      this.audioServiceBinding = false;
      // Cleared so later null checks treat the playback service as unavailable.
      this.audioService = null;
    }
    if (this.audioCacheBound)
    {
      unbindService(this.cacheConnection);
      this.audioCacheBound = false;
      this.audioCacheBinding = false;
      this.audioCache = null;
    }
    if (this.audioServiceReceiver != null)
    {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.fileDownloaderReceiver != null)
    {
      unregisterReceiver(this.fileDownloaderReceiver);
      this.fileDownloaderReceiver = null;
    }
    if (this.cacheServiceReceiver != null)
    {
      unregisterReceiver(this.cacheServiceReceiver);
      this.cacheServiceReceiver = null;
    }
    // Both views are looked up again by their lazy getters on the next use.
    this.statusText = null;
    this.seekBar = null;
    LifecycleTracker.afterStop();
    Analytics.activityStopped(this);
  }
}
