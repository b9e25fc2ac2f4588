/*
 * Bound and started service that owns playback. Start intents (PLAY, PAUSE, STOP, NEXT, PREV) and
 * binder calls drive a state of Stopped, Preparing, Playing or Paused, and each change is mirrored
 * onto the playlist and broadcast. A track is set up in startTrack and prepares asynchronously;
 * onPrepared then starts it, completion advances automatically, and errors go to failed. Audio
 * focus, a position pulse, a live-stream metadata task and the bound AudioCacheService, which is
 * null until connected, only adjust this state or add broadcasts.
 */
package com.mivorio.dev184849.app277480;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of the playlist it is handed, through a PlayerController, and tells the
 * screens what it does through broadcasts. A remote track that AudioCacheService holds on disk
 * plays from the cached file, an asset track from the playlist's asset folder.
 */
public class AudioService extends Service implements AudioFocusCallback, MetadataListener, ServiceConnection,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Runnable {

    public static final String ACTION_PLAY = "com.mivorio.dev184849.app277480.audio.action.PLAY";
    public static final String ACTION_PAUSE = "com.mivorio.dev184849.app277480.audio.action.PAUSE";
    public static final String ACTION_STOP = "com.mivorio.dev184849.app277480.audio.action.STOP";
    public static final String ACTION_NEXT = "com.mivorio.dev184849.app277480.audio.action.NEXT";
    public static final String ACTION_PREV = "com.mivorio.dev184849.app277480.audio.action.PREV";

    public static final String EXTRA_TRACK_INDEX = "com.mivorio.dev184849.app277480.extra.TRACK_INDEX";
    public static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev184849.app277480.extra.PLAYER_TYPE";
    public static final String EXTRA_SEEK_TO = "com.mivorio.dev184849.app277480.extra.SEEK_TO";
    public static final String EXTRA_STATE = "com.mivorio.dev184849.app277480.extra.STATE";
    public static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev184849.app277480.extra.CURRENT_ITEM";
    public static final String EXTRA_FILE = "com.mivorio.dev184849.app277480.extra.FILE";
    public static final String EXTRA_SEEK_POSITION = "com.mivorio.dev184849.app277480.extra.SEEK_POSITION";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev184849.app277480.extra.ERROR_MESSAGE";

    public static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev184849.app277480.broadcast.STATE_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev184849.app277480.broadcast.POSITION_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev184849.app277480.broadcast.TRACK_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev184849.app277480.broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev184849.app277480.broadcast.ERROR";

    private static final String ACTION_CACHE_START = "com.mivorio.dev184849.app277480.AudioCache.action.START";
    /**
     * Handed to IcyMetadataTask as its timeout: 10 seconds.
     */
    private static final long METADATA_TIMEOUT_MS = 10000;

    private final ServiceBinder binder = new ServiceBinder(this);
    /**
     * Created with no looper argument, so posted runnables run on the looper of the thread that
     * builds the service.
     */
    private final Handler handler = new Handler();
    /**
     * Given this service as its Runnable. resume starts it; pause, stop, failed and completion
     * stop it.
     */
    private final PulseTimer positionTimer = new PulseTimer(this);

    private PlayerController player;
    private AudioFocusHelper audioFocus;
    /**
     * Null until onServiceConnected and again after a disconnect, so every use checks it;
     * meanwhile, remote tracks stream from their uri.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private IcyMetadataTask metadataTask;

    private Playlist playlist;
    private AudioItem currentItem = AudioItem.empty();
    /**
     * Stays -1 until a track starts or reset adopts one from the playlist.
     */
    private int trackIndex = -1;
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * 0 until a bind or PLAY intent supplies a type.
     */
    private int playerType;
    private boolean tracking;
    /**
     * Milliseconds to seek to once preparation ends; 0 means start at the beginning.
     */
    private int seekOnPrepared;
    /**
     * Set only when a focus loss paused playback, so regaining focus resumes that case alone and
     * never a pause the user chose.
     */
    private boolean pausedByFocusLoss;
    /**
     * An empty value means there is nothing to show, and getNowPlayingText then returns
     * R.string.no_track.
     */
    private String nowPlayingText = "";

