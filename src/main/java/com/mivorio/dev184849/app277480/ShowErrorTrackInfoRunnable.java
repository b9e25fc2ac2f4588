package com.mivorio.dev184849.app277480;

final class ShowErrorTrackInfoRunnable
	implements
		Runnable {

	ShowErrorTrackInfoRunnable (Podcast5753 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	/**
	 * Shows dialog 2 with only the item's title and description; every other field is emptied.
	 * Here resetTrackInfoState runs before the fields are set.
	 */
	public final void run () {
		podcast.removeDialog (3);

		podcast.clearTrackInfoFlags ();
		podcast.resetTrackInfoState ();

		podcast.trackInfoTitle = item.getTitle ();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription ();

		podcast.updateTrackInfoViews ();

		podcast.showingTrackInfo = true;

		podcast.showDialog (2);

		Analytics.trackEvent ("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}

	private final Podcast5753 podcast;
	private final AudioItem item;
}
