/*
 * Updates the episode seek bar and time label from the playback service and reposts itself every
 * second while playing; once the service is paused or idle, it stops rescheduling.
 */
package com.mivorio.dev184849.app277480;

final class EpisodeProgressRunnable
	implements
		Runnable {

	EpisodeProgressRunnable (Podcast5753_Episode episode) {
		this.episode = episode;
	}

	public final void run () {
		if (episode.seekBar != null && episode.audioService != null && 
			(episode.audioService.isPlaying () ||
				episode.audioService.isPaused ())) { 
			boolean playingThisTrack = (episode.playlist != null && episode.playlist.isSamePlaylist (episode.audioService.getPlaylist ())) &&
				episode.audioService.getTrackIndex () == episode.trackIndex;
			if (playingThisTrack) {
				int pos = episode.audioService.getPosition ();
				// A position of 0 or less shows as 0:00, with the bar at the start.
				if (pos > 0) {
					episode.seekBar.setProgress (pos);
	
					episode.setCurrentTime (TimeFormatter.formatMillis (pos));
				}
				else {
					episode.seekBar.setProgress (0);				
					episode.setCurrentTime ("0:00");
				}
			}
			// This reposts even when another track is playing, so the loop keeps running until
			// playback stops.
			if (episode.audioService.isPlaying ())
				episode.seekBar.postDelayed (episode.progressRunnable, 1000);
		}
	}

	private final Podcast5753_Episode episode;
}
