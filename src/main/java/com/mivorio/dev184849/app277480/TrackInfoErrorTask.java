/*
 * Fallback when track info could not be read. It does the same dialog swap as TrackInfoCallback
 * but fills only the item's title and description, leaves the rest blank, and logs the event as an
 * error.
 */
package com.mivorio.dev184849.app277480;

final class TrackInfoErrorTask implements Runnable {
	final Podcast5754 podcast;
	final AudioItem item;

	TrackInfoErrorTask(Podcast5754 activity, AudioItem audioItem) {
		podcast = activity;
		item = audioItem;
	}
	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.clearTrackInfoFlags();
		podcast.resetTrackInfoState();
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.updateTrackInfoViews();
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast","Show Track Info","Error (AssetFileDescriptor)");
	}
}
