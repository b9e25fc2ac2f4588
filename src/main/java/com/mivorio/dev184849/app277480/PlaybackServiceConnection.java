/*
 * Binds the podcast list screen to the playback service. It stores the service, refreshes the
 * shared playback state and reconciles playlists, then updates the controls and the options menu.
 */
package com.mivorio.dev184849.app277480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection
	implements
		ServiceConnection {

	PlaybackServiceConnection (Podcast5753 podcast) {
		this.podcast = podcast;
	}

	public final void onServiceConnected (ComponentName className, IBinder binder) {
		podcast.audioService = (AudioService)((ServiceBinder)binder).getService ();
		podcast.audioServiceBound = true;

		Podcast5753.refreshPlaybackState ();

		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist p = podcast.audioService.getPlaylist ();
			// An empty service gets this playlist. If the service already holds an exact match,
			// the service's instance is adopted and passed to the adapter. Any other playlist is
			// left untouched.
			if (p == null || p.size () == 0) {
				podcast.audioService.setPlaylist (podcast.playlist);
				podcast.audioService.reset ();
				podcast.audioService.setTracking (Podcast5753.isTracking ());
			}
			else if (podcast.playlist.matchesExactly (p)) {
				podcast.playlist = p;
				podcast.audioService.reset ();
				podcast.audioService.setTracking (Podcast5753.isTracking ());
				PodcastListAdapter adapter = (PodcastListAdapter)podcast.getListAdapter ();
				if (adapter != null) {
					adapter.setPlaylist (p);
				}
			}
	
			podcast.updateControls ();
		}

		podcast.invalidateOptionsMenu ();
	}

	/**
	 * Only the flag is cleared; audioService keeps its reference.
	 */
	public final void onServiceDisconnected (ComponentName componentname) {
		podcast.audioServiceBound = false;
	}

	private final Podcast5753 podcast;
}
