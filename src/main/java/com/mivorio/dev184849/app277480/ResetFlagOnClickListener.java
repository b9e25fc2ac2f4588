/*
 * A click on any of the dialog's buttons clears showingTrackInfo on the podcast screen.
 */
package com.mivorio.dev184849.app277480;

import android.content.DialogInterface;

final class ResetFlagOnClickListener
	implements 
		DialogInterface.OnClickListener {

	ResetFlagOnClickListener (Podcast5753 podcast) {
		this.podcast = podcast;
	}

	public final void onClick (DialogInterface dlg, int which) {
		podcast.showingTrackInfo = false;
	}

	private final Podcast5753 podcast;
}
