/*
 * Binds the list screen to the audio cache service. On connect it switches to the shared
 * Podcast5754 cache file and turns on tracking when the audio service holds the same playlist. It
 * then hands the cache to the list adapter and updates the controls. On disconnect it clears the
 * bound flag and the cache state, and detaches the adapter.
 */
package com.mivorio.dev184849.app277480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection implements ServiceConnection {
	final Podcast5754 podcast;
	PodcastCacheConnection(Podcast5754 activity) {
		podcast = activity;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		podcast.cacheBound = true;
		podcast.audioCacheService.switchCache("Podcast5754_cache.dat");
		if( podcast.audioService != null && podcast.playlist != null ) {
			if( podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()) ) {
				// Tracking is only switched on here, never off; a different playlist leaves the
				// service's setting as it was.
				podcast.audioService.setTracking(true);
			}
		}
		PodcastListAdapter adapter = (PodcastListAdapter)podcast.getListAdapter();
		if( adapter != null ) adapter.setCacheStore(podcast.audioCacheService);
		podcast.updateControls();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.cacheBound = false;
		podcast.clearCacheState();
		PodcastListAdapter adapter = (PodcastListAdapter)podcast.getListAdapter();
		if( adapter != null ) adapter.setCacheStore(null);
	}
}
