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

		// Selects this podcast's cache file before any lookup or adapter use.
		podcast.audioCacheService.switchCache ("Podcast5753_cache.dat");

		Podcast5753.access$4000 ();

		if (podcast.audioService != null && podcast.playlist != null) {
			// Tracking is only ever switched on here, and only when the service holds a matching
			// playlist.
			if (podcast.playlist.matches (podcast.audioService.getPlaylist ())) {
				podcast.audioService.setTracking (true);
			}
		}

		PodcastListAdapter adapter = (PodcastListAdapter)podcast.getListAdapter ();
		if (adapter != null) {
			adapter.setCacheStore (podcast.audioCacheService);
		}

		Podcast5753.access$5900 (podcast);
	}

	/**
	 * The adapter drops its cache store. The audioCacheService field itself keeps its reference.
	 */
	public final void onServiceDisconnected (ComponentName className) {
		podcast.audioCacheBound = false;

		Podcast5753.access$6400 (podcast);

		Podcast5753.access$4000 ();

		PodcastListAdapter adapter = (PodcastListAdapter)podcast.getListAdapter ();
		if (adapter != null) {
			adapter.setCacheStore ((CacheStore)null);
		}
	}

	private final Podcast5753 podcast;
}
