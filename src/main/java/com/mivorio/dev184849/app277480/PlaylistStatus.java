/*
 * Status values the playlist manager reports, sent by name in broadcast extras and read back with
 * valueOf.
 */
package com.mivorio.dev184849.app277480;

/**
 * The playlist managers' persisted status; stored by name, so constants must not be renamed.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
