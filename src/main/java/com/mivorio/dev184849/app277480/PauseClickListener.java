/*
 * Click handler that calls pausePlayback on the episode screen it holds, whichever view was
 * clicked. The screen stays referenced for as long as the listener does.
 */
package com.mivorio.dev184849.app277480;

import android.view.View;

/**
 * Pauses playback on click. The byte constructor argument is ignored.
 */
final class PauseClickListener implements View.OnClickListener {
	final Podcast5754_Episode episode;
	private PauseClickListener(Podcast5754_Episode activity) {
		episode = activity;
	}
	PauseClickListener(Podcast5754_Episode activity, byte unused) {
		this(activity);
	}
	@Override
	public final void onClick(View v) {
		episode.pausePlayback();
	}
}
