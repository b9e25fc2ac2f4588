/*
 * Binds the list screen to the playback service. An empty service playlist is replaced by the
 * local one. An exactly matching one replaces the local playlist and the adapter's. In both cases
 * the service is reset and its tracking flag copied from Podcast5754.isTracking(). Any other
 * service playlist is left untouched. Controls update only with both a playlist and a service, but
 * the menu is always invalidated.
 */
package com.mivorio.dev184849.app277480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastAudioConnection implements ServiceConnection {
	final Podcast5754 podcast;
	PodcastAudioConnection(Podcast5754 activity) {
		podcast = activity;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		podcast.audioService = (AudioService)((ServiceBinder)service).getService();
		// serviceBound is set before the null check, so the flag is true even when getService
		// returns null.
		podcast.serviceBound = true;
		Podcast5754.refreshPlaybackState();
		if( podcast.playlist != null && podcast.audioService != null ) {
			Playlist pl = podcast.audioService.getPlaylist();
			if( pl == null || pl.size() == 0 ) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.reset();
				podcast.audioService.setTracking(Podcast5754.isTracking());
			} else if( podcast.playlist.matchesExactly(pl) ) {
				podcast.playlist = pl;
				podcast.audioService.reset();
				podcast.audioService.setTracking(Podcast5754.isTracking());
				PodcastListAdapter adapter = (PodcastListAdapter)podcast.getListAdapter();
				if( adapter != null ) adapter.setPlaylist(pl);
			}
			podcast.updateControls();
		}
		podcast.invalidateOptionsMenu();
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		podcast.serviceBound = false;
	}
}
