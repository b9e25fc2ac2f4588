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
	 * Reads episode.item at click time, so whatever item is current then is played. The analytics
	 * label is fixed to Podcast5753.
	 */
	public final void onClick (View v) {
		Podcast5753_Episode.access$3300 (episode, episode.item);
		Analytics.sendEvent ("Podcast Episode", "Play", "Podcast5753");
	}

	private final Podcast5753_Episode episode;
}
