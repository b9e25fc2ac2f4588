package com.mivorio.dev184849.app277480;

final class ProgressUpdater implements Runnable {
	final Podcast5754 podcast;
	ProgressUpdater(Podcast5754 activity) {
		podcast = activity;
	}
	@Override
	public final void run() {
		if (podcast.audioService != null) {
			if( podcast.progressBar != null ) {
				int posn = podcast.audioService.getPosition();
				// A position of -1 still goes to the bar, but the text shows 0:00 instead of a
				// formatted time.
				if( posn != -1 ) {
					podcast.progressBar.setProgress(posn);
					podcast.setStatusText(TimeFormatter.formatMillis(posn));
				} else {
					podcast.progressBar.setProgress(posn);
					podcast.setStatusText("0:00");
				}
				// progressUpdater is rescheduled one second later only while playing, so
				// pausing or stopping ends the loop.
				if( podcast.audioService.isPlaying() ) {
					podcast.progressBar.postDelayed(podcast.progressUpdater,1000L);
				}
			} else {
				Podcast5754.refreshPlaybackState();
			}
		}
	}
}
