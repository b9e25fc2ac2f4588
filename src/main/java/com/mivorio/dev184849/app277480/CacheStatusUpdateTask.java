/*
 * Reconciles cached-item state for the podcast's playlist on a background thread, then asks the
 * list adapter to redraw if anything changed. Each playlist item is checked against the audio
 * cache service: stale downloaded flags are cleared, queued downloads start when allowed, and play
 * marks follow the playback service's current track. It reads podcast fields set by the service
 * connections.
 */
package com.mivorio.dev184849.app277480;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusUpdateTask
	extends
		AsyncTask<Object, Integer, Boolean> {

	public CacheStatusUpdateTask (Podcast5753 podcast) {
		super ();
		this.podcast = podcast;
	}

	@Override
	protected Boolean doInBackground (Object... params) {
		boolean changed = false;

		// With no playlist or no cache service the loops are skipped and false is returned, so
		// onPostExecute does nothing.
		if (podcast.playlist != null && podcast.audioCacheService != null) {
			boolean isOnline = NetworkStatus.isAvailable ();
			boolean useWifi = NetworkStatus.isDownloadAllowed ();

			if (podcast.audioService != null) {
				// Find the item currently playing from this playlist, if any
				boolean isPlayingThisPodcast = podcast.playlist.isSamePlaylist (podcast.audioService.getPlaylist ());
				AudioItem currentItem = isPlayingThisPodcast ?
					podcast.audioService.getCurrentItem () :
					AudioItem.empty ();

				// Update cache information for items in our playlist			
				int count = podcast.playlist.size ();
				for (int i = 0; i < count; ++i) {
					if (isCancelled ())
						break;

					AudioItem item = podcast.playlist.getItem (i);
					if (item != null) {
						String filename = item.getUri ();
						boolean isCurrentTrack = item.isSameAs (currentItem);
		
						if (podcast.audioCacheService.contains (filename)) {
							CacheItem ci = podcast.audioCacheService.getItem (filename);
	
							if (ci.isDownloaded ()) { 
								// The cached flag is cleared unless the device is online and the
								// isFileDownloaded check on this file passes.
								if (!(isOnline && podcast.isFileDownloaded (filename))) {
									podcast.audioCacheService.putBoolean (filename, false);
									changed = true;
								}
							}
							CacheState state = ci.getState ();
							// A queued item starts downloading only when downloads are allowed,
							// the item needs one and its source is not local.
							if (useWifi && state == CacheState.QUEUED) {
								if (item.isDownloadRequired () && !item.getSource ().isLocal ())
									podcast.audioCacheService.downloadAudio (item.getUri (), false, false);  
							}
							else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && 
								(!isPlayingThisPodcast || !isCurrentTrack)) {
								// A PLAYING or STREAMING mark on any item that is not the
								// service's current track becomes STOPPED; e.g. after playback
								// moves from item 2 to item 3, item 2 is stopped here and item 3
								// is marked below.
								podcast.audioCacheService.putState (filename, CacheState.STOPPED);
								changed = true;
							}
						}
						
						// The current track follows the service: streaming gives STREAMING, other
						// playback gives PLAYING, paused gives PAUSED, and anything else leaves
						// the stored state as is.
						if (isPlayingThisPodcast && isCurrentTrack) {
							if (podcast.audioService.isPlaying ()) {
								if (podcast.audioService.isStreaming ()) {
									podcast.audioCacheService.putState (filename, CacheState.STREAMING);
									changed = true;
								}
								else {
									podcast.audioCacheService.putState (filename, CacheState.PLAYING);
									changed = true;
								}
							}
							else if (podcast.audioService.isPaused ()) {
								podcast.audioCacheService.putState (filename, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
			else {
				// Update cache information for items in our playlist 		
				int count = podcast.playlist.size ();
				// Without a playback service only the downloaded flags are checked; play states
				// are not touched.
				for (int i = 0; i < count; ++i) {
					if (isCancelled ())
						break;

					AudioItem item = podcast.playlist.getItem (i);
					if (item != null) {
						String filename = item.getUri ();
						if (podcast.audioCacheService.contains (filename)) {
							CacheItem ci = podcast.audioCacheService.getItem (filename);
	
							if (ci.isDownloaded ()) { 
								if (!(isOnline && podcast.isFileDownloaded (filename))) {
									podcast.audioCacheService.putBoolean (filename, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}

		return new Boolean (changed);
	}

	@Override
	protected void onPostExecute (Boolean result) {
		// A cancelled task or an unchanged cache skips the redraw.
		if (!isCancelled () && result)  {
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter ();
			if (adapter != null)
				adapter.notifyDataSetChanged ();
		}
	}

	@Override
	protected void onCancelled () {
	}

	private final Podcast5753 podcast;
}
