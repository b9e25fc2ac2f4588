/*
 * Updates the podcast seek bar and status time from the playback service and reposts itself every
 * second while playing; without a seek bar, it refreshes the shared playback state instead.
 */
package com.mivorio.dev184849.app277480;

final class ProgressUpdateRunnable
	implements
		Runnable {

	ProgressUpdateRunnable (Podcast5753 podcast) {
		this.podcast = podcast;
	}

	public final void run () {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				int pos = podcast.audioService.getPosition ();
	
				// Only -1 gets the text 0:00; any other value, even 0, is formatted.
				if (pos != -1) {
					podcast.seekBar.setProgress (pos);
					podcast.setStatusText (TimeFormatter.formatMillis (pos));
				}
				else {
					podcast.seekBar.setProgress (pos);
					podcast.setStatusText ("0:00");
				}
	
				if (podcast.audioService.isPlaying ()) {
					podcast.seekBar.postDelayed (podcast.refreshRunnable, 1000);
				}
			}
			else {
				Podcast5753.refreshPlaybackState ();
			}
		}
	}

	private final Podcast5753 podcast;
}
