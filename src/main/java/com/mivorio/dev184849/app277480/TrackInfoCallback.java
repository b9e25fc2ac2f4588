package com.mivorio.dev184849.app277480;

/**
 * Fills the track info fields from fetched metadata, then swaps dialog 3 for dialog 2.
 */
final class TrackInfoCallback implements MetadataCallback {
	final Podcast5754 podcast;
	final AudioItem audioItem;

	TrackInfoCallback(Podcast5754 activity, AudioItem item) {
		podcast = activity;
		audioItem = item;
	}
	@Override
	public final void onTrackInfo(TrackMetadata metadata) {
		podcast.removeDialog(3);
		podcast.clearTrackInfoFlags();
		podcast.trackTitle = audioItem.getTitle();
		// Null metadata blanks artist, album and year instead of keeping the previous track's
		// values.
		if( metadata != null ) {
			podcast.trackArtist = metadata.getArtist();
			podcast.trackAlbum = metadata.getAlbum();
			podcast.trackYear = metadata.getYear();
		} else {
			podcast.trackArtist = "";
			podcast.trackAlbum = "";
			podcast.trackYear = "";
		}
		podcast.trackComment = "";
		podcast.trackDescription = audioItem.getDescription();
		podcast.updateTrackInfoViews();
		podcast.trackInfoShown = true;
		podcast.resetTrackInfoState();
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
