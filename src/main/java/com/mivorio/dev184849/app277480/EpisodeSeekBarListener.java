/*
 * Handles user moves of the episode seek bar while a playback service is bound. It seeks only if
 * the service is on this episode's track, but it always updates the time label and, with a cache
 * bound, stores the position.
 */
package com.mivorio.dev184849.app277480;

import android.widget.SeekBar;

final class EpisodeSeekBarListener
	implements
		SeekBar.OnSeekBarChangeListener {

	EpisodeSeekBarListener (Podcast5753_Episode episode) {
		this.episode = episode;
	}

	public final void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic setProgress calls have fromUser false and are ignored here, so they never
		// seek.
		if (fromUser && episode.audioService != null) {
			boolean playingThisTrack = (episode.playlist != null && episode.playlist.isSamePlaylist (episode.audioService.getPlaylist ())) &&
				episode.audioService.getTrackIndex () == episode.trackIndex;
			if (playingThisTrack) 
				episode.audioService.seekTo (progress);
			episode.setCurrentTime (TimeFormatter.formatMillis (progress));
			if (episode.audioCache != null) 
				episode.audioCache.putInt (episode.getCurrentUri (), progress);
		}
	}

	public final void onStartTrackingTouch (SeekBar seekBar) {
	}

	public final void onStopTrackingTouch (SeekBar seekBar) {
	}

	private final Podcast5753_Episode episode;
}
