/*
 * Applies seek-bar drags. Changes with fromTouch false, such as setProgress calls from
 * EpisodeProgressUpdater, are ignored. When the service is bound, a drag seeks only if the service
 * is on this screen's track. It still updates the time label and stores the position under the
 * current file URI.
 */
package com.mivorio.dev184849.app277480;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast5754_Episode episode;
	SeekBarListener(Podcast5754_Episode activity) {
		episode = activity;
	}
	@Override
	public final void onProgressChanged(SeekBar seekBar, int position, boolean fromTouch) {
		if( fromTouch && episode.audioService != null ) {
			boolean playing = false;
			if( episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) )
				playing = episode.audioService.getTrackIndex() == episode.trackIndex;
			if( playing )
				episode.audioService.seekTo(position);
			episode.setCurrentTime(TimeFormatter.formatMillis(position));
			if( episode.audioCacheService != null )
				episode.audioCacheService.putInt(episode.getCurrentFileUri(),position);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
