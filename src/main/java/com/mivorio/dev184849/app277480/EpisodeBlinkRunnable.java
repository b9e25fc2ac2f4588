/*
 * Blinks the episode screen's current-time view: each run applies blinkVisible (true shows, false
 * hides) and then inverts it, so repeated posts alternate visible and invisible.
 */
package com.mivorio.dev184849.app277480;

import android.view.View;

final class EpisodeBlinkRunnable
	implements 
		Runnable {

	EpisodeBlinkRunnable (Podcast5753_Episode episode) {
		this.episode = episode;
	}

	/**
	 * Flips currentTimeView on each run. A null view leaves blinkVisible unchanged.
	 */
	public final void run () {
		if (episode.currentTimeView != null) {
			if (episode.blinkVisible)
				episode.currentTimeView.setVisibility (View.VISIBLE);
			else episode.currentTimeView.setVisibility (View.INVISIBLE);
			episode.blinkVisible = !episode.blinkVisible;
		}
	}

	private final Podcast5753_Episode episode;
}
