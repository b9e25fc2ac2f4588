/*
 * Only one mode exists; Playlist parcels it by name like the other enums.
 */
package com.mivorio.dev184849.app277480;

/**
 * How a playlist is driven; playlists are only ever stepped by hand.
 */
public enum PlaylistMode {
	MANUAL
}
