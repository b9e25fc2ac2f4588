/*
 * Playlist parcels the state with name() and reads it with valueOf, so a renamed constant no
 * longer reads back.
 */
package com.mivorio.dev184849.app277480;

/**
 * The player state of a playlist; the names travel in broadcasts and preferences.
 */
public enum PlaybackState {
	Stopped,
	Preparing,
	Playing,
	Paused
}
