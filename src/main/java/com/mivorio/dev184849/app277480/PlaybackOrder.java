/*
 * Playlist stores one of these and parcels it by name, reading it back with valueOf.
 */
package com.mivorio.dev184849.app277480;

/**
 * The order in which a playlist's tracks are played.
 */
public enum PlaybackOrder {
	SEQUENTIAL,
	SHUFFLE
}
