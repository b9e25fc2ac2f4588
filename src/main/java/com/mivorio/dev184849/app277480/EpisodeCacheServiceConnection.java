package com.mivorio.dev184849.app277480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection
	implements
		ServiceConnection {

	EpisodeCacheServiceConnection (Podcast5753_Episode episode) {
		this.episode = episode;
	}

	public final void onServiceConnected (ComponentName className, IBinder binder) {
		episode.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService ();
		// The bound flag is set even when getService returned null; the steps below are then
		// skipped.
		episode.audioCacheBound = true;

		if (episode.audioCacheService != null) {
			// Same cache file as Podcast5753, so both screens read one store.
			episode.audioCacheService.switchCache ("Podcast5753_cache.dat");
	
			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem (episode.index);
				if (item != null) {
					// Store filename
					episode.setFileName (item.getFileName ());
	
					if (episode.audioService != null) {
						boolean playingThisTrack = (episode.playlist.matches (episode.audioService.getPlaylist ())) &&
							episode.audioService.getCurrentIndex () == episode.index;
						// While this track is the service's current one, cache status is not shown
						// from here.
						if (!playingThisTrack) 
							episode.showCacheStatus (item.getFileName ());
					}
					else {
						episode.showCacheStatus (item.getFileName ());
					}
				}
	
				// Runs even when no item exists at index.
				episode.refreshProgress ();
			}
		}
	}
	
	public void onServiceDisconnected (ComponentName name) {
		episode.audioCacheBound = false;
		episode.audioCacheService = null;
	}

	private final Podcast5753_Episode episode;
}
