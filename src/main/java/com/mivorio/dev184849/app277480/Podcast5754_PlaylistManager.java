/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a broadcast. onHandleIntent dispatches on the intent action. Load reads
 * a saved playlist through the serializer and checks its age; expand builds a full playlist from
 * string-array resources through the builder and can then save it; save writes a playlist through
 * the serializer. Each step records a PlaylistStatus in a field and in private shared preferences,
 * so other components can poll progress through the static helpers without binding. Cancel
 * requests are caught in onStartCommand on the main thread, which flags the volatile fields that
 * the worker checks after each step.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast5754_PlaylistManager extends IntentService
{
	private static final String TAG = "PlaylistManager";
	/**
	 * Name of the private preferences file that holds the persisted status, shared by setStatus
	 * and the static getStatus.
	 */
	private static final String PREFS_STATUS_CONTAINER = "com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager";
	/**
	 * Key under which the status is stored as its enum constant name.
	 */
	private static final String PREFS_STATUS_OPTION = "STATUS";
	public static final String ACTION_CANCEL = "com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND = "com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.action.EXPAND";
	public static final String ACTION_LOAD = "com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.action.SAVE";
	public static final String EXTRA_STATUS = "com.mivorio.dev184849.app277480.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.mivorio.dev184849.app277480.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev184849.app277480.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST = "com.mivorio.dev184849.app277480.PlaylistManager.extra.PLAYLIST";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev184849.app277480.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev184849.app277480.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev184849.app277480.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev184849.app277480.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev184849.app277480.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev184849.app277480.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String BROADCAST_PREFIX = "com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".broadcast.PLAYLIST_SAVED";
	/**
	 * Replaced by each expand request and kept afterwards; volatile because onStartCommand and
	 * onDestroy read and cancel it on the main thread while the worker thread uses it.
	 */
	private volatile Podcast5754_PlaylistBuilder builder;
	/**
	 * Replaced by each load and each save, so cancellation on the main thread reaches whichever
	 * serializer the worker is using at that time.
	 */
	private volatile Podcast5754_PlaylistSerializer serializer;
	/**
	 * Last status set by setStatus; the error and not-loaded broadcasts send its name to
	 * receivers.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only onStartCommand sets this, and nothing here clears it, so later load or expand intents
	 * handled by the same instance are reported as cancelled.
	 */
	private volatile boolean cancelled;


	public Podcast5754_PlaylistManager()
	{
		// Names the worker thread on which onHandleIntent runs.
		super("Podcast5754_PlaylistManager");
	}

	/*
	 * serialization methods
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAge)
	{
		// Returns a playlist only when the file loads without serializer error or cancellation and
		// is fresh; otherwise it returns null and sets STALE, NOT_FOUND or ERROR_LOADING. When the
		// serializer reports error or cancel, no status is set here, and onHandleIntent reports
		// the case from the serializer left in the field.
		final String methodName = "loadSavedPlaylist";

		if (BuildConfig.DEBUG)
		{
			final String FORMAT = "\"%s\", %d";
			final String msg = String.format(FORMAT, filename, maxAge);
			Log.d(TAG, methodName + ": " + msg);
		}//:if

		Playlist list = null;

		serializer = new Podcast5754_PlaylistSerializer();
		if (serializer != null)
		{
			try
			{
				// The clock is read before loading, so the time the load takes is not counted in
				// the age.
				final long currentTime = System.currentTimeMillis();
				serializer.load(this, filename);
				if (!serializer.hasError() && !serializer.isCancelled())
				{
					if (BuildConfig.DEBUG)
					{
						Log.d(TAG, "mPlaylistSerializer ID = " + serializer.id);
					}//:if

					final long savedTimestamp = serializer.timestamp;
					// Example: saved at 1,000,000 and now 1,090,000 gives an age of 90,000 ms,
					// which is fresh under the default one-day limit of 86,400,000 ms. A saved
					// timestamp later than now gives a negative age, which is rejected as stale
					// whenever maxAge is positive.
					final long age = currentTime - savedTimestamp;
					// a non-positive max age accepts any saved playlist
					if (maxAge <= 0 || (age >= 0 && age <= maxAge))
					{
						list = serializer.toPlaylist(this);
						if (BuildConfig.DEBUG)
						{
							Log.d(TAG, "playlist ID = " + list.getId());
						}//:if

						final String format = "Playlist deemed fresh, age: %sms, loaded: %s";
						final String message = String.format(format, age, filename);
						Log.d(TAG, methodName + ": " + message);

						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						final String format = "Playlist deemed stale, age: %sms, rejected: %s";
						final String message = String.format(format, age, filename);
						Log.d(TAG, methodName + ": " + message);

						setStatus(PlaylistStatus.STALE);
					}//:if..else
				}//:if
			}
			catch (FileNotFoundException ex)
			{
				// A missing file is not an error for the caller: the null result leads to a
				// not-loaded broadcast carrying NOT_FOUND.
				Log.w(TAG, "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}//:if

		return list;
	}

	private void setStatus(PlaylistStatus s)
	{
		// commit writes synchronously, so the persisted status is already on disk when the
		// following broadcast is sent and other components poll it.
		status = s;
		SharedPreferences options = getSharedPreferences(PREFS_STATUS_CONTAINER, MODE_PRIVATE);
		if (options != null)
		{
			SharedPreferences.Editor editor = options.edit();
			if (editor != null)
			{
				editor.putString(PREFS_STATUS_OPTION, s.name());
				editor.commit();
			}//if
		}//if
	}

	/**
	 * Reads the persisted status for callers outside the service and falls back to UNKNOWN when
	 * none was stored. valueOf throws IllegalArgumentException if the stored string is not a
	 * PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw)
	{
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences options = cw.getSharedPreferences(PREFS_STATUS_CONTAINER, MODE_PRIVATE);

		if (options != null && options.contains(PREFS_STATUS_OPTION))
		{
			final String defStatus = PlaylistStatus.UNKNOWN.name();
			final String statusName = options.getString(PREFS_STATUS_OPTION, defStatus);
			s = PlaylistStatus.valueOf(statusName);
			if (BuildConfig.DEBUG)
			{
				final String format = "got Status from prefs: %s";
				final String message = String.format(format, s);
				Log.d(TAG, message);
			}//:if
		}//:if

		return s;
	}

	/*
	 * Service Lifecycle Methods
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
	}//end onCreate()

	/**
	 * Runs on the worker thread, one queued intent at a time, so load, expand and save never
	 * overlap within one instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		final String methodName = "onHandleIntent";
		// A null intent does nothing, and no status or broadcast is produced for it.
		if (intent != null)
		{
			final String action = intent.getAction();

			if (BuildConfig.DEBUG)
			{
				final String FORMAT = "onHandleIntent() - action: %s";
				final String msg = String.format(FORMAT, action);
				Log.d(TAG, msg);
			}//:if

			if (ACTION_LOAD.equals(action))
			{
				// LOADING is stored before the filename is validated, so even a rejected request
				// moves the persisted status.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, playlists older than one day are rejected; callers pass zero
				// or a negative value to accept any age.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				Playlist playlist = null;

				// A null or empty filename skips the load and produces ERROR_LOADING with an error
				// broadcast.
				if (filename != null && !"".equals(filename))
				{
					if (BuildConfig.DEBUG)
					{
						final String FORMAT = "handleLoading: \"%s\", %d, mCancelled: %s";
						final String msg = String.format(FORMAT, filename, maxAge, cancelled);
						Log.d(TAG, methodName + ": " + msg);
					}//:if

					playlist = loadSavedPlaylist(filename, maxAge);
					// A serializer error or cancel is reported like a cancel request: CANCELLED_LOADING
					// plus an error broadcast. The builder field keeps the builder from an earlier
					// expand in this service instance, so its cancelled state also counts here.
					if (cancelled || (serializer != null && (serializer.hasError() || serializer.isCancelled())) || (builder != null && builder.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						// A null playlist here means loadSavedPlaylist set NOT_FOUND, STALE or
						// ERROR_LOADING, and the not-loaded broadcast carries that status.
						if (playlist != null)
						{
							broadcastLoaded(playlist, filename);
						}
						else
						{
							broadcastNotLoaded(filename);
						}//if..else
					}//if..else
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}//if..else
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist list = intent.getParcelableExtra(EXTRA_PLAYLIST);
				Playlist expandedPlaylist = null;
				String playlistId = null;

				if (list != null)
				{
					playlistId = list.getId();
					// The four resource ids must all be supplied, because 0 is not a valid
					// resource id for getStringArray.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0x0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0x0);
					final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0x0);
					final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0x0);

					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test when the flag is set; savePlaylist then
					// rejects it and reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (BuildConfig.DEBUG)
					{
						final String FORMAT = "handleExpanding: \"%s\", mCancelled: %s";
						final String msg = String.format(FORMAT, filename, cancelled);
						Log.d(TAG, methodName + ": " + msg);
					}//:if

					// A cancel that arrived before this request was handled skips the build
					// entirely.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, list.getId());
					}
					else if (list != null)
					{
						final Resources res = getResources();
						if (res != null)
						{
							final String listId = list.getId();
							// The new builder goes into the field before building starts, so a
							// cancel from onStartCommand reaches this build.
							builder = new Podcast5754_PlaylistBuilder(listId, list.getActivityClassName());

							if (builder != null)
							{
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descsResId);
								String[] trackTypes = res.getStringArray(typesResId);

								// Name, subtitle, icon URL and URL come from the incoming
								// playlist; the entries come from the four resource arrays, passed
								// in the same order.
								expandedPlaylist = builder.setName(list.getName())
										.setSubtitle(list.getSubtitle())
										.setIconUrl(list.getIconUrl())
										.setUrl(list.getUrl())
										.setEntries(files, titles, descriptions, trackTypes)
										.build();

								if (BuildConfig.DEBUG)
								{
									final String STR_FORMAT = "playlist ID = %s, activityClassName = %s";
									final String stringToLog = String.format(STR_FORMAT, list.getId(), list.getActivityClassName());
									Log.d(TAG, stringToLog);
								}//:if

								if (BuildConfig.DEBUG)
								{
									final String STR_FORMAT = "mPlaylistBuilder ID = %s";
									final String stringToLog = String.format(STR_FORMAT, builder.getId());
									Log.d(TAG, stringToLog);
								}//:if

								if (BuildConfig.DEBUG)
								{
									final String STR_FORMAT = "expandedPlaylist ID = %s, activityClassName = %s";
									final String stringToLog = String.format(STR_FORMAT, expandedPlaylist.getId(), list.getActivityClassName());
									Log.d(TAG, stringToLog);
								}//:if
							}//if
						}//if
					}
					else
					{
						expandedPlaylist = null;
					}//if..else

					// A builder cancelled during build takes precedence over any playlist it
					// returned.
					if (builder != null && builder.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						broadcastExpanded(expandedPlaylist);
						// The save runs on this worker thread before the next queued intent. It
						// sets SAVING and then SAVED or ERROR_SAVING, so it overwrites EXPANDED.
						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, filename);
						}//if
					}
					else
					{
						// Reached when the build returned null or the resources were unavailable.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, list.getId());
					}//if..else
				}
				else
				{
					// An expand intent without a playlist extra fails at once, and the error
					// broadcast carries neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}//if..else
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Validation of the playlist and filename happens inside savePlaylist, which sets
				// SAVING again once they pass.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
			}//if..else

		}//:if
	}//end onHandleIntent()

	/**
	 * Runs on the main thread for every start request before super queues the intent, so a cancel
	 * takes effect while a long load or build is still running on the worker.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (BuildConfig.DEBUG)
			{
				final String FORMAT = "onStartCommand() - action: %s";
				final String msg = String.format(FORMAT, action);
				Log.d(TAG, msg);
			}//if

			// cancel requests are handled here, ahead of the queued work
			if (ACTION_CANCEL.equals(action))
			{
				// Setting the flag first means that work which ignores the serializer and builder
				// states is still reported as cancelled when the worker checks it.
				cancelled = true;
				if (serializer != null)
				{
					// The serializer's state is set directly, which makes its isCancelled report
					// true to the worker's checks.
					serializer.state = SerializerState.CANCELLED;
				}//if
				if (builder != null)
				{
					builder.cancel();
				}//if
				// Stopping the service also runs onDestroy, which repeats the cancellation checks.
				stopSelf();
			}//:if
		}//:if

		// Every intent, cancel included, is still queued for onHandleIntent, where the cancel
		// branch does nothing further.
		return super.onStartCommand(intent, flags, startId);
	}//end onStartCommand()

	@Override
	public void onDestroy()
	{
		// A save in progress is not interrupted when the recorded status is SAVING; otherwise a
		// serializer that is still saving or loading is marked cancelled.
		if (status != PlaylistStatus.SAVING && (serializer != null && (serializer.isSaving() || serializer.isLoading())))
		{
			serializer.state = SerializerState.CANCELLED;
		}//if

		if (builder != null)
		{
			// A builder that is running or already finished is cancelled; its state in other cases
			// is left as it is.
			if (builder.isRunning() || builder.isFinished())
			{
				builder.cancel();
			}//if
		}//if

		super.onDestroy();
	}//end onDestroy()

	private void savePlaylist(final Playlist playlist, final String filename)
	{
		// Requires a non-null playlist and a non-empty filename. Success sets SAVED, broadcasts
		// and returns early. Failed validation or an IOException falls through to ERROR_SAVING and
		// an error broadcast with the filename.
		final String methodName = "savePlaylist";
		if (BuildConfig.DEBUG)
		{
			final String format = "savePlaylist(), filename: %s";
			final String message = String.format(format, filename);
			Log.d(TAG, methodName + ": " + message);

			final String format2 = "playlist: %s";
			final String message2 = String.format(format2, playlist);
			Log.d(TAG, methodName + ": " + message2);
		}//:if

		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			if (BuildConfig.DEBUG)
			{
				final String format = "Saving playlist to: \"%s\"";
				final String message = String.format(format, filename);
				Log.d(TAG, message);
			}//:if
			// The serializer is built around the playlist and stored in the field, so onDestroy
			// and cancel requests can see it.
			serializer = new Podcast5754_PlaylistSerializer(playlist);
			if (BuildConfig.DEBUG)
			{
				Log.d(TAG, "playlist ID = " + playlist.getId());
			}//:if
			if (BuildConfig.DEBUG)
			{
				Log.d(TAG, "mPlaylistSerializer ID = " + serializer.id);
			}//:if

			if (serializer == null)
			{
				return;
			}//if

			try
			{
				serializer.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}//try..catch
		}//if

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}//end savePlaylist()

    /*
     * comms methods
     */
	private void broadcastError(String filename, String playlistId)
	{
		// Receivers tell which request failed by the status extra and by whichever of filename and
		// playlist id is non-null; load errors send a filename and expand errors send an id.
		final String format = "broadcastError(), status: %s";
		final String message = String.format(format, status);
		Log.d(TAG, message);

		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}//if
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}//if
		sendBroadcast(intent);
	}//end broadcastError()

	/**
	 * Sends both the expanded playlist and its id; a null playlist sends nothing.
	 */
	private void broadcastExpanded(Playlist expandedPlaylist)
	{
		final String format = "broadcastExpanded(), status: %s";
		final String message = String.format(format, status);
		Log.d(TAG, message);

		if (expandedPlaylist != null)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
			intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
			sendBroadcast(intent);
		}//if
	}//end broadcastExpanded()

	/**
	 * Unlike the error and not-loaded broadcasts, this one carries no status extra, only the
	 * playlist and the filename it came from.
	 */
	private void broadcastLoaded(Playlist playlist, String filename)
	{
		final String methodName = "broadcastLoaded";
		final String format = "broadcastLoaded(), status: %s";
		final String message = String.format(format, status);
		Log.d(TAG, methodName + ": " + message);

		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		}//if
	}//end broadcastLoaded()

	/**
	 * The status extra tells receivers why nothing was loaded, for example NOT_FOUND or STALE.
	 */
	private void broadcastNotLoaded(String filename)
	{
		final String methodName = "broadcastNotLoaded";
		final String format = "broadcastNotLoaded(), status: %s";
		final String message = String.format(format, status);
		Log.d(TAG, methodName + ": " + message);

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}//end broadcastNotLoaded()

	/**
	 * Carries only the filename that was written.
	 */
	private void broadcastSaved(String filename)
	{
		final String methodName = "broadcastSaved";
		final String format = "broadcastSaved(), status: %s";
		final String message = String.format(format, status);
		Log.d(TAG, methodName + ": " + message);

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}//end broadcastSaved()

	/**
	 * Reads the persisted value rather than the field, so it reflects the last status written by
	 * any instance of the service.
	 */
	static boolean isExpanding(ContextWrapper cw)
	{
		PlaylistStatus s = getStatus(cw);
		return (s == PlaylistStatus.EXPANDING);
	}//end isExpanding()

	/**
	 * True while a load or an expand is the last recorded step.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus s = getStatus(cw);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}

	/**
	 * True while a save or an expand is the last recorded step; an expand can lead to a save.
	 */
	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus s = getStatus(cw);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}//end isSavingOrExpanding()

}//end class Podcast5754_PlaylistManager
