/*
 * Cancelling the dialog clears showingTrackInfo, so the podcast screen no longer treats track info
 * as shown.
 */
package com.mivorio.dev184849.app277480;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener
	implements 
		DialogInterface.OnCancelListener {

	ResetFlagOnCancelListener (Podcast5753 podcast) {
		this.podcast = podcast;
	}

	public final void onCancel (DialogInterface dlg) {
		podcast.showingTrackInfo = false;
	}

	private final Podcast5753 podcast;
}