    @Override
    public void onCreate() {
        super.onCreate();
        player = new PlayerController();
        player.preparedListener = this;
        player.completionListener = this;
        player.errorListener = this;
        audioFocus = new AudioFocusHelper(this, this);
        // The bind completes asynchronously; cacheBound records whether it was accepted, so
        // onDestroy unbinds only a real binding.
        cacheBound = bindService(new Intent(ACTION_CACHE_START, null, this, AudioCacheService.class), this,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // The timer and the metadata task stop before the player is released, so neither of them
        // touches the player afterwards.
        positionTimer.stop();
        stopMetadata();
        if (player != null) {
            player.release();
        }
        audioFocus.abandonFocus();
        if (cacheBound) {
            unbindService(this);
            cacheBound = false;
        }
        cacheService = null;
        super.onDestroy();
    }

    /**
     * A PLAYER_TYPE extra on the bind intent becomes the player type.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Without the extra, the current type is kept.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Unknown actions do nothing. START_NOT_STICKY means the system does not restart the
        // service after killing it unless a new start command arrives.
        String action = intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            // Missing extras keep the current track index and pass -1, meaning no seek.
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, trackIndex), intent.getIntExtra(EXTRA_SEEK_TO, -1));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            next(AdvanceMode.MANUAL);
        } else if (ACTION_PREV.equals(action)) {
            previous();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService; any other binder
        // throws ClassCastException.
        cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        cacheService = null;
    }

    Playlist getPlaylist() {
        return playlist;
    }

    /**
     * The playing track goes on playing; its index is found again by reset.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Finds the service's track again in its playlist: the playing or paused item where it now
     * stands, otherwise the playlist's current track.
     */
    void reset() {
        if (playlist == null) {
            trackIndex = -1;
            currentItem = AudioItem.empty();
        } else if (state != PlaybackState.Stopped && playlist.indexOf(currentItem) != -1) {
            // Example: the playing item stood at index 3 and now stands at index 5 in the new
            // playlist. trackIndex becomes 5, and the playlist's current index and state are set
            // to match, so the service and the playlist agree again.
            trackIndex = playlist.indexOf(currentItem);
            playlist.setCurrentIndex(trackIndex);
            playlist.setState(state);
        } else {
            // When stopped, or when the playing item is no longer in the playlist, the service
            // adopts the playlist's own current track; currentItem becomes empty if there is none.
            trackIndex = playlist.getCurrentIndex();
            AudioItem item = playlist.getCurrentItem();
            currentItem = (item != null) ? item : AudioItem.empty();
        }
    }

    /**
     * While tracking, POSITION_CHANGED is broadcast every pulse during playback.
     */
    void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    int getTrackIndex() {
        return trackIndex;
    }

    PlaybackState getState() {
        return state;
    }

    /**
     * The player type of the last bind or PLAY intent; the screens use 2.
     */
    int getPlayerType() {
        return playerType;
    }

    /**
     * Set on the playlist, which applies it when it advances.
     */
    void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    PlaybackOrder getShuffleMode() {
        return (playlist != null) ? playlist.getShuffleMode() : PlaybackOrder.SEQUENTIAL;
    }

    /**
     * The stream title while a live stream reports one, else the track title; R.string.no_track
     * without a track.
     */
    String getNowPlayingText() {
        if (nowPlayingText.length() == 0) {
            return getString(R.string.no_track);
        }
        return nowPlayingText;
    }

    boolean isPlaying() {
        return player.isPlaying();
    }

    boolean isPaused() {
        return player.isPaused();
    }

    boolean isPrepared() {
        PlayerState playerState = player.state;
        // These are the player states after preparation in which seeking and position queries are
        // valid.
        return playerState == PlayerState.PREPARED || playerState == PlayerState.STARTED ||
                playerState == PlayerState.PAUSED || playerState == PlayerState.PLAYBACK_COMPLETED;
    }

    boolean isStreaming() {
        return player.isRemoteSource();
    }

    /**
     * True while a cached file, a local file or an asset is loaded in the player.
     */
    boolean isPlayingLocal() {
        return player.isInActiveState() && !player.isRemoteSource();
    }

    int getPosition() {
        return player.getCurrentPosition();
    }

    int getDuration() {
        return player.getDuration();
    }

    /**
     * Before the track is prepared, the position is kept for the start.
     */
    void seekTo(int msec) {
        if (isPrepared()) {
            player.seekTo(msec);
            broadcastPosition(msec);
        } else if (state == PlaybackState.Preparing) {
            // While Stopped, the request is dropped.
            seekOnPrepared = msec;
        }
    }

    /**
     * The paused track resumes; a track already playing or preparing only seeks; any other track
     * starts from seekTo, or from the start when seekTo is negative. With no current track (-1),
     * the first one plays.
     */
    private void play(int index, int seekTo) {
        // Example: PLAY with no TRACK_INDEX extra and no track yet gives -1, which becomes 0 when
        // the playlist has tracks.
        if (index == -1 && playlist != null && playlist.size() > 0) {
            index = 0;
        }
        // An empty playlist or an out-of-range index only broadcasts the no-track error; the state
        // does not change.
        if (playlist == null || !playlist.isValidIndex(index)) {
            broadcastError(getString(R.string.no_track));
            return;
        }
        AudioItem item = playlist.getItem(index);
        // Index and item must both match, so the same index holding a different track after a
        // playlist change starts that track fresh.
        if (index == trackIndex && item.isSameAs(currentItem) && state != PlaybackState.Stopped) {
            if (seekTo >= 0) {
                seekTo(seekTo);
            }
            if (state == PlaybackState.Paused) {
                resume();
            }
            return;
        }
        startTrack(index, seekTo);
    }

    private void startTrack(int index, int seekTo) {
        stopMetadata();
        if (state != PlaybackState.Stopped) {
            // The runnable is built with the uri of the outgoing track, taken before currentItem
            // is replaced below, so it refers to that track and not the new one.
            handler.post(new AudioServiceStopRunnable(this, currentItem.getUri()));
        }
        trackIndex = index;
        currentItem = playlist.getItem(index);
        playlist.setCurrentIndex(index);
        // A seekTo of zero or less means starting from the beginning.
        seekOnPrepared = (seekTo > 0) ? seekTo : 0;
        // The title shows at once; for a live stream, onMetadata may replace it later.
        nowPlayingText = currentItem.getTitle();
        broadcastTrackChanged();
        broadcastNowPlayingText();

        // A released player cannot be reset, so a new one is created first; reset then returns it
        // to the idle state that setDataSource requires.
        if (player.state == PlayerState.RELEASED) {
            player.recreatePlayer();
        }
        player.reset();
        try {
            if (currentItem.isAsset()) {
                String folder = playlist.getAssetFolder();
                String uri = currentItem.getUri();
                // Example: asset folder music and uri a.mp3 open music/a.mp3; with an empty
                // folder, the uri itself is the asset path.
                AssetFileDescriptor afd = getAssets().openFd(folder.length() > 0 ? folder + "/" + uri : uri);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The descriptor is closed right after it is handed to the player.
                afd.close();
            } else {
                player.setDataSource(getSourcePath(currentItem));
            }
            player.prepareAsync();
        } catch (IOException e) {
            // At this point the new track is already current and TRACK_CHANGED has been sent;
            // failed then stops playback and reports the error.
            failed();
            return;
        } catch (IllegalArgumentException e) {
            failed();
            return;
        }
        // Preparing is set only after prepareAsync was accepted, so a setup failure never shows
        // Preparing.
        setState(PlaybackState.Preparing);
        // Only live streams get a metadata task, which reports back through onMetadata.
        if (currentItem.isLiveStream()) {
            metadataTask = new IcyMetadataTask(this, METADATA_TIMEOUT_MS);
            metadataTask.execute((Object[]) new String[] { currentItem.getUri() });
        }
    }

    /**
     * A remote track plays from its cached file when AudioCacheService has it on disk.
     */
    private String getSourcePath(AudioItem item) {
        String uri = item.getUri();
        // Besides the cache flag, the file must exist on disk; otherwise the track streams from
        // its uri.
        if (item.isRemote() && cacheService != null && cacheService.isFileCached(uri)) {
            String path = cacheService.getPath(uri);
            if (new File(path).exists()) {
                return path;
            }
        }
        return uri;
    }

    private void resume() {
        // Focus is requested every time playback starts or resumes, including right after
        // preparation.
        audioFocus.requestFocus(AudioManager.AUDIOFOCUS_GAIN);
        player.start();
        setState(PlaybackState.Playing);
        // The start runnable carries the uri of the track now playing.
        handler.post(new AudioServiceStartRunnable(this, currentItem.getUri()));
        positionTimer.start();
    }

    private void pause() {
        // Nothing happens when the player's state does not allow pausing; the service state stays
        // as it was.
        if (player.isOperationAllowed(PlayerOperation.PAUSE)) {
            player.pause();
            positionTimer.stop();
            setState(PlaybackState.Paused);
            if (cacheService != null) {
                cacheService.putState(currentItem.getUri(), CacheState.PAUSED);
            }
        }
    }

    private void stop() {
        stopMetadata();
        positionTimer.stop();
        pausedByFocusLoss = false;
        // The player is reset even when already stopped, but STATE_CHANGED and the stop runnable
        // follow only a real change, so repeated STOP intents broadcast nothing.
        player.reset();
        audioFocus.abandonFocus();
        if (state != PlaybackState.Stopped) {
            handler.post(new AudioServiceStopRunnable(this, currentItem.getUri()));
            setState(PlaybackState.Stopped);
        }
    }

    /**
     * At the end of the playlist with repeat off, playback stops.
     */
    private void next(AdvanceMode advanceMode) {
        if (playlist != null) {
            // The playlist is first pointed at the service's own track, so it advances from what
            // is actually playing even if its current index was moved in the meantime.
            playlist.setCurrentIndex(trackIndex);
            int index = playlist.next(advanceMode);
            // A result of -1 stops playback and leaves trackIndex on the last track.
            if (index != -1) {
                startTrack(index, 0);
            } else {
                stop();
            }
        }
    }

    private void previous() {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
            // Going back follows the same rule as next: the playlist steps from the service's
            // track, and -1 stops playback.
            int index = playlist.previous();
            if (index != -1) {
                startTrack(index, 0);
            } else {
                stop();
            }
        }
    }

