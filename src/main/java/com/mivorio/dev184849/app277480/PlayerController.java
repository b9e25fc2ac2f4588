/*
 * Most commands first record themselves through recordOperation, then ask PlayerOperation whether
 * the current state permits them. Disallowed commands throw IllegalStateException, while the
 * queries getDuration, isPlaying and getCurrentPosition return 0 or false instead. Three
 * forwarders attached to every MediaPlayer also move the state, to PREPARED, PLAYBACK_COMPLETED or
 * ERROR. For path sources with an http, https or rtsp prefix, positionOffset and playStartMillis
 * keep a wall-clock position estimate, used while the player reports zero. The usual order is
 * setDataSource from IDLE, then prepareAsync, then start; release comes last and leaves
 * mediaPlayer null until recreatePlayer.
 */
package com.mivorio.dev184849.app277480;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Wraps a media player, mostly just forwarding its public API, but without exposing the media player itself.  It also
 * keeps track of current player state, so we have another way to detect in which state the player is
 * (rather than catch the IllegalStateException).
 */
public final class PlayerController {

    /**
     * The caller's listeners; each forwarder updates state first and only then calls the matching
     * one.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer mediaPlayer;
    PlayerRef playerRef;
    DataSourceType sourceType = DataSourceType.NONE;
    /**
     * Holds the path only for PATH_OR_URL sources; it is empty after a file descriptor source or a
     * recreate.
     */
    String dataSource = "";

    MediaPlayer.OnInfoListener infoListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    /**
     * Set by the path form of setDataSource for remote sources, and cleared for good once the
     * player reports a nonzero position.
     */
    boolean streaming;
    /**
     * Wall-clock time at which the estimate clock last started; 0 means the clock is stopped.
     */
    long playStartMillis;

    /**
     * Milliseconds of playback counted before playStartMillis.
     */
    private long positionOffset;

    /**
     * volatile, so a change made on one thread, such as by a forwarder callback, is seen on the
     * others.
     */
    volatile PlayerState state = PlayerState.IDLE;
    volatile PlayerOperation lastOperation = PlayerOperation.NONE;

    private OperationListener operationListener;
    private StateListener stateListener;

    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;

    // Listener forwarders
    private MediaPlayer.OnPreparedListener preparedForwarder = new PreparedListenerForwarder(this);
    /**
     * Like preparedForwarder, these are built once and attached again to every new MediaPlayer by
     * recreatePlayer.
     */
    private MediaPlayer.OnCompletionListener completionForwarder = new CompletionListenerForwarder(this);
    private MediaPlayer.OnErrorListener errorForwarder = new ErrorListenerForwarder(this);

