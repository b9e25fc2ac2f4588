/*
 * Handles binding of the audio cache service for one episode screen. Once bound, it selects the
 * shared cache file, shows the cache status and stored position of the episode's track and
 * refreshes the menu; unbinding drops the reference.
 */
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
		episode.audioCache = (AudioCacheService)((ServiceBinder)binder).getService ();
		episode.audioCacheBound = true;

		if (episode.audioCache != null) {
			episode.audioCache.switchCache ("Podcast5753_cache.dat");
	
			if (episode.playlist != null) {
				// trackIndex picks the episode's item; a null item skips the status and progress
				// steps, but the menu is still updated.
				AudioItem item = episode.playlist.getItem (episode.trackIndex);
				if (item != null) {
					// Show its cache status
					episode.refreshStatus (item.getUri ());
	
					if (episode.audioService != null) {
						boolean playingThisTrack = (episode.playlist.isSamePlaylist (episode.audioService.getPlaylist ())) &&
							episode.audioService.getTrackIndex () == episode.trackIndex;
						// While this track is the service's current one, its stored position is not loaded
						// from here.
						if (!playingThisTrack) 
							episode.updateProgress (item.getUri ());
					}
					else {
						// With no playback service bound yet, the stored position is always
						// loaded.
						episode.updateProgress (item.getUri ());
					}
				}
	
				episode.updateMenuItems ();
			}
		}
	}
	
	public void onServiceDisconnected (ComponentName name) {
		episode.audioCacheBound = false;
		episode.audioCache = null;
	}

	private final Podcast5753_Episode episode;
}
