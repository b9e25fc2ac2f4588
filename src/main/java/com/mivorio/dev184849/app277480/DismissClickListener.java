/*
 * Pairs with DismissCancelListener. The button index is ignored, so every button clears the flag
 * the track-info loaders set before showDialog(2).
 */
package com.mivorio.dev184849.app277480;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when any dialog button is clicked.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	final Podcast5754 podcast;
	DismissClickListener(Podcast5754 activity) {
		podcast = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
