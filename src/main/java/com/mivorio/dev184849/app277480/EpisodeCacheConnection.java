/*
 * Binds the episode screen to the audio cache service. On connect it switches the service to the
 * shared Podcast5754 cache file and updates the shown track's status. It also loads that track's
 * stored progress unless the audio service is on the same track. On disconnect both the flag and
 * the reference are cleared.
 */
package com.mivorio.dev184849.app277480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
	final Podcast5754_Episode episode;
	EpisodeCacheConnection(Podcast5754_Episode activity) {
		episode = activity;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// cacheBound is set even when getService returns null. Only the block below is
		// guarded.
		episode.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		episode.cacheBound = true;
		if( episode.audioCacheService != null ) {
			// PodcastCacheConnection uses the same file name, so the list and episode screens read
			// the same cache entries.
			episode.audioCacheService.switchCache("Podcast5754_cache.dat");
			if( episode.playlist != null ) {
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if( item != null ) {
					episode.updateStatusFor(item.getUri());
					boolean playing = false;
					if( episode.audioService != null )
						playing
							= episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
								&& episode.audioService.getTrackIndex() == episode.trackIndex;
					// A stored position is loaded only when the audio service is not on this
					// playlist at this screen's track index. Otherwise it would overwrite the live
					// position.
					if( !playing )
						episode.updateProgressFor(item.getUri());
				}
				episode.refreshOptionsMenu();
			}
		}
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.cacheBound = false;
		episode.audioCacheService = null;
	}
}
