/*
 * Fills the track-info fields from loaded media metadata and opens dialog 2. Title and description
 * come from the item; artist, album and year come from the metadata.
 */
package com.mivorio.dev184849.app277480;

final class TrackMetadataCallback
	implements
		MetadataCallback {

	TrackMetadataCallback (Podcast5753 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded (MediaMetadata data) {
		podcast.removeDialog (3);

		podcast.clearTrackInfoFlags ();
		podcast.trackInfoTitle = item.getTitle ();
		// Null metadata leaves artist, album and year empty; the stream status text is cleared in
		// both cases.
		if (data != null) {
			podcast.trackInfoArtist = data.getArtist ();
			podcast.trackInfoAlbum = data.getAlbum ();
			podcast.trackInfoYear = data.getYear ();
		}
		else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription ();

		podcast.updateTrackInfoViews ();

		podcast.showingTrackInfo = true;
		
		podcast.resetTrackInfoState ();

		podcast.showDialog (2);

		Analytics.trackEvent ("Podcast", "Show Track Info", "MediaMetadata");
	}

	private final Podcast5753 podcast;
	private final AudioItem item;
}
