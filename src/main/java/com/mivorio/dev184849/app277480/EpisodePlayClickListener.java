package com.mivorio.dev184849.app277480;

import android.view.View;

final class EpisodePlayClickListener
	implements 
		View.OnClickListener {

	private EpisodePlayClickListener (Podcast5753_Episode episode) {
		this.episode = episode;
	}

	// Package-visible constructor used by the episode activity
	EpisodePlayClickListener (Podcast5753_Episode episode, byte unused) {
		this (episode);
	}

	/**
	 * Reads episode.playbackMode at click time, so the mode set then is used. The analytics
	 * label is fixed to Podcast5753.
	 */
	public final void onClick (View v) {
		episode.playTrack (episode.playbackMode);
		Analytics.trackEvent ("Podcast Episode", "Play", "Podcast5753");
	}

	private final Podcast5753_Episode episode;
}
