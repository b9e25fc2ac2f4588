/*
 * Binds the episode screen to the playback service and decides whose playlist is kept. With a
 * local playlist, an empty service playlist is replaced and reset and an exactly matching one is
 * adopted. A different one is replaced only when it is not preparing, playing or paused, so
 * playback in progress is left alone. Without a local playlist, the screen adopts the service's
 * playlist only for player type 2, when the playlist names this class. That means the activity
 * class name matches, or the class name contains the owner tag.
 */
package com.mivorio.dev184849.app277480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {
	final Podcast5754_Episode episode;
	EpisodeServiceConnection(Podcast5754_Episode activity) {
		episode = activity;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		episode.audioService = (AudioService)((ServiceBinder)service).getService();
		if( episode.audioService != null ) {
			// serviceBound stays false when getService returns null, so a null service never
			// counts as bound here.
			episode.serviceBound = true;
			episode.syncSeekBar();
			if( episode.playlist != null ) {
				Playlist pl = episode.audioService.getPlaylist();
				if( pl == null || pl.size() == 0 ) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.reset();
				} else if( episode.playlist.matchesExactly(pl) ) {
					// Adopting the service's own instance keeps later isSamePlaylist and
					// getCurrentIndex checks on the object the service updates.
					episode.playlist = pl;
				} else if( pl.getState() != PlaybackState.Preparing
					&& pl.getState() != PlaybackState.Playing
					&& pl.getState() != PlaybackState.Paused ) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.reset();
				}
				episode.invalidateOptionsMenu();
				// When the service is paused on this screen's own track, the time starts blinking.
				if( episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex ) {
					if( episode.audioService.getState() == PlaybackState.Paused ) {
						AudioItem item = episode.playlist.getCurrentItem();
						if( item != null ) {
							if( item.isSameAs(episode.audioService.getCurrentItem()) ) {
								episode.startBlinking();
							}
						}
					}
				}
			} else {
				Playlist pl = episode.audioService.getPlaylist();
				if( pl != null && pl.size() > 0 ) {
					if( episode.audioService.getPlayerType() == 2 ) {
						String className = episode.getClass().getName();
						if( className.equals(pl.getActivityClassName()) || className.contains(pl.getOwnerTag()) ) {
							episode.playlist = pl;
							// Shows the track the service is on, not a track chosen by this
							// screen.
							episode.showTrack(episode.playlist.getCurrentIndex());
						}
					}
				}
			}
		}
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.serviceBound = false;
		episode.audioService = null;
	}
}
