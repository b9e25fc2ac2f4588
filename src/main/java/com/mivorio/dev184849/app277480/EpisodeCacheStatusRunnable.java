package com.mivorio.dev184849.app277480;

final class EpisodeCacheStatusRunnable
	implements
		Runnable {

	EpisodeCacheStatusRunnable (Podcast5753_Episode.AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	/**
	 * Playing and paused come from the service. Any other state is read from the cache record.
	 * With neither service bound, no state is set, but progress still refreshes.
	 */
	public final void run () {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying ())
				Podcast5753_Episode.access$3200 (receiver.episode, CacheState.PLAYING);
			else if (receiver.episode.audioService.isPaused ())
				Podcast5753_Episode.access$3200 (receiver.episode, CacheState.PAUSED);
			else if (receiver.episode.audioCacheService != null)
				Podcast5753_Episode.access$3200 (receiver.episode, receiver.episode.audioCacheService.getState (receiver.episode.getFileName ()));
		}
		else if (receiver.episode.audioCacheService != null)
			Podcast5753_Episode.access$3200 (receiver.episode, receiver.episode.audioCacheService.getState (receiver.episode.getFileName ()));

		receiver.episode.refreshProgress ();
	}

	private final Podcast5753_Episode.AudioCacheServiceReceiver receiver;
}
