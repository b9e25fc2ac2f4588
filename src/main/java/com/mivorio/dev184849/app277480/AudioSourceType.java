/*
 * Turns a playlist track type string into a constant and sorts the constants into remote, local
 * and stream groups. UNSUPPORTED belongs to none of the groups.
 */
package com.mivorio.dev184849.app277480;

import java.util.Locale;

/**
 * Where an audio item comes from. The lower-case names are the track type strings of the
 * playlist arrays in res/values; FEED marks an RSS feed that expanding turns into episodes.
 */
public enum AudioSourceType {
	ASSET,
	FILE,
	URI,
	STREAM,
	FEED,
	UNSUPPORTED;

	/**
	 * A type string that names no constant is UNSUPPORTED.
	 */
	static AudioSourceType fromType(String type) {
		if (type != null) {
			for (AudioSourceType t : values()) {
				// Both sides are lower-cased with Locale.US and the input is trimmed, so " Stream
				// " gives STREAM, and the text "unsupported" gives UNSUPPORTED too.
				if (t.name().toLowerCase(Locale.US).equals(type.trim().toLowerCase(Locale.US))) {
					return t;
				}
			}
		}
		return UNSUPPORTED;
	}

	final boolean isRemote() {
		return this == URI || this == STREAM || this == FEED;
	}

	final boolean isLocal() {
		return this == ASSET || this == FILE;
	}

	final boolean isStream() {
		return this == STREAM;
	}
}
