package com.mivorio.dev184849.app277480;

/**
 * Handles metadata loaded for one item. It closes loading dialog 3 and fills the track-info
 * fields: title and description from the item, and artist, album and year from the metadata. When
 * the metadata is null, those three become empty strings. It then shows dialog 2 and logs an
 * analytics event.
 */
final class TrackInfoCallback implements MetadataCallback {
	final Podcast5754 podcast;
	final AudioItem audioItem;

	TrackInfoCallback(Podcast5754 activity, AudioItem item) {
		podcast = activity;
		audioItem = item;
	}
	@Override
	public final void onMetadataLoaded(MediaMetadata metadata) {
		podcast.removeDialog(3);
		podcast.clearTrackInfoFlags();
		podcast.trackInfoTitle = audioItem.getTitle();
		if( metadata != null ) {
			podcast.trackInfoArtist = metadata.getArtist();
			podcast.trackInfoAlbum = metadata.getAlbum();
			podcast.trackInfoYear = metadata.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = audioItem.getDescription();
		// The views are updated only after every field is set, so dialog 2 opens with this item's
		// values.
		podcast.updateTrackInfoViews();
		podcast.showingTrackInfo = true;
		podcast.resetTrackInfoState();
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
