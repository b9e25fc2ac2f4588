/*
 * Reconciles the activity's playlist with the audio cache on a background thread and refreshes the
 * list if anything changed. doInBackground walks each playlist item. It clears the downloaded flag
 * where it no longer holds and starts queued downloads. When the audio service is bound, it also
 * sets the current track's state to STREAMING, PLAYING or PAUSED and stops other playing entries.
 * It returns whether any cache write happened, and onPostExecute refreshes the adapter only for a
 * true result on a task that was not cancelled.
 */
package com.mivorio.dev184849.app277480;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Object,Object,Boolean> {
	final Podcast5754 podcast;

	public CacheRefreshTask(Podcast5754 activity) {
		podcast = activity;
	}
	@Override
	protected final void onCancelled() {
	}
	@Override
	protected final Boolean doInBackground(Object... args) {
		// Without a playlist or a bound cache service nothing is scanned and false is returned, so
		// the list is left as it is.
		if( podcast.playlist != null && podcast.audioCacheService != null ) {
			boolean networkAvailable = NetworkStatus.isAvailable();
			boolean allowDownload = NetworkStatus.isDownloadAllowed();
			boolean changed = false;
			if( podcast.audioService != null ) {
				boolean samePlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
				// The service's current item is used only when both sides hold the same playlist;
				// otherwise AudioItem.empty() is compared, and the samePlaylist checks below skip
				// every play-state write.
				AudioItem currentItem = samePlaylist
					? podcast.audioService.getCurrentItem()
					: AudioItem.empty();
				int count = podcast.playlist.size();
				// isCancelled is checked on each pass, so cancel(true) ends a long scan early and
				// onPostExecute is then skipped.
				for(int i=0; i<count && !isCancelled(); i++) {
					AudioItem item = podcast.playlist.getItem(i);
					if( item != null ) {
						String fileUri = item.getUri();
						boolean sameTrack = item.isSameAs(currentItem);
						if( podcast.audioCacheService.contains(fileUri) ) {
							CacheItem cacheItem = podcast.audioCacheService.getItem(fileUri);
							// Downloaded entries get false written unless the network is up and
							// the file is downloaded.
							if( cacheItem.isDownloaded()
								&& !(networkAvailable && podcast.isFileDownloaded(fileUri)) ) {
								podcast.audioCacheService.putBoolean(fileUri,false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// A queued download starts only when downloading is allowed, the item
							// needs a download, and its source is not local.
							if( allowDownload && state == CacheState.QUEUED ) {
								if( item.isDownloadRequired() && !item.getSource().isLocal() ) {
									podcast.audioCacheService.downloadAudio(item.getUri(),false,false);
								}
							} else if( state == CacheState.PLAYING || state == CacheState.STREAMING ) {
								if( !samePlaylist || !sameTrack ) {
									podcast.audioCacheService.putState(fileUri,CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// This check sits outside the contains block, so the current track's state
						// is written even if its URI was not yet in the cache.
						if( samePlaylist && sameTrack ) {
							if( podcast.audioService.isPlaying() ) {
								if( podcast.audioService.isStreaming() ) {
									podcast.audioCacheService.putState(fileUri,CacheState.STREAMING);
									changed = true;
								} else {
									podcast.audioCacheService.putState(fileUri,CacheState.PLAYING);
									changed = true;
								}
							} else if( podcast.audioService.isPaused() ) {
								podcast.audioCacheService.putState(fileUri,CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// With no audio service bound, only the downloaded flags are rechecked; no
				// downloads start and no play states change.
				int count = podcast.playlist.size();
				for(int i=0; i<count && !isCancelled(); i++) {
					AudioItem item = podcast.playlist.getItem(i);
					if( item != null ) {
						String fileUri = item.getUri();
						if( podcast.audioCacheService.contains(fileUri) ) {
							CacheItem cacheItem = podcast.audioCacheService.getItem(fileUri);
							if( cacheItem.isDownloaded()
								&& !(networkAvailable && podcast.isFileDownloaded(fileUri)) ) {
								podcast.audioCacheService.putBoolean(fileUri,false);
								changed = true;
							}
						}
					}
				}
			}
			return( new Boolean(changed) );
		}
		return( new Boolean(false) );
	}
	@Override
	protected final void onPostExecute(Boolean result) {
		if( !isCancelled() && result.booleanValue() ) {
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if( adapter != null ) {
				// Instruct the list to refresh
				adapter.notifyDataSetChanged();
			}
		}
	}
}
