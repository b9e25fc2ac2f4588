package com.mivorio.dev184849.app277480;

import android.view.View;

/**
 * Each run flips currentTimeText's visibility, so repeated posting makes the button blink. Nothing
 * happens without a view.
 */
final class EpisodeButtonBlinkTask implements Runnable {
	final Podcast5754_Episode episode;
	EpisodeButtonBlinkTask(Podcast5754_Episode activity) {
		episode = activity;
	}
	@Override
	public final void run() {
		if (episode.currentTimeText != null) {
			if (episode.blinkVisible) episode.currentTimeText.setVisibility(View.VISIBLE);
			else episode.currentTimeText.setVisibility(View.INVISIBLE);
			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
