/*
 * Scrolls the given view to the podcast's saved trackInfoScrollY, reading the value when run
 * rather than at construction.
 */
package com.mivorio.dev184849.app277480;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable
	implements
		Runnable {

	ScrollToOffsetRunnable (Podcast5753 podcast, ScrollView view) {
		this.podcast = podcast;
		this.view = view;
	}

	public final void run () {
		view.scrollTo (0, podcast.trackInfoScrollY);
	}

	private final Podcast5753 podcast;
	private final ScrollView view;
}
