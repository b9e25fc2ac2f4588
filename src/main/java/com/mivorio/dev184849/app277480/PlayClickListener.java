/*
 * Starts playback in the screen's current playbackMode and logs a Play analytics event.
 */
package com.mivorio.dev184849.app277480;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
	final Podcast5754_Episode episode;
	private PlayClickListener(Podcast5754_Episode activity) {
		episode = activity;
	}
	/**
	 * The byte argument is ignored; this constructor only delegates to the private one.
	 */
	PlayClickListener(Podcast5754_Episode activity, byte unused) {
		this(activity);
	}
	@Override
	public final void onClick(View v) {
		episode.startPlayback(episode.playbackMode);
		Analytics.trackEvent("Podcast Episode","Play","Podcast5754");
	}
}
