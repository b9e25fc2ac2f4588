/*
 * Runs playlist jobs on the IntentService worker thread: it loads a saved playlist and checks its
 * age, expands a playlist from string-array resources, and saves a playlist to a file.
 * onHandleIntent dispatches each queued action and records progress as a PlaylistStatus. The
 * status is kept both in a field and in private SharedPreferences, and each outcome is reported by
 * a broadcast carrying the status name, the filename or the playlist id. A cancel request is acted
 * on in onStartCommand on the main thread, so it reaches a job already running: it sets a flag,
 * marks the serializer cancelled and cancels the builder, and the worker checks these after each
 * step. Static helpers read the persisted status from any ContextWrapper.
 */
package com.mivorio.dev184849.app277480;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast5753_PlaylistManager extends IntentService {
    /**
     * Acted on only in onStartCommand, so it takes effect at once instead of waiting in the queue
     * behind earlier jobs.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev184849.app277480.Podcast5753.PlaylistManager.action.CANCEL";
    public static final String ACTION_SAVE = "com.mivorio.dev184849.app277480.Podcast5753.PlaylistManager.action.SAVE";
    public static final String EXTRA_FILENAME = "com.mivorio.dev184849.app277480.PlaylistManager.extra.FILENAME";

    public static final String ACTION_EXPAND = "com.mivorio.dev184849.app277480.Podcast5753.PlaylistManager.action.EXPAND";
    public static final String EXTRA_PLAYLIST = "com.mivorio.dev184849.app277480.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev184849.app277480.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev184849.app277480.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev184849.app277480.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev184849.app277480.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Has no effect when the filename extra is the empty string; a missing (null) filename still
     * asks for a save, which then ends as ERROR_SAVING.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev184849.app277480.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String ACTION_LOAD = "com.mivorio.dev184849.app277480.Podcast5753.PlaylistManager.action.LOAD";
    /**
     * Defaults to AlarmManager.INTERVAL_DAY (86,400,000 ms); zero or a negative value turns off
     * the age check in loadSavedPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev184849.app277480.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Carries EXTRA_STATUS with the status name, plus the filename or playlist id when one is
     * known.
     */
    public static final String BROADCAST_ERROR = "com.mivorio.dev184849.app277480.Podcast5753.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_STATUS = "com.mivorio.dev184849.app277480.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev184849.app277480.PlaylistManager.extra.PLAYLIST_ID";

    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev184849.app277480.Podcast5753.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev184849.app277480.Podcast5753.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev184849.app277480.Podcast5753.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev184849.app277480.Podcast5753.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * SharedPreferences file and key that hold the last status name, so it can be read outside
     * this service instance.
     */
    private static final String PREF_FILE_KEY = "com.mivorio.dev184849.app277480.Podcast5753.PlaylistManager";
    private static final String PREF_STATUS_KEY = "STATUS";

    /**
     * Volatile because the worker thread assigns these fields while onStartCommand and onDestroy
     * read them on the main thread.
     */
    private volatile Podcast5754_PlaylistSerializer serializer;
    private volatile Podcast5754_PlaylistBuilder builder;
    /**
     * Set by a cancel request and not cleared afterwards, so any later load or expand job in this
     * instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Broadcasts read this field, so setStatus has to run before the matching broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Podcast5753_PlaylistManager() {
        super("Podcast5753_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (serializer != null) {
                    serializer.state = SerializerState.CANCELLED;
                }

                if (builder != null) {
                    builder.cancel();
                }

                // stopSelf without a start id asks the service to stop even if other intents are
                // still queued.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A serializer is left alone while saving, so a write in progress finishes instead of
        // being cut short.
        if (status != PlaylistStatus.SAVING && serializer != null &&
                (serializer.isPending() || serializer.isRunning())) {
            serializer.state = SerializerState.CANCELLED;
        }

        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // The status is persisted before any work starts, so isLoadingOrExpanding reports
                // true for the whole job.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
                handleLoading(filename, maxAge);
            }

            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                // A missing resource id extra falls back to 0.
                final int assocPlaylistFilesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int assocPlaylistTitlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int assocPlaylistDescriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int assocPlaylistTrackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // For example, filename "" gives false whatever the boolean extra says, while
                // "list.dat" with the extra set to true gives true.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                handleExpanding(playlist, assocPlaylistFilesId, assocPlaylistTitlesId, assocPlaylistDescriptionsId, assocPlaylistTrackTypesId, filename, saveAfterExpanding);
            }

            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }

            else if (ACTION_CANCEL.equals(action)) {
                // this is handled in onStartCommand()
            }
        }
    }

    /**
     * A cancel seen after the load wins over a loaded playlist, so nothing is reported as loaded
     * once cancelled. A null or empty filename skips loading and reports ERROR_LOADING.
     */
    private void handleLoading(final String filename, final long maxAge) {
        Playlist playlist = null;

        if (filename != null && !"".equals(filename)) {
            playlist = loadSavedPlaylist(filename, maxAge);

            // Cancellation can come from the flag, the serializer or a builder still held from an
            // earlier expand job.
            if (cancelled || (serializer != null && serializer.isCancelled())
                    || (builder != null && builder.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
            else if (playlist != null) {
                broadcastLoaded(playlist, filename);
            }
            else {
                // Also reached when the serializer failed or was cancelled inside load, in which
                // case the status may still be LOADING.
                broadcastNotLoaded(filename);
            }
        }
        else {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
        }
    }

    /**
     * The serializer is stored in the field so that a cancel or onDestroy can see it. On success
     * the method returns before reaching the shared error path.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            serializer = new Podcast5754_PlaylistSerializer(playlist);

            try {
                serializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException e) {
                // The exception is only logged; the status and broadcast below report the failure.
                e.printStackTrace();
            }
        }

        // reached on missing input or a failed write
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sends the EXPANDED broadcast before any save, so receivers hear of the expanded playlist
     * first and get the save result in a later broadcast. When saving, the status moves from
     * EXPANDED to SAVING.
     */
    private void handleExpanding(final Playlist playlist, final int assocPlaylistFilesId,
                                 final int assocPlaylistTitlesId, final int assocPlaylistDescriptionsId,
                                 final int assocPlaylistTrackTypesId, final String filename,
                                 final boolean saveAfterExpanding) {
        if (playlist == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            // No playlist id is available, so the error carries neither filename nor id.
            broadcastError(null, null);
            return;
        }

        Playlist expandedPlaylist = null;

        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            return;
        }
        else if (playlist != null) {
            Resources res = getResources();

            if (res != null) {
                // Kept in the field before building so that a cancel arriving during build can
                // reach this builder.
                builder = new Podcast5754_PlaylistBuilder(
                        playlist.getId(),
                        playlist.getActivityClassName());

                if (builder != null) {
                    // The four string arrays give the files, titles, descriptions and track types,
                    // passed to setEntries in that order.
                    expandedPlaylist = builder
                            .setName(playlist.getName())
                            .setShuffleMode(playlist.getShuffleMode())
                            .setRepeatMode(playlist.getRepeatMode())
                            .setCurrentIndex(playlist.getCurrentIndex())
                            .setEntries(res.getStringArray(assocPlaylistFilesId),
                                    res.getStringArray(assocPlaylistTitlesId),
                                    res.getStringArray(assocPlaylistDescriptionsId),
                                    res.getStringArray(assocPlaylistTrackTypesId)
                            )
                            .build();
                }
            }
        }

        // Checked before the result, so that anything a cancelled build returned is not broadcast
        // as expanded.
        if (builder != null && builder.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
        }
        else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            broadcastExpanded(expandedPlaylist);
            if (saveAfterExpanding) {
                // Any save failure is reported separately as ERROR_SAVING, after EXPANDED has
                // already been broadcast.
                savePlaylist(expandedPlaylist, filename);
            }
        }
        else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlist.getId());
        }
    }

    /**
     * Returns UNKNOWN when nothing was ever stored. A stored string that is not a PlaylistStatus
     * constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREF_FILE_KEY, MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREF_STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS_KEY,
                    PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * commit writes synchronously on the calling thread, so the new value is stored before the
     * caller sends its broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREF_FILE_KEY, MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(PREF_STATUS_KEY, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or in error, and sets
     * STALE, NOT_FOUND or ERROR_LOADING for the first three cases.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        serializer = new Podcast5754_PlaylistSerializer();

        if (serializer != null) {
            try {
                // The time is taken before load, so the age does not include the time spent
                // reading the file.
                final long now = System.currentTimeMillis();
                serializer.load(this, filename);

                // When the serializer was cancelled or failed during load, this returns null and
                // leaves the status unchanged.
                if (!serializer.isCancelled() && !serializer.hasError()) {

                    // Example: now 10,000,000 and timestamp 9,000,000 give an age of 1,000,000 ms,
                    // under the one-day default, so the playlist is FRESH.
                    long playlistAge = now - serializer.timestamp;

                    // A negative age means the saved timestamp is later than now; it counts as
                    // stale unless maxAge is zero or less.
                    if (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = serializer.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // Must be caught before IOException because FileNotFoundException is a subclass of
                // it.
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Sends the current status field, so the caller must set the failure status first.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcastMsg = new Intent();
        broadcastMsg.setAction(BROADCAST_ERROR);
        broadcastMsg.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastMsg.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastMsg.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastMsg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastMsg);
    }

    /**
     * Does nothing for a null playlist; handleLoading only calls it with a non-null one.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {

        if (playlist != null) {
            Intent broadcastMsg = new Intent();
            broadcastMsg.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastMsg.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastMsg.putExtra(EXTRA_PLAYLIST, playlist);
            broadcastMsg.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastMsg);
        }
    }

    /**
     * The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart; it can still read
     * LOADING when the serializer was cancelled or failed inside load.
     */
    private void broadcastNotLoaded(String filename) {

        Intent broadcastMsg = new Intent();
        broadcastMsg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastMsg.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastMsg.putExtra(EXTRA_STATUS, status.name());
        broadcastMsg.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcastMsg);
    }

    /**
     * The id is also sent as a separate extra, so receivers can match the result to their request
     * without reading the playlist itself.
     */
    private void broadcastExpanded(Playlist expandedPlaylist) {

        if (expandedPlaylist != null) {
            Intent broadcastMsg = new Intent();
            broadcastMsg.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastMsg.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastMsg.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
            broadcastMsg.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
            sendBroadcast(broadcastMsg);
        }
    }

    /**
     * Sent only after save returned without an exception and the status became SAVED.
     */
    private void broadcastSaved(String filename) {

        Intent broadcastMsg = new Intent();
        broadcastMsg.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastMsg.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastMsg.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcastMsg);
    }

    /**
     * Reads the persisted status, which keeps the last value written even after the service has
     * stopped.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * True for either state, for callers that must wait until a playlist is available.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True for either state, since an expand may go on to save its result.
     */
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }
}
