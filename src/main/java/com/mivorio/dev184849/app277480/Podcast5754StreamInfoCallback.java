/*
 * Fills the Podcast5754 track-info fields from stream status info and opens dialog 2. It removes
 * dialog 3, builds the title and status text, blanks artist, album and year, pushes the fields to
 * the views and marks track info as showing before the dialog opens.
 */
package com.mivorio.dev184849.app277480;

final class Podcast5754StreamInfoCallback
	implements
		StreamInfoListener {

	Podcast5754StreamInfoCallback (Podcast5754 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamStatus (StreamStatus info) {
		podcast.removeDialog (3);

		podcast.clearTrackInfoFlags ();

		// A null or empty status leaves just the item title and an empty status block.
		if (info != null && info != StreamStatus.empty ()) {
			String lineSeparator = System.getProperty ("line.separator");
			if (info.getSongTitle ().length () > 0) {
				// A song title goes below the item title after a blank line, e.g. "Show", two
				// separators, then "Song".
				podcast.trackInfoTitle = item.getTitle () + lineSeparator + lineSeparator + info.getSongTitle ();
			}
			else {
				podcast.trackInfoTitle = item.getTitle ();
			}
	
			// Status 0 selects the offline text and any other value selects online; listener
			// counts, peak, max and bitrate each follow on their own line.
			podcast.trackInfoShoutcast =
				podcast.getString (
					(info.getStatus () != 0 ?
						R.string.metadata_status_online : 
						R.string.metadata_status_offline)) + lineSeparator +
				podcast.getString (R.string.metadata_current_listeners, info.getCurrentListeners (), info.getUniqueListeners ()) + lineSeparator +
				podcast.getString (R.string.metadata_peak_listeners, info.getPeakListeners ()) + lineSeparator +
				podcast.getString (R.string.metadata_max_listeners, info.getMaxListeners ()) + lineSeparator +
				podcast.getString (R.string.metadata_bitrate, info.getBitrate ());
		}
		else {
			podcast.trackInfoTitle = item.getTitle ();
			podcast.trackInfoShoutcast = "";
		}

		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription ();

		podcast.updateTrackInfoViews ();

		podcast.showingTrackInfo = true;
		
		podcast.resetTrackInfoState ();

		podcast.showDialog (2);

		Analytics.trackEvent ("Podcast", "Show Track Info", "7.html");
	}

	private final Podcast5754 podcast;
	private final AudioItem item;
}
