/*
 * Shows one episode of a playlist and lets the user play, pause, stop, rewind, download, cancel or
 * delete it. The playlist and track come from the PLAYLIST and TRACK_INDEX intent extras or from
 * the saved "Track" index, and showTrack draws the chosen track into the text views, seek bar and
 * status line. onStart binds AudioService and AudioCacheService and registers three broadcast
 * receivers. onStop saves the cache, unbinds both services and nulls their fields, so each action
 * checks for a bound service and otherwise sends an intent through startService. The options menu
 * and the long-press context menu show their entries from the cache state of the current track's
 * URI and from whether the bound player holds this playlist and track.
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

/**
 * SherlockActivity supplies the action bar and menu types imported from ActionBarSherlock, which
 * is why the options-menu callbacks take com.actionbarsherlock MenuItem while the context-menu
 * callback takes android.view.MenuItem.
 */
public class Podcast5754_Episode extends SherlockActivity {
    /**
     * Read from the "PLAYLIST" parcelable extra in onStart, onNewIntent or onCreate; stays null
     * when the intent carries none, and almost every method checks for null before using it.
     */
    Playlist playlist;
    /**
     * podcastId stays -1 until onCreate finds the section index; trackIndex is -1 while no track
     * is shown, is set only by showTrack when the playlist has an item there, and is saved under
     * "Track".
     */
    int podcastId = -1, trackIndex = -1;
    /**
     * These four option items are cached by onCreateOptionsMenu and are null until the menu is
     * first built, which is why every visibility update checks them for null.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    ProgressBar downloadProgress;
    SeekBar seekBar;
    /**
     * serviceBound and cacheBound mean a connection is live; the matching binding flags are set
     * just before bindService so that onStart does not request a second bind while one is pending.
     * onStop clears both pairs.
     */
    boolean hasPendingTrack, serviceBound;
    boolean cacheBound;
    boolean blinkVisible;
    private boolean serviceBinding, cacheBinding;
    /**
     * While false, onCreateOptionsMenu removes the share item instead of building the share text.
     */
    private boolean shareEnabled = false;
    /**
     * Starts as STREAM and is replaced from PodcastPreferences on each onStart; it picks the path
     * in startPlayback for remote tracks that are not cached, and context item 15 passes it
     * through.
     */
    PlaybackMode playbackMode = PlaybackMode.STREAM;
    TextView currentTimeText;
    private TextView totalTimeText, statusText;
    /**
     * A no-argument Handler attaches to the looper of the thread that builds the activity, which
     * here is the main thread.
     */
    final Handler uiHandler = new Handler();
    /**
     * Both service references are null whenever the matching connection is not bound; onStop nulls
     * them, so code that reads them must tolerate null.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    private Podcast5754EpisodeAudioServiceReceiver audioServiceReceiver;
    private Podcast5754EpisodeFileDownloaderReceiver fileDownloaderReceiver;
    private Podcast5754EpisodeAudioCacheServiceReceiver cacheServiceReceiver;

    private View buttonsView;
    private ImageButton pauseButton, playButton;
    private ImageView backgroundFrosting;

    /**
     * The same two listener instances serve the play and pause buttons and the buttons container;
     * updatePlayPauseButtons swaps which one the container uses.
     */
    private PlayClickListener playClickListener = new PlayClickListener(this, (byte) 0);
    private PauseClickListener pauseClickListener = new PauseClickListener(this, (byte) 0);
    /**
     * The same connection objects must be passed to unbindService in onStop, so they are created
     * once per activity and never replaced.
     */
    private ServiceConnection mServiceConnection = new EpisodeServiceConnection(this);
    private ServiceConnection mCacheConnection = new EpisodeCacheConnection(this);

    /**
     * Started when the player reports Paused and stopped on other states, so the blink task runs
     * only while the shown track is paused.
     */
    private PulseTimer pulseTimer = new PulseTimer(new EpisodeButtonBlinkTask(this));

