/*
 * Clears the flag that TrackInfoCallback and TrackInfoErrorTask set to true before showDialog(2)
 * when the dialog is cancelled rather than clicked.
 */
package com.mivorio.dev184849.app277480;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled.
 */
final class DismissCancelListener implements DialogInterface.OnCancelListener {
	final Podcast5754 podcast;
	DismissCancelListener(Podcast5754 activity) {
		podcast = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