    PlayerController() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedForwarder);
        mediaPlayer.setOnCompletionListener(completionForwarder);
        mediaPlayer.setOnErrorListener(errorForwarder);
    }

    private boolean isPreparing() {
        return state == PlayerState.PREPARING;
    }

    /**
     * While PREPARING, the old player is released on a separate thread through PlayerReleaseTask;
     * otherwise it is released here. The null check lets this run after release(). Afterwards all
     * tracking is back to its initial values, and the forwarders plus any optional listeners are
     * attached to the new player.
     */
    public final void recreatePlayer() {
        if (isPreparing()) {
            Thread releaseThread = new Thread(new PlayerReleaseTask(mediaPlayer));
            releaseThread.start();
        } else if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        setState(PlayerState.IDLE);
        lastOperation = PlayerOperation.NONE;
        sourceType = DataSourceType.NONE;
        dataSource = "";
        playStartMillis = 0;
        positionOffset = 0;

        mediaPlayer.setOnPreparedListener(preparedForwarder);
        mediaPlayer.setOnCompletionListener(completionForwarder);
        mediaPlayer.setOnErrorListener(errorForwarder);

        if (bufferingListener != null) {
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        }
        if (infoListener != null) {
            mediaPlayer.setOnInfoListener(infoListener);
        }
        if (seekCompleteListener != null) {
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        }
        if (videoSizeListener != null) {
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        }
    }

    public final void setVolume(float leftVolume, float rightVolume) {
        // The operation is recorded even when the check below then throws.
        recordOperation(PlayerOperation.SET_VOLUME);
        if (!isOperationAllowed(PlayerOperation.SET_VOLUME)) {
            throw new IllegalStateException();
        }
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public final void seekTo(int msec) {
        recordOperation(PlayerOperation.SEEK_TO);
        if (!isOperationAllowed(PlayerOperation.SEEK_TO)) {
            throw new IllegalStateException();
        }
        mediaPlayer.seekTo(msec);

        // For streams, a seek restarts the estimate at msec, with the clock running only if
        // STARTED. Example: seekTo(30000) while paused gives offset 30000 and clock 0.
        if (streaming) {
            positionOffset = msec;
            playStartMillis = (state == PlayerState.STARTED) ? System.currentTimeMillis() : 0;
        }
    }

    final void recordOperation(PlayerOperation operation) {
        if (operation.isTracked())
            lastOperation = operation;
    }

    /**
     * Every change to state goes through here, including those made by the forwarders.
     */
    final void setState(PlayerState state) {
        if (state != this.state) {
            this.state = state;
        }
    }

    public final void setDataSource(String path) throws IOException {
        recordOperation(PlayerOperation.SET_DATA_SOURCE);
        // Only a new, reset or recreated controller is IDLE.
        if (state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        // On each failure the state becomes ERROR and the same exception is rethrown; reset or
        // recreatePlayer must then return the controller to IDLE before another source is
        // accepted.
        try {
            mediaPlayer.setDataSource(path);
            sourceType = DataSourceType.PATH_OR_URL;
            dataSource = path;
            setState(PlayerState.INITIALIZED);
            // isRemoteSource needs an active state and reads dataSource, so this runs after both
            // are set. Example: a path starting "rtsp:" sets streaming; one starting "file:" does
            // not.
            streaming = isRemoteSource();
        } catch (IllegalArgumentException exception) {
            setState(PlayerState.ERROR);
            throw exception;
        } catch (IllegalStateException exception) {
            setState(PlayerState.ERROR);
            throw exception;
        } catch (IOException exception) {
            setState(PlayerState.ERROR);
            throw exception;
        }
    }

    /**
     * Allowed only from IDLE, like the path variant. A file descriptor source is never streamed.
     */
    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        recordOperation(PlayerOperation.SET_DATA_SOURCE);
        if (state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            mediaPlayer.setDataSource(fd, offset, length);
            sourceType = DataSourceType.FILE_DESCRIPTOR;
            dataSource = "";
            setState(PlayerState.INITIALIZED);
            streaming = false;
        } catch (IllegalArgumentException exception) {
            setState(PlayerState.ERROR);
            throw exception;
        } catch (IllegalStateException exception) {
            setState(PlayerState.ERROR);
            throw exception;
        } catch (IOException exception) {
            setState(PlayerState.ERROR);
            throw exception;
        }
    }

    /**
     * PREPARING is set before the call, so a prepared callback that arrives at once still moves
     * the state on to PREPARED.
     */
    public final void prepareAsync() {
        recordOperation(PlayerOperation.PREPARE_ASYNC);
        if (!isOperationAllowed(PlayerOperation.PREPARE_ASYNC)) {
            throw new IllegalStateException();
        }
        setState(PlayerState.PREPARING);
        mediaPlayer.prepareAsync();
    }

    /**
     * For streams the clock starts here, so the position estimate counts on from positionOffset.
     */
    public final void start() {
        recordOperation(PlayerOperation.START);
        if (!isOperationAllowed(PlayerOperation.START)) {
            throw new IllegalStateException();
        }
        mediaPlayer.start();

        if (streaming) {
            playStartMillis = System.currentTimeMillis();
        }

        // The state is set after start returns, so a start that throws leaves the state unchanged.
        setState(PlayerState.STARTED);
    }

    /**
     * Returns 0 when the state does not allow the query.
     */
    public final int getDuration() {
        recordOperation(PlayerOperation.GET_DURATION);
        if (!isOperationAllowed(PlayerOperation.GET_DURATION)) {
            return 0;
        }
        return mediaPlayer.getDuration();
    }

    public final void setLooping(boolean looping) {
        recordOperation(PlayerOperation.SET_LOOPING);
        if (!isOperationAllowed(PlayerOperation.SET_LOOPING)) {
            throw new IllegalStateException();
        }
        mediaPlayer.setLooping(looping);
    }

    /**
     * IDLE, ERROR, STOPPED, RELEASING and RELEASED count as inactive. The isPlaying call also
     * records IS_PLAYING as the last operation.
     */
    public final boolean isInActiveState() {
        return isPlaying() || isPaused() || state == PlayerState.INITIALIZED ||
                state == PlayerState.PREPARING || state == PlayerState.PREPARED || state == PlayerState.PLAYBACK_COMPLETED;
    }

    /**
     * The table of permitted states lives in PlayerOperation.isAllowedIn.
     */
    public final boolean isOperationAllowed(PlayerOperation operation) {
        return operation.isAllowedIn(state);
    }

    /**
     * Case-insensitive prefix check; the length guards keep substring in range ("http:" needs 5
     * characters, "https:" needs 6). Example: "HTTP:x" counts as remote.
     */
    public final boolean isRemoteSource() {
        if (isInActiveState()) {
            if (sourceType == DataSourceType.PATH_OR_URL) {
                String path = dataSource;
                if ((null != path && ((path.length() > 4 && "http:".equalsIgnoreCase(path.substring(0, 5))) ||
                        (path.length() > 5 && "https:".equalsIgnoreCase(path.substring(0, 6))) ||
                        (path.length() > 4 && "rtsp:".equalsIgnoreCase(path.substring(0, 5)))))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Determines if the current data source is a local file, i.e. a path or URL starting with the file: prefix.
     *
     * @return True when the data source is a local media file, otherwise false.
     */
    public final boolean isFileSource() {
        boolean validSource = false;
        // "FILE:/a" also counts, since the comparison ignores case.
        if (isInActiveState()) {
            if (sourceType == DataSourceType.PATH_OR_URL) {
                String path = dataSource;
                if (path != null && path.length() > 4) {
                    if ("file:".equalsIgnoreCase(path.substring(0, 5))) {
                        validSource = true;
                    }
                }
            }
        }
        return validSource;
    }

    public final boolean isPlaying() {
        recordOperation(PlayerOperation.IS_PLAYING);
        if (!isOperationAllowed(PlayerOperation.IS_PLAYING)) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    public final boolean isPaused() {
        return state == PlayerState.PAUSED;
    }

    public final void pause() {
        recordOperation(PlayerOperation.PAUSE);
        if (!isOperationAllowed(PlayerOperation.PAUSE)) {
            throw new IllegalStateException();
        }
        // For a running stream clock, the elapsed time is folded into the offset. Example: offset
        // 10000, paused 4000 ms after start, gives offset 14000 and clock 0.
        mediaPlayer.pause();

        if (streaming && playStartMillis > 0) {
            positionOffset += (System.currentTimeMillis() - playStartMillis);
            playStartMillis = 0;
        }

        setState(PlayerState.PAUSED);
    }

    /**
     * There is no permission check here. The clock is cleared only for streams, and the streaming
     * flag itself stays until the next setDataSource.
     */
    public final void reset() {
        recordOperation(PlayerOperation.RESET);
        mediaPlayer.reset();
        if (streaming) {
            playStartMillis = 0;
            positionOffset = 0;
        }
        setState(PlayerState.IDLE);
    }

    public final synchronized void release() {
        // Captured before RELEASING is set, because isPreparing is false from then on.
        boolean preparing = isPreparing();
        recordOperation(PlayerOperation.RELEASE);
        setState(PlayerState.RELEASING);

        if (preparing) {
            Thread releaseThread = new Thread(new PlayerReleaseTask(mediaPlayer));
            releaseThread.start();
        } else
            mediaPlayer.release();
        // mediaPlayer is null from here on; recreatePlayer builds a new one.
        setState(PlayerState.RELEASED);
        mediaPlayer = null;
    }

    public final int getCurrentPosition() {
        recordOperation(PlayerOperation.GET_CURRENT_POSITION);
        if (!isOperationAllowed(PlayerOperation.GET_CURRENT_POSITION)) {
            return 0;
        }

        int position;
        // While a stream reports 0, the position is offset plus the running clock. Example: offset
        // 30000 with a start 2500 ms ago gives 32500. The first nonzero report ends stream
        // tracking and returns the player's own value.
        if (streaming) {
            position = mediaPlayer.getCurrentPosition();
            if (position == 0) {
                if (positionOffset > 0 || playStartMillis > 0) {
                    position = (int) (positionOffset + ((playStartMillis > 0) ? (System.currentTimeMillis() - playStartMillis) : 0));
                }
            } else {
                positionOffset = 0;
                playStartMillis = 0;
                streaming = false;
            }
        } else {
            position = mediaPlayer.getCurrentPosition();
        }

        return position;
    }
}
