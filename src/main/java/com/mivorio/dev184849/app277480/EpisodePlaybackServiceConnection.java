package com.mivorio.dev184849.app277480;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlaybackServiceConnection
	implements
		ServiceConnection {

	EpisodePlaybackServiceConnection (Podcast5753_Episode episode) {
		this.episode = episode;
	}

	public final void onServiceConnected (ComponentName className, IBinder binder) {
		episode.audioService = (AudioService)((ServiceBinder)binder).getService ();
		if (episode.audioService != null) {
			// A null service leaves audioServiceBound false and skips everything below.
			episode.audioServiceBound = true;
		 
			episode.updateSeekBar ();
	
			if (episode.playlist != null) {
				Playlist p = episode.audioService.getPlaylist ();
				// An absent or empty service playlist is replaced by ours and the service is
				// reset.
				if (p == null || p.size () == 0) {
					episode.audioService.setPlaylist (episode.playlist);
					episode.audioService.reset ();
				}
				else if (episode.playlist.matchesExactly (p)) {
					// An exact match makes the episode share the service's instance.
					episode.playlist = p;
				}
				else {
					// Keep the service's playlist while it is busy with it
					switch (p.getState ()) {
					case Preparing:
					   	break;

					case Playing:
					   	break;

					case Paused:
					   	break;

					default:
						// Any state other than Preparing, Playing or Paused hands the service our
						// playlist.
						episode.audioService.setPlaylist (episode.playlist);
						episode.audioService.reset ();
						break;
					}
				}
	
				episode.invalidateOptionsMenu ();
	
				if (episode.audioService != null) {
					// Stops the blink only if this episode is current and the service is paused on that
					// same item.
					if (episode.playlist.getCurrentIndex () == episode.trackIndex && 
						episode.audioService.getState () == PlaybackState.Paused) {
						AudioItem item = episode.playlist.getCurrentItem ();
						if (item != null && item.isSameAs (episode.audioService.getCurrentItem ()))
							episode.stopBlink ();
					}
				}
			}
			else {
				Playlist p = episode.audioService.getPlaylist ();
				if (p != null) {
					// Without our own playlist, adopts the service's only if it is non-empty, the
					// service's player type is 2, and its owner name or tag fits this class.
					if (p.size () > 0 && episode.audioService.getPlayerType () == 2) {
						String episodeClassName = episode.getClass ().getName ();
						String playlistClassName = p.getActivityClassName ();
						if (episodeClassName.equals (playlistClassName) || episodeClassName.contains (p.getOwnerTag ())) {
							episode.playlist = p;
							episode.showTrack (episode.playlist.getCurrentIndex ());
						}
					}
				}
			}
		}
	}

	public final void onServiceDisconnected (ComponentName componentname) {
		episode.audioServiceBound = false;
		// Cleared so later callbacks see no service.
		episode.audioService = null;
	}

	private final Podcast5753_Episode episode;
}
