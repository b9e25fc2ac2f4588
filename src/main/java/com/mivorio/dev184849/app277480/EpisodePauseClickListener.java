/*
 * Click handler bound at construction to one episode. Every click on the view calls that episode's
 * pause().
 */
package com.mivorio.dev184849.app277480;

import android.view.View;

final class EpisodePauseClickListener 
	implements 
		View.OnClickListener {

	private EpisodePauseClickListener (Podcast5753_Episode episode) {
		this.episode = episode;
	}

	// Package-visible constructor used by the episode activity
	EpisodePauseClickListener (Podcast5753_Episode episode, byte unused) {
		this (episode);
	}

	public final void onClick (View v) {
		episode.pause ();
	}

	private final Podcast5753_Episode episode;
}
