/*
 * Repeat settings stored on a playlist and saved by constant name.
 */
package com.mivorio.dev184849.app277480;

/**
 * What happens at the end of a track or of the playlist.
 */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
