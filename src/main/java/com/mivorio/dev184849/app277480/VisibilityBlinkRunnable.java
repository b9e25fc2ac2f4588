package com.mivorio.dev184849.app277480;

import android.view.View;

final class VisibilityBlinkRunnable
	implements 
		Runnable {

	VisibilityBlinkRunnable (Podcast5753 podcast) {
		this.podcast = podcast;
	}

	/**
	 * Each run flips the time view. A null view leaves blinkVisible unchanged.
	 */
	public final void run () {
		if (podcast.currentTimeView != null) {
			if (podcast.blinkVisible)
				podcast.currentTimeView.setVisibility (View.VISIBLE);
			else podcast.currentTimeView.setVisibility (View.INVISIBLE);
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}

	private final Podcast5753 podcast;
}
