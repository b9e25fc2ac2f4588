/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev184849.app277480;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable
	implements
		Runnable {

	UnableToGetTrackInfoRunnable (Podcast5753 podcast) {
		this.podcast = podcast;
	}

	public final void run () {
		podcast.removeDialog (3);
		Toast.makeText (podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show ();
	}

	private final Podcast5753 podcast;
}
