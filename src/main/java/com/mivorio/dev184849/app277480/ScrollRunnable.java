/*
 * Scrolls the track-info view back to trackInfoScrollY. The field is read when the task runs, not
 * when it is built.
 */
package com.mivorio.dev184849.app277480;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Podcast5754 podcast;
	final ScrollView scrollView;
	ScrollRunnable(Podcast5754 activity, ScrollView sc) {
		podcast = activity;
		scrollView = sc;
	}
	@Override
	public final void run() {
		scrollView.scrollTo(0,podcast.trackInfoScrollY);
	}
}
