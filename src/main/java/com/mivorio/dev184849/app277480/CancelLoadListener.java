/*
 * Handles cancelling the loading dialog. It stops a running track-info task with interruption
 * allowed, resets the track-info state and flags, and removes dialog 3; with no task, nothing
 * happens.
 */
package com.mivorio.dev184849.app277480;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
	final Podcast5754 podcast;

	CancelLoadListener(Podcast5754 activity) {
		podcast = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		if( podcast.trackInfoTask != null ) {
			podcast.trackInfoTask.cancel(true);
			podcast.resetTrackInfoState();
			podcast.clearTrackInfoFlags();
			podcast.removeDialog(3);
		}
	}
}
