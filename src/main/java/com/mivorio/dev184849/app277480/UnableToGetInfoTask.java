/*
 * Closes loading dialog 3 and shows a long toast saying track info is unavailable; no track-info
 * fields or flags change.
 */
package com.mivorio.dev184849.app277480;

import android.widget.Toast;

final class UnableToGetInfoTask implements Runnable {
	final Podcast5754 podcast;
	UnableToGetInfoTask(Podcast5754 activity) {
		podcast = activity;
	}
	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
