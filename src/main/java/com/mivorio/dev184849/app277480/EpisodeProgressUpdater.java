/*
 * Updates the episode seek bar and time label from the audio service once a second while it plays.
 * Positions are shown only for this screen's playlist and track, and a position of zero or below
 * shows 0:00. The task reposts itself only while playing, so after a pause it makes one last
 * update and stops.
 */
package com.mivorio.dev184849.app277480;

final class EpisodeProgressUpdater implements Runnable {
	final Podcast5754_Episode episode;
	EpisodeProgressUpdater(Podcast5754_Episode activity) {
		episode = activity;
	}
	@Override
	public final void run() {
		if( episode.seekBar != null && episode.audioService != null ) {
			if( episode.audioService.isPlaying() || episode.audioService.isPaused() ) {
				boolean playing = false;
				if( episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) )
					playing = episode.audioService.getTrackIndex() == episode.trackIndex;
				if( playing ) {
					int posn = episode.audioService.getPosition();
					if( posn > 0 ) {
						episode.seekBar.setProgress(posn);
						episode.setCurrentTime(TimeFormatter.formatMillis(posn));
					} else {
						episode.seekBar.setProgress(0);
						episode.setCurrentTime("0:00");
					}
				}
				if( episode.audioService.isPlaying() ) {
					episode.seekBar.postDelayed(episode.progressUpdater,1000L);
				}
			}
		}
	}
}
