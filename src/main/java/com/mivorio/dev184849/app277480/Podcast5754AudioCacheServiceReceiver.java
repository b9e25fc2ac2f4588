/*
 * Keeps the Podcast5754 list screen in step with cache service broadcasts. Tracks are matched by
 * calling playlist.indexOf on the FROM_URI extra. A finished or already-cached download of a
 * playlist track starts playback of that track when AUTOPLAY is set. Deleting a playlist track
 * shows a toast. LOADED for this app's cache file runs a new CacheRefreshTask and refreshes the
 * list. Status changes only refresh the list, and errors show their message as a toast.
 */
package com.mivorio.dev184849.app277480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Handles events fired from the {@link AudioCacheService}
 *
 */
public class Podcast5754AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The list activity whose adapter, playlist, service and load task are used by the branches.
	 */
	final Podcast5754 activity;
	
	public Podcast5754AudioCacheServiceReceiver(Podcast5754 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Just refresh the list
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev184849.app277480.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String trackId = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
			if (trackId != null && trackId.length() > 0) {
				int index = -1;
				if (activity.playlist != null) {
					// Index stays -1 when there is no playlist or indexOf does not find the uri.
					// Either way the broadcast has no effect.
					index = activity.playlist.indexOf(trackId);
				}
				if (index != -1) {
					if (intent.getBooleanExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", false)) {
						if (activity.audioService != null) {
							// When the service is bound, it is given this playlist, reset and set
							// to tracking before the play intent arrives. When unbound, only the
							// intent is sent.
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.reset();
							activity.audioService.setTracking(true);
						}
						
						Intent startIntent = new Intent("com.mivorio.dev184849.app277480.audio.action.PLAY", null, activity, AudioService.class);
						// For example, a uri at playlist position 2 sends TRACK_INDEX 2 with
						// player type 2.
						startIntent.putExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", index);
						startIntent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 2);
						activity.startService(startIntent);

						// Binding is requested after the start intent, whether or not the service
						// was already bound.
						activity.bindAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.DELETED".equals(action)) {
			String trackId = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
			if (trackId != null && trackId.length() > 0) {
				if (activity.playlist != null) {
					// Only deletions of tracks in this playlist produce the toast.
					int index = activity.playlist.indexOf(trackId);
					if (index != -1) {
						Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.LOADED".equals(action)) {
			// The cache data for the current app is loaded (or updated).
			String filename = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILENAME");
			if (filename != null && filename.equals("Podcast5754_cache.dat")) {
				// Each LOADED for this file replaces activity.loadTask with a new task and
				// executes it.
				activity.loadTask = new CacheRefreshTask(activity);
				if (activity.loadTask != null) {
					activity.loadTask.execute();
				}

				// Just refresh the list
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.CANCELLED".equals(action)) {
			// Nothing to do when a download is cancelled
		} else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.ERROR".equals(action)) {
			// Show the error message
			String msg = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.ERROR_MESSAGE");
			if (msg != null && msg.length() > 0) {
				// A null or empty message shows no toast.
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		}
	}
}
