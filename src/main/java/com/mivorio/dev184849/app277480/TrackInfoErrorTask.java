package com.mivorio.dev184849.app277480;

/**
 * Fallback when metadata can't be read. It shows dialog 2 with only the item's title and
 * description, and the other fields blanked.
 */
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
		podcast.trackTitle = item.getTitle();
		podcast.trackArtist = "";
		podcast.trackAlbum = "";
		podcast.trackYear = "";
		podcast.trackComment = "";
		podcast.trackDescription = item.getDescription();
		podcast.updateTrackInfoViews();
		podcast.trackInfoShown = true;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast","Show Track Info","Error (AssetFileDescriptor)");
	}
}
