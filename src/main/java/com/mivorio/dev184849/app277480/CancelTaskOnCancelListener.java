/*
 * When its dialog is cancelled and a track-info task exists, cancels that task, resets track-info
 * state and flags and removes dialog 3; with no task nothing happens.
 */
package com.mivorio.dev184849.app277480;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener
	implements 
		DialogInterface.OnCancelListener {

	CancelTaskOnCancelListener (Podcast5753 podcast) {
		this.podcast = podcast;
	}

	public final void onCancel (DialogInterface dlg) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel (true);
			podcast.resetTrackInfoState ();
			podcast.clearTrackInfoFlags ();
			podcast.removeDialog (3);
		}
	}

	private final Podcast5753 podcast;
}
