/*
 * Shows the episode screen's status from whichever services are bound and then refreshes its
 * options menu. Live playback wins: PLAYING, then PAUSED, and otherwise the cache's stored state
 * for the current file URI. With neither service bound, only the menu is refreshed.
 */
package com.mivorio.dev184849.app277480;

final class CacheServiceStateUpdater implements Runnable {
	final Podcast5754EpisodeAudioCacheServiceReceiver receiver;
	CacheServiceStateUpdater(Podcast5754EpisodeAudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}
	@Override
	public final void run() {
		if( receiver.episode.audioService != null ) {
			if( receiver.episode.audioService.isPlaying() ) {
				receiver.episode.showStatus(CacheState.PLAYING);
			} else if( receiver.episode.audioService.isPaused() ) {
				receiver.episode.showStatus(CacheState.PAUSED);
			} else if( receiver.episode.audioCacheService != null ) {
				receiver.episode.showStatus(
					receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFileUri()));
			}
		} else if( receiver.episode.audioCacheService != null ) {
			receiver.episode.showStatus(
				receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFileUri()));
		}
		receiver.episode.refreshOptionsMenu();
	}
}
