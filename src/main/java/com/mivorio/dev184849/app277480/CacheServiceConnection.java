/*
 * Wires the audio cache service into the shared Podcast5753 fields when it binds: picks the cache
 * file, hands the service to the list adapter and refreshes controls. Unbinding clears the bound
 * flag, the cache state and the adapter's reference.
 */
package com.mivorio.dev184849.app277480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
	implements
		ServiceConnection {

	CacheServiceConnection (Podcast5753 podcast) {
		this.podcast = podcast;
	}

	public final void onServiceConnected (ComponentName className, IBinder binder) {
		podcast.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService ();
		podcast.audioCacheBound = true;

		podcast.audioCacheService.switchCache ("Podcast5753_cache.dat");

		// Tracking is switched on only when the playback service is already bound and holds this
		// same playlist.
		if (podcast.audioService != null && podcast.playlist != null) {
			if (podcast.playlist.isSamePlaylist (podcast.audioService.getPlaylist ())) {
				podcast.audioService.setTracking (true);
			}
		}

		PodcastListAdapter adapter = (PodcastListAdapter)podcast.getListAdapter ();
		if (adapter != null) {
			adapter.setCacheStore (podcast.audioCacheService);
		}

		podcast.updateControls ();
	}

	public final void onServiceDisconnected (ComponentName className) {
		podcast.audioCacheBound = false;

		podcast.clearCacheState ();

		PodcastListAdapter adapter = (PodcastListAdapter)podcast.getListAdapter ();
		if (adapter != null) {
			adapter.setCacheStore (null);
		}
	}

	private final Podcast5753 podcast;
}
