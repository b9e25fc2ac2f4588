package com.mivorio.dev184849.app277480;

import android.view.View;

/**
 * Each run flips timeCurrentView's visibility, so repeated posting makes the button blink. Nothing
 * happens while there is no view.
 */
final class ButtonBlinkTask implements Runnable {
	final Podcast5754 podcast;
	ButtonBlinkTask(Podcast5754 activity) {
		podcast = activity;
	}
	@Override
	public final void run() {
		if (podcast.timeCurrentView != null) {
			if (podcast.blinkVisible) podcast.timeCurrentView.setVisibility(View.VISIBLE);
			else podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}
}
