package com.mivorio.dev184849.app277480;

import android.view.View;

final class EpisodeBlinkRunnable
	implements 
		Runnable {

	EpisodeBlinkRunnable (Podcast5753_Episode episode) {
		this.episode = episode;
	}

	/**
	 * Flips blinkView on each run. A null view leaves blinkVisible unchanged.
	 */
	public final void run () {
		if (episode.blinkView != null) {
			if (episode.blinkVisible)
				episode.blinkView.setVisibility (View.VISIBLE);
			else episode.blinkView.setVisibility (View.INVISIBLE);
			episode.blinkVisible = !episode.blinkVisible;
		}
	}

	private final Podcast5753_Episode episode;
}