    @Override
    public void onBackPressed() {
        // The tracker is told first, then the activity finishes itself instead of calling
        // super.onBackPressed.
        LifecycleTracker.onActivityBackPressed(this);
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case 15:
                startPlayback(playbackMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast5754");
                break;
            case 14:
                // Forces STREAM whatever the preference says, so an uncached remote track plays
                // without being downloaded first.
                startPlayback(PlaybackMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast5754");
                break;
            case 11:
                // With the cache service bound the download starts directly; otherwise the
                // DOWNLOAD intent carries the URI and the autoplay flag so that the started
                // service can do the same work. Item 11 passes autoplay true and item 12 passes
                // false.
                if (audioCacheService != null) {
                    audioCacheService.downloadAudio(getCurrentFileUri(), false, true);
                } else {
                    Intent intent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", true);
                    startService(intent);
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast5754");
                break;
            case 12:
                if (audioCacheService != null) {
                    audioCacheService.downloadAudio(getCurrentFileUri(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case 13:
                // Cancelling has no intent fallback, so it does nothing while the cache service is
                // unbound.
                if (audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentFileUri());
                break;
            case 16:
                // Pausing applies only when the player holds this playlist and this exact track,
                // so pausing from another episode's screen cannot pause a different track.
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                break;
            case 17:
                // isPlaylistPlaying only checks that the player holds this playlist, so stop is
                // sent whether the player is playing or paused and whichever track of the playlist
                // it is on.
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev184849.app277480.audio.action.STOP", null, this, AudioService.class);
                    startService(intent);
                }
                break;
            case 18:
                if (isPlaylistPlaying()) {
                    // Rewind seeks the player to 0 and stores 0 as the saved position of the
                    // playlist's current item, which may differ from the track shown. The seek bar
                    // is reset only when the shown track is the active one, so another track's bar
                    // keeps its position.
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        if (playlist != null) {
                            AudioItem track = playlist.getCurrentItem();
                            if (track != null) {
                                audioCacheService.putInt(track.getUri(), 0);
                            }
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackActive()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                break;
            case 19:
                if (audioCacheService != null) {
                    audioCacheService.deleteItem(getCurrentFileUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", getCurrentFileUri());
                    startService(intent);
                }
                break;
            default:
                // Ids outside 11 to 19 fall through to the framework, whose result becomes the
                // return value.
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast5754);

        Analytics.init(this);

        // Each view is looked up once and kept; the play button, the pause button and the buttons
        // container are all registered for the context menu, so a long press on any of them opens
        // the same menu.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // The podcast index is looked up from the list screen's class name only on first creation.
        if (podcastId == -1) {
            // The section index is found from the list screen's class name; a negative result
            // makes the title fall back to the app name below.
            podcastId = AppHelper.findSectionIndex(this, "com.mivorio.dev184849.app277480.Podcast5754");
        }
        // set the action bar title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            AppHelper.setDisplayHomeAsUp(actionBar, true);
            if (podcastId >= 0) {
                AppHelper.setTitle(actionBar, AppHelper.getSectionTitle(this, podcastId));
            } else {
                AppHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        View view = findViewById(R.id.background_frosting);
        int color = 0x7f333333;
        if (view != null) {
            view.setBackgroundColor(color);
        }

        // restore track index


        if (savedInstanceState != null) {
            // The restored index is shown only if a playlist already exists; otherwise it is kept
            // in trackIndex and onStart shows it after reading the playlist from the intent.
            trackIndex = savedInstanceState.getInt("Track"); // -1 if no track
            if (playlist != null) {
                // if playlist is null, no need to start executing this
                if (trackIndex != -1) {
                    showTrack(trackIndex);
                }
            }
        }

        // The local trackIndex shadows the field; showTrack sets the field only if the playlist
        // has an item at that index, so a missing extra of -1 leaves the field unchanged.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = intent.getParcelableExtra("PLAYLIST");
                showTrack(trackIndex);

            }
        }

        LifecycleTracker.onActivityCreated(this);
        // Volume keys adjust the music stream while this screen has focus, not the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is rebuilt on every long press from the current cache and player state. Without
        // a bound cache service or a playlist only the header title is set.
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCacheService != null && playlist != null) {
                AudioItem track = playlist.getItem(trackIndex);
                // A remote track that is not cached gets the download, cancel and stream choices.
                // Example: cache state QUEUED gives isDownloadable false, isQueuedOrDownloading
                // true and isStreamable true, so the menu shows Cancel download and Stream.
                if (track != null && track.isRemote() && !audioCacheService.isFileCached(getCurrentFileUri())) {
                    if (isDownloadable(getCurrentFileUri())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentFileUri())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    if (isStreamable(getCurrentFileUri()))
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    // Pause appears only while the player is playing this exact track; stop
                    // appears while it is playing or paused on it.
                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (audioService != null) {
                    if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                if (seekBar != null) {
                    // Rewind is offered only when the seek bar shows a position past 0.
                    if (seekBar.getProgress() > 0) {
                        addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                    }
                }
                // Delete is offered for any cached file, whichever branch above ran.
                if (audioCacheService.isFileCached(getCurrentFileUri())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                // Dialog id 0 is built and later refreshed by DialogFactory; other ids go to the
                // framework.
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // The items are cached here so that updateGotoMenuItem and refreshOptionsMenu can change
        // their visibility later without a menu reference.
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            // Get the menu item.
            MenuItem myActionMenuItem = menu.findItem(R.id.share);
            if (myActionMenuItem != null) {
                // Get the provider and hold onto it to set/change the share intent.
                ShareActionProvider mShareActionProvider = (ShareActionProvider) myActionMenuItem.getActionProvider();

                // The share text is built as title, an optional parenthesised list, a space and
                // the track URI. Example: with album and artist present and no date, it becomes
                // "Title (Album, Artist) " followed by the URI; with only an artist it becomes
                // "Title (Artist) " followed by the URI.
                mShareActionProvider.setShareHistoryFileName("share_history.xml");
                String shareText = "";
                String activityTitle = getTitle().toString();

                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        String title = track.getTitle();
                        String album = track.getAlbum();
                        String artist = track.getArtist();
                        String year = track.getDate();
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasYear = year != null && year.length() > 0;
                        if (hasAlbum || hasArtist || hasYear) {
                            title += " (";
                            if (hasAlbum) {
                                title += album;

                                if (hasArtist) {
                                    title += ", " + artist;
                                }

                                if (hasYear) {
                                    // A date that DateParser cannot parse is dropped, so the
                                    // parentheses may hold only album and artist.
                                    Date date = DateParser.parse(year);
                                    if (date != null) {
                                        title += ", " + DateUtils.formatDateTime(this,
                                                date.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL |
                                                        DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else {
                                if (hasArtist) {
                                    title += artist;

                                    if (hasYear) {
                                        Date date = DateParser.parse(year);
                                        if (date != null) {
                                            title += ", " + DateUtils.formatDateTime(this,
                                                    date.getTime(),
                                                    DateUtils.FORMAT_ABBREV_ALL |
                                                            DateUtils.FORMAT_SHOW_DATE);
                                        }
                                    }
                                }
                            }
                            // When the date is the only field, no leading comma is added; if it
                            // then fails to parse, the text still gets an empty pair of
                            // parentheses.
                            if (hasYear && !hasAlbum && !hasArtist) {
                                Date date = DateParser.parse(year);
                                if (date != null) {
                                    title += DateUtils.formatDateTime(this,
                                            date.getTime(),
                                            DateUtils.FORMAT_ABBREV_ALL |
                                                    DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            title += ")";
                        }
                        title += " ";
                        title += track.getUri();
                        shareText = title;
                    }
                } else {
                    // Without a playlist the activity title is shared; with a playlist but no item
                    // at trackIndex, shareText stays empty.
                    shareText = activityTitle;
                }

                // Create the share Intent.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The final text comes from the listening_to format string with the assembled text
                // as its argument.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                // Set the share Intent.
                mShareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The common menu entries are added after the episode menu, so they follow it in order.
        AppHelper.inflateCommonMenu(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onActivityDestroyed(this);
        super.onDestroy();
        // The image and background are cleared so that the view holds no drawable references after
        // the activity is destroyed.
        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent replaces the stored one so that later getIntent calls in onStart read the
        // new extras; a missing playlist extra keeps the old playlist.
        if (intent != null) {
            setIntent(intent);
            // get the playlist
            Playlist newPlaylist = intent.getParcelableExtra("PLAYLIST");
            if (newPlaylist != null) {
                this.playlist = newPlaylist;
            }

            int newTrack = intent.getIntExtra("TRACK_INDEX", -1);
            // -1 means no index was given, and the screen keeps showing its current track.
            if (newTrack != -1) {
                showTrack(newTrack);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.preferences:
                Intent intent = new Intent(Podcast5754_Episode.this,
                        PodcastPreferences.class);
                startActivity(intent);
                break;
            case R.id.download:
                // Unlike context item 11, the options-menu download never starts playback when it
                // finishes.
                if (audioCacheService != null) {
                    audioCacheService.downloadAudio(getCurrentFileUri(), false, false);
                } else {
                    intent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case R.id.cancel_download:
                if (audioCacheService != null)
                    audioCacheService.cancelDownload(getCurrentFileUri());
                break;
            case R.id.goto_current_track:
                // Jumps to the track the playlist reports as current, or shows a toast when there
                // is no current track or no playlist.
                if (playlist != null) {
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        showTrack(index);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.stop:
                if (isPlaylistPlaying()) {
                    intent = new Intent("com.mivorio.dev184849.app277480.audio.action.STOP", null, this, AudioService.class);
                    startService(intent);
                }
                break;
            case R.id.rewind:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        if (playlist != null) {
                            AudioItem track = playlist.getCurrentItem();
                            if (track != null) {
                                audioCacheService.putInt(track.getUri(), 0);
                            }
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackActive()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                break;
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.deleteItem(getCurrentFileUri());
                } else {
                    intent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", getCurrentFileUri());
                    startService(intent);
                }
                break;
            default:
                // Common items handled by AppHelper count as handled and return true; only unknown
                // ids reach super.
                if (!AppHelper.handleCommonMenuItem(this, item)) {
                    result = super.onOptionsItemSelected(item);
                }
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        // The tracker is told about the pause before super.onPause runs.
        LifecycleTracker.beforePause();
        LifecycleTracker.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
                DialogFactory.prepareDialog(dialog);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go to current is shown only when the player holds this same playlist, the playlist has a
        // current index, and that index is not the one on screen.
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                gotoCurrentItem.setVisible(isActive && index != -1 && index != trackIndex);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        if (audioCacheService != null && playlist != null) {
            String filename = getCurrentFileUri();
            AudioItem track = playlist.getItem(trackIndex);
            // remoteUncached limits download and cancel to remote tracks missing from the cache;
            // here cancel also shows while the download is only queued.
            boolean remoteUncached = track != null && track.isRemote() && !audioCacheService.isFileCached(filename);
            if (downloadItem != null) {
                downloadItem.setVisible(remoteUncached && isDownloadable(filename));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(remoteUncached && isQueuedOrDownloading(filename));
            }
            if (deleteItem != null) {
                // Delete needs a remote track that is cached; without a bound cache service or a
                // playlist all three items are hidden.
                deleteItem.setVisible(track != null && track.isRemote() && audioCacheService.isFileCached(getCurrentFileUri()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores -1 when no track is shown; onCreate reads it back under the same key.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onActivityStarted(this);
        // onStart fills the playlist only if it is missing, so a playlist set by onNewIntent is
        // kept.
        if (playlist == null) {
            playlist = getIntent().getParcelableExtra("PLAYLIST");
        }
        if (playlist != null) {
            // A restored or previously shown index takes precedence over the TRACK_INDEX extra.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1)
                        showTrack(index);
                }
            }
        }
        // Read on every start so that a change made in PodcastPreferences applies when the user
        // returns.
        playbackMode = PodcastPreferences.getPlaybackMode(this);

        // bindService returns right away and the connection is reported later, so the binding flag
        // stops a second bind if onStart runs again before then.
        if (!serviceBound && !serviceBinding) {
            Intent serviceIntent = new Intent("com.mivorio.dev184849.app277480.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 2);
            serviceBinding = true;
            bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBinding) {
            Intent cacheServiceIntent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.START", null, this, AudioCacheService.class);
            cacheBinding = true;
            bindService(cacheServiceIntent, mCacheConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and nulls the field, so every onStart/onStop pair registers and unregisters once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev184849.app277480.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev184849.app277480.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev184849.app277480.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev184849.app277480.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev184849.app277480.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast5754EpisodeAudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev184849.app277480.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev184849.app277480.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev184849.app277480.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev184849.app277480.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast5754EpisodeFileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null)
                registerReceiver(fileDownloaderReceiver, filter);
        }
        if (cacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev184849.app277480.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new Podcast5754EpisodeAudioCacheServiceReceiver(this);
            if (cacheServiceReceiver != null)
                registerReceiver(cacheServiceReceiver, filter);
        }
        // syncSeekBar looks the seek bar up again because onStop cleared the field.
        syncSeekBar();
        Analytics.trackActivity(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cache is saved under this screen's file name, directly when bound or through a
        // SAVE_CACHE intent that starts the service.
        if (audioCacheService != null) {
            audioCacheService.saveCache("Podcast5754_cache.dat");
        } else {
            Intent cacheServiceIntent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
            cacheServiceIntent.putExtra("com.mivorio.dev184849.app277480.extra.FILENAME", "Podcast5754_cache.dat");
            startService(cacheServiceIntent);
        }
        // Unbinding clears both flags and the service reference, so after onStop the menus and
        // actions take their unbound branches until the next onStart binds again.
        if (serviceBound) {
            unbindService(mServiceConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }
        if (cacheBound) {
            unbindService(mCacheConnection);
            cacheBound = false;
            cacheBinding = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (cacheServiceReceiver != null) {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }
        // These views are cleared here and found again lazily by getSeekBar, syncSeekBar,
        // showStatus and showStatusMessage.
        statusText = null;
        seekBar = null;
        LifecycleTracker.afterStop();
        Analytics.activityStopped(this);
    }

    /**
     * Adds an item in group 0 at order 0 only if the id is not already in the menu, so the
     * repeated checks in onCreateContextMenu cannot add a duplicate.
     */
    private static void addMenuItem(ContextMenu menu, int item, int itemString) {
        android.view.MenuItem menuItem = menu.findItem(item);
        if (menuItem == null) {
            menu.add(0, item, 0, itemString);
        }
    }

    /**
     * The service is started before it is bound, so it keeps running after onStop unbinds. If a
     * connection already exists, only the seek bar is refreshed.
     */
    void startPlayerService(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        } else {
            syncSeekBar();
        }
    }

    /**
     * The parameter shadows the playbackMode field. Nothing happens unless trackIndex is valid for
     * the playlist; when the player is bound, it first gets this playlist, is reset and has
     * tracking turned on.
     */
    void startPlayback(PlaybackMode playbackMode) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setTracking(true);
            }
            AudioItem track = playlist.getItem(trackIndex);
            if (track != null) {
                if (track.isLocal() || track.isLiveStream()) {
                    Intent intent = new Intent("com.mivorio.dev184849.app277480.audio.action.PLAY", null, this, AudioService.class);
                    intent.putExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 2);
                    // The start position comes from the seek bar in milliseconds and is stored as
                    // the track's saved position. Example: a bar at 90000 sends SEEK_TO 90000 and
                    // stores 90000 under the track URI.
                    int position = getPlayerProgress();
                    intent.putExtra("com.mivorio.dev184849.app277480.extra.SEEK_TO", position);
                    if (audioCacheService != null) {
                        audioCacheService.putInt(track.getUri(), position);
                    }
                    showStatus(CacheState.PLAYING);
                    startPlayerService(intent);
                } else if (track.isUnsupported()) {

                } else if (track.isRemote()) {
                    String filename;

                    if (audioCacheService != null) {
                        if (audioCacheService.isFileCached(track.getUri())) {
                            Intent intent = new Intent("com.mivorio.dev184849.app277480.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 2);
                            // start from the seek bar position
                            int position = getPlayerProgress();
                            intent.putExtra("com.mivorio.dev184849.app277480.extra.SEEK_TO", position);
                            audioCacheService.putInt(track.getUri(), position);
                            // The STREAMING status is kept only when the player's current item is
                            // this URI and it is still streaming; otherwise PLAYING is shown.
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())) {
                                if (audioService.isStreaming())
                                    showStatus(CacheState.STREAMING);
                                else
                                    showStatus(CacheState.PLAYING);
                            } else
                                showStatus(CacheState.PLAYING);
                            startPlayerService(intent);
                        } else if (playbackMode == PlaybackMode.STREAM) {
                            // streaming enabled: play without downloading first
                            Intent intent = new Intent("com.mivorio.dev184849.app277480.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 2);
                            int position = getPlayerProgress();
                            intent.putExtra("com.mivorio.dev184849.app277480.extra.SEEK_TO", position);
                            audioCacheService.putInt(track.getUri(), position);
                            // When the player already holds this URI and plays it from a local
                            // copy, the status reads PLAYING even in stream mode.
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())) {
                                if (audioService.isPlayingLocal())
                                    showStatus(CacheState.PLAYING);
                                else
                                    showStatus(CacheState.STREAMING);
                            } else
                                showStatus(CacheState.STREAMING);
                            startPlayerService(intent);
                        } else if (isDownloadable(track.getUri())) {
                            filename = track.getUri();
                            if (filename != null && filename.length() > 0) {
                                if (NetworkStatus.isExternalStorageAvailable()) {
                                    audioCacheService.putInt(track.getUri(), getPlayerProgress());
                                    if (!audioCacheService.downloadAudio(filename, false, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        // A remote track cannot be played or downloaded here without the cache
                        // service, so only a toast is shown.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * An index with no item leaves the screen and trackIndex unchanged. Otherwise it fills the
     * text views, restores cached status and progress, updates the menus and then matches the
     * status to the player's state.
     */
    void showTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem track;
            track = playlist.getItem(trackIndex);
            if (track != null) {
                this.trackIndex = trackIndex;
                String title = track.getTitle();
                String description = track.getDescription();
                String dateText = "";
                if (track.getDate() != null && track.getDate().length() > 0) {
                    Date date = DateParser.parse(track.getDate());
                    Date currentDate = new Date();
                    if (date != null) {
                        // Parsed dates are shown relative to now with one-minute resolution and
                        // abbreviated; a date that does not parse is shown as its raw text.
                        dateText = DateUtils.getRelativeTimeSpanString(date.getTime(),
                                currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        dateText = track.getDate();
                    }
                }

                TextView textView;
                textView = (TextView) findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(title);
                }
                textView = (TextView) findViewById(R.id.track_text);
                if (this.trackIndex != -1 && playlist != null) {
                    // The position is shown 1-based. Example: trackIndex 2 in a 10-item playlist
                    // passes 3 and 10 to the x_of_y string.
                    String trackText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());

                    if (textView != null) {
                        textView.setText(trackText);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                textView = (TextView) findViewById(R.id.date_text);
                if (dateText == null || dateText.length() <= 0) {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (textView != null) {
                        textView.setText(dateText);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                textView = (TextView) findViewById(R.id.description_text);
                if (textView != null) {
                    if (description != null) {
                        textView.setText(description);
                    } else {
                        textView.setText(getString(R.string.no_description));
                    }
                }

                // check if artist was specified
                TextView headingView, artistText;
                View borderView;
                headingView = (TextView) findViewById(R.id.artist_heading);
                borderView = findViewById(R.id.artist_line);
                artistText = (TextView) findViewById(R.id.artist_text);
                if (("").length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (borderView != null) {
                        borderView.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText("");
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (borderView != null) {
                        borderView.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // Status and saved position come from the cache only when it is bound;
                // updateProgressFor ignores a saved position of 0.
                updateStatusFor(track.getUri());
                updateProgressFor(track.getUri());
                // show total time
                if (track.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(track.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(track.getDuration() * 1000);
                    }
                }
                updateGotoMenuItem();
                refreshOptionsMenu();
                // now if the service is connected, update progress and status
                if (audioService != null) {

                    // The buttons follow the player's isPlaying without checking that this is the
                    // track being played.
                    updatePlayPauseButtons(audioService.isPlaying());
                    PlaybackState state = audioService.getState();
                    if (state == PlaybackState.Playing) {
                        syncSeekBar();
                        stopBlinking();
                        // While playing, a cache state other than NONE replaces PLAYING; for
                        // example a DOWNLOADED track shows DOWNLOADED.
                        showStatus(resolveStatus(getCurrentFileUri(), CacheState.PLAYING));
                    } else if (state == PlaybackState.Paused) {
                        // A paused player starts the blink timer.
                        startBlinking();
                        showStatus(CacheState.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        resetProgress();
                        stopBlinking();
                        showStatus(resolveStatus(getCurrentFileUri(), CacheState.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                        stopBlinking();
                        // if it's streaming, update the buffering progress
                        if (playlist != null) {
                            AudioItem playingTrack = playlist.getItem(this.trackIndex);
                            // While preparing, buffering is shown only for a remote track the
                            // cache does not hold, since a cached file needs no network.
                            if (playingTrack != null && playingTrack.isRemote() &&
                                    (audioCacheService == null || !audioCacheService.isFileCached(playingTrack.getUri()))) {
                                showStatusMessage(getString(R.string.buffering));
                            }
                        }
                    }
                }
                Analytics.trackEvent("Podcast (" + AppHelper.getSectionTitle(this, podcastId) + ")", "Show Track", title);
            }
        }
    }

    /**
     * While playing, the pause button is visible and a tap on the buttons container pauses;
     * otherwise the play button is visible and a tap plays. Views missing from the layout are
     * skipped.
     */
    void updatePlayPauseButtons(boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false while the cache service is unbound; otherwise true unless the file is already
     * streaming, downloading, downloaded, playing or paused.
     */
    private boolean isStreamable(String filename) {
        boolean result = false;
        if (audioCacheService != null) {
            CacheState status = audioCacheService.getState(filename);
            result = status != CacheState.STREAMING &&
                    status != CacheState.DOWNLOADING &&
                    status != CacheState.DOWNLOADED &&
                    status != CacheState.PLAYING &&
                    status != CacheState.PAUSED;
        }
        return result;
    }

    /**
     * Returns false while the cache service is unbound; a QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING state also blocks a new download.
     */
    private boolean isDownloadable(String filename) {
        boolean result = false;
        if (audioCacheService != null) {
            CacheState status = audioCacheService.getState(filename);
            result = status != CacheState.QUEUED &&
                    status != CacheState.DOWNLOADING &&
                    status != CacheState.DOWNLOADED &&
                    status != CacheState.PLAYING;
        }
        return result;
    }

    /**
     * True whenever the bound player holds this same playlist, whatever its state or track.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean isQueuedOrDownloading(String filename) {
        boolean result = false;
        if (audioCacheService != null) {
            CacheState status = audioCacheService.getState(filename);
            result = status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
        }
        return result;
    }

    /**
     * Adds to isPlaylistPlaying the check that the player's track index equals the shown
     * trackIndex.
     */
    private boolean isCurrentTrackActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
    }

    /**
     * A null or empty name never matches, so the empty URI returned when no track is shown cannot
     * count as current.
     */
    final boolean isCurrentFile(String filename) {
        return filename != null && filename.length() > 0 &&
                filename.equals(getCurrentFileUri());
    }

    /**
     * The cache is marked PAUSED before the PAUSE intent goes out, so the status reads paused even
     * before the player reacts.
     */
    final void pausePlayback() {
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.getTrackIndex() == trackIndex) {
            if (audioCacheService != null) {
                audioCacheService.putState(getCurrentFileUri(), CacheState.PAUSED);
            }
            Intent intent = new Intent("com.mivorio.dev184849.app277480.audio.action.PAUSE", null, this, AudioService.class);
            startService(intent);
        }
    }

    /**
     * Returns the seek bar position in milliseconds, or 0 when the layout has no seek bar.
     */
    private int getPlayerProgress() {
        int progress;
        if (getSeekBar() != null) {
            progress = seekBar.getProgress();
        } else {
            progress = 0;
        }
        return progress;
    }

    final void showStatusMessage(String status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(status);
        }
    }

    final void updateStatusFor(String filename) {
        if (audioCacheService != null) {
            CacheState status = audioCacheService.getState(filename);
            showStatus(status);
        }
    }

    // the cached state of the file, or the fallback when the cache has none
    final CacheState resolveStatus(String filename, CacheState fallback) {
        CacheState status;
        if (audioCacheService != null) {
            status = audioCacheService.getState(filename);
        } else {
            status = CacheState.NONE;
        }
        return status == CacheState.NONE ? fallback : status;
    }

    final void showStatus(CacheState status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            // STOPPED and READY blank the status line; every other state shows its label.
            if (status == CacheState.STOPPED || status == CacheState.READY)
                statusText.setText("");
            else
                statusText.setText(status.getLabel(this));
        }
    }

    /**
     * Empty string when no playlist is loaded or it has no item at trackIndex.
     */
    final String getCurrentFileUri() {
        return playlist != null && playlist.getItem(trackIndex) != null ? playlist.getItem(trackIndex).getUri() : "";
    }

    /**
     * A saved position of 0 or less leaves the seek bar and time text unchanged, so a stale
     * position from an earlier track can remain on screen.
     */
    final void updateProgressFor(String filename) {
        if (audioCacheService != null) {
            int progress = audioCacheService.getInt(filename);
            if (progress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.formatMillis(progress));
                }
            }
        }
    }

    /**
     * Visible when the player holds this playlist at a current index other than the shown track;
     * the menu is invalidated only when visibility actually changes.
     */
    final void updateGotoMenuItem() {
        if (gotoCurrentItem != null) {
            boolean currentVisible = gotoCurrentItem.isVisible();
            boolean expectedVisibility;
            expectedVisibility =
                    audioService != null && trackIndex != -1 && isPlaylistPlaying() && !(playlist != null ? playlist.getCurrentIndex() == trackIndex : false);
            if (currentVisible != expectedVisibility) {
                gotoCurrentItem.setVisible(expectedVisibility);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Applies the same download and delete rules as onPrepareOptionsMenu but shows cancel only in
     * the DOWNLOADING state. It invalidates the menu only when some item changed, and the
     * invalidation makes onPrepareOptionsMenu recompute all three items.
     */
    final void refreshOptionsMenu() {
        if (audioCacheService != null && playlist != null) {
            String filename = getCurrentFileUri();
            AudioItem track = playlist.getItem(trackIndex);
            boolean remoteUncached = track != null && track.isRemote() && !audioCacheService.isFileCached(filename);
            boolean update = false;

            if (downloadItem != null) {
                boolean currentVisible = downloadItem.isVisible();
                boolean newVisible = remoteUncached && isDownloadable(filename);
                if (currentVisible != newVisible) {
                    downloadItem.setVisible(newVisible);
                    update = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean currentVisible = cancelDownloadItem.isVisible();
                boolean newVisible = remoteUncached && audioCacheService != null && audioCacheService.getState(filename) == CacheState.DOWNLOADING;
                if (currentVisible != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    update = true;
                }
            }
            if (deleteItem != null) {
                boolean currentVisible = deleteItem.isVisible();
                boolean newVisible = track != null && track.isRemote() && audioCacheService.isFileCached(getCurrentFileUri());
                if (currentVisible != newVisible) {
                    deleteItem.setVisible(newVisible);
                    update = true;
                }
            }

            if (update) {
                invalidateOptionsMenu();
            }
        } else {
            // Without a bound cache service or a playlist, every visible cache item is hidden, and
            // the menu is invalidated only if at least one was showing.
            boolean update = false;
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                update = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                update = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                update = true;
            }
            if (update) {
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String total) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(total);
        }
    }

    /**
     * Also finds the seek bar if onStop cleared it, then shows 0:00 as the current time even when
     * the layout has no seek bar.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    final void setCurrentTime(String current) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(current);
        }
    }

    /**
     * Always looks the seek bar up again and does nothing more unless the player is bound. If the
     * player is prepared on this playlist and track, the bar takes the player's duration and
     * position; otherwise it shows the position saved in the cache.
     */
    final void syncSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean isCurrentTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
                    audioService.getTrackIndex() == trackIndex;
            if (audioService.isPrepared() && isCurrentTrack) {
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormatter.formatMillis(duration));
                } else
                    setTotalTime("0:00");
                // While playing, progressUpdater is posted once on the seek bar with a one-second
                // delay.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                // not the service's current track: use the position saved in the cache
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                }
                if (audioCacheService != null && item != null) {
                    int position = audioCacheService.getInt(item.getUri());
                    if (position > 0) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatMillis(position));
                    } else {
                        // A saved position of 0 resets the time text as well; when the cache is
                        // unbound or there is no item, only the bar is reset.
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
            // A new listener replaces the old one on every sync, and the pause button shows only
            // when the player is playing this exact track.
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
            updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
        }
    }

    /**
     * Looks the seek bar up lazily because onStop clears the field.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    final void startBlinking() {
        if (pulseTimer != null) {
            pulseTimer.start();
        }
    }

    final void stopBlinking() {
        // The timer is stopped only when the current-time text has been found, and afterwards that
        // text is left visible.
        if (pulseTimer != null && currentTimeText != null) {
            pulseTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The runnable that syncSeekBar posts on the seek bar one second after sync while the player
     * is playing.
     */
    Runnable progressUpdater = new EpisodeProgressUpdater(this);
}
