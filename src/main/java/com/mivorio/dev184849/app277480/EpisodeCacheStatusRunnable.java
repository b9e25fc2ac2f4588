/*
 * Sets the episode screen's status from the playback service when it is playing or paused,
 * otherwise from the cache state of the current URI, then refreshes the menu.
 */
package com.mivorio.dev184849.app277480;

final class EpisodeCacheStatusRunnable
	implements
		Runnable {

	EpisodeCacheStatusRunnable (Podcast5753EpisodeAudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	public final void run () {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying ())
				receiver.episode.setStatus (CacheState.PLAYING);
			else if (receiver.episode.audioService.isPaused ())
				receiver.episode.setStatus (CacheState.PAUSED);
			else if (receiver.episode.audioCache != null)
				receiver.episode.setStatus (receiver.episode.audioCache.getState (receiver.episode.getCurrentUri ()));
		}
		else if (receiver.episode.audioCache != null)
			receiver.episode.setStatus (receiver.episode.audioCache.getState (receiver.episode.getCurrentUri ()));

		// The menu is refreshed in every case, even when neither service is available and no
		// status was set.
		receiver.episode.updateMenuItems ();
	}

	private final Podcast5753EpisodeAudioCacheServiceReceiver receiver;
}
