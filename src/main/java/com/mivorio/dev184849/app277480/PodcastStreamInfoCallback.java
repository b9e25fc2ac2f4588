/*
 * Fills the Podcast5753 track-info fields from stream status info and opens dialog 2. It removes
 * dialog 3, composes the title and status lines, blanks artist, album and year, takes the
 * description from the item, refreshes the views and sets showingTrackInfo before showing the
 * dialog.
 */
package com.mivorio.dev184849.app277480;

final class PodcastStreamInfoCallback
	implements
		StreamInfoListener {

	PodcastStreamInfoCallback (Podcast5753 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamStatus (StreamStatus info) {
		podcast.removeDialog (3);

		podcast.clearTrackInfoFlags ();

		// Without usable status info, only the item title is shown and the status text is empty.
		if (info != null && info != StreamStatus.empty ()) {
			String lineSeparator = System.getProperty ("line.separator");
			if (info.getSongTitle ().length () > 0) {
				podcast.trackInfoTitle = item.getTitle () + lineSeparator + lineSeparator + info.getSongTitle ();
			}
			else {
				podcast.trackInfoTitle = item.getTitle ();
			}
	
			// Status 0 picks the offline string and any nonzero value picks online; the next lines
			// give listeners, peak, max and bitrate.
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
		
		// resetTrackInfoState runs after the fields are filled and before dialog 2 opens.
		podcast.resetTrackInfoState ();

		podcast.showDialog (2);

		Analytics.trackEvent ("Podcast", "Show Track Info", "7.html");
	}

	private final Podcast5753 podcast;
	private final AudioItem item;
}