    private void failed() {
        positionTimer.stop();
        stopMetadata();
        audioFocus.abandonFocus();
        player.reset();
        // The state is set to Stopped unconditionally, so the error broadcast always follows a
        // Stopped state change.
        if (state != PlaybackState.Stopped) {
            handler.post(new AudioServiceStopRunnable(this, currentItem.getUri()));
        }
        setState(PlaybackState.Stopped);
        // The message names the failing track, which is currentItem by now.
        broadcastError(getString(R.string.unable_to_play_track, currentItem.getTitle()));
    }

    /**
     * Marks the track STREAMING or PLAYING in the cache.
     */
    void startMedia(String mediaId) {
        if (cacheService != null && mediaId != null && mediaId.length() > 0) {
            // STREAMING when the player holds a remote source; PLAYING for a cached, local or
            // asset file.
            cacheService.putState(mediaId, isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
        }
    }

    /**
     * Marks the track STOPPED in the cache.
     */
    void stopMedia(String mediaId) {
        if (cacheService != null && mediaId != null && mediaId.length() > 0) {
            cacheService.putState(mediaId, CacheState.STOPPED);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A seek stored during preparation is applied first, then cleared so a later preparation
        // does not repeat it.
        if (seekOnPrepared > 0) {
            player.seekTo(seekOnPrepared);
            seekOnPrepared = 0;
        }
        resume();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        positionTimer.stop();
        // This is sent regardless of tracking, so listeners see where the track ended.
        broadcastPosition(getPosition());
        // AUTOMATIC lets the playlist repeat a single track.
        next(AdvanceMode.AUTOMATIC);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        failed();
        // Returning true marks the error as handled.
        return true;
    }

    @Override
    public void onFocusGained() {
        // Restores full volume after any ducking.
        player.setVolume(1.0f, 1.0f);
        if (pausedByFocusLoss && state == PlaybackState.Paused) {
            resume();
        }
        pausedByFocusLoss = false;
    }

    /**
     * A loss that allows ducking lowers the volume; any other loss pauses until focus returns.
     */
    @Override
    public void onFocusLost(boolean canDuck) {
        if (state == PlaybackState.Playing) {
            if (canDuck) {
                // Ducked to a tenth of full volume.
                player.setVolume(0.1f, 0.1f);
            } else {
                pause();
                // This is set even when the player refused to pause; onFocusGained also requires
                // the Paused state before it resumes.
                pausedByFocusLoss = true;
            }
        }
    }

    @Override
    public void onMetadata(String title, String stationName) {
        // The task has finished, so there is nothing left to cancel.
        metadataTask = null;
        // The stream title wins over the station name; if neither is present, the track title
        // stays.
        if (title.length() > 0) {
            nowPlayingText = title;
        } else if (stationName.length() > 0) {
            nowPlayingText = stationName;
        }
        broadcastNowPlayingText();
    }

    private void stopMetadata() {
        if (metadataTask != null) {
            // cancel(true) allows a running task to be interrupted.
            metadataTask.cancel(true);
            metadataTask = null;
        }
    }

    /**
     * The position pulse.
     */
    @Override
    public void run() {
        // Turning tracking off does not stop the timer; the pulses go on and are simply not sent.
        if (tracking) {
            broadcastPosition(getPosition());
        }
    }

    private void setState(PlaybackState state) {
        this.state = state;
        if (playlist != null) {
            playlist.setState(state);
        }
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        // The state travels as its enum name, together with the player type and the current item.
        intent.putExtra(EXTRA_STATE, state.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
        sendBroadcast(intent);
    }

    /**
     * After a seek the target is sent, since the player may report the old position until the
     * seek completes.
     */
    private void broadcastPosition(int position) {
        Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
        intent.putExtra(EXTRA_FILE, currentItem.getUri());
        intent.putExtra(EXTRA_SEEK_POSITION, position);
        sendBroadcast(intent);
    }

    private void broadcastTrackChanged() {
        Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
        // Sent before preparation starts, so listeners learn of the new track even if it then
        // fails.
        intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
        sendBroadcast(intent);
    }

    private void broadcastNowPlayingText() {
        // The broadcast carries no extras, so the text has to be read through getNowPlayingText.
        sendBroadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
    }

    private void broadcastError(String message) {
        Intent intent = new Intent(BROADCAST_ERROR);
        // The state is not changed here; failed sets Stopped itself before calling this.
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(intent);
    }
}
