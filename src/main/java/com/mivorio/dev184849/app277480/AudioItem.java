/*
 * Immutable description of one track, apart from the feed-supplied description and date, which
 * stay mutable and default to empty strings. It travels between components as a Parcelable. For
 * playback, identity is source type plus uri, so items with different titles at the same location
 * count as the same track.
 */
package com.mivorio.dev184849.app277480;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Built with AudioItemBuilder; the feed fields description and date are
 * set by the playlist builder after building.
 */
public final class AudioItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioItemCreator();

	final String title;
	final String artist;
	final String album;
	final AudioSourceType sourceType;
	final String uriPath;
	final String imageUrl;
	final String mimeType;
	final int durationMs;
	String description = "";
	String date = "";

	AudioItem(AudioItemBuilder builder, byte unused) {
		title = builder.title;
		artist = builder.artist;
		album = builder.album;
		sourceType = builder.sourceType;
		uriPath = builder.uriPath;
		imageUrl = builder.imageUrl;
		mimeType = builder.mimeType;
		durationMs = builder.durationMs;
	}

	AudioItem(Parcel in, byte unused) {
		// Fields are read in the order writeToParcel writes them, the source type by its enum
		// name; a change on either side must be mirrored on the other.
		title = in.readString();
		artist = in.readString();
		album = in.readString();
		// valueOf throws IllegalArgumentException for a name that AudioSourceType does not have.
		sourceType = AudioSourceType.valueOf(in.readString());
		uriPath = in.readString();
		imageUrl = in.readString();
		mimeType = in.readString();
		durationMs = in.readInt();
		description = in.readString();
		date = in.readString();
	}

	/**
	 * An item with empty fields, which is the same as no real track.
	 */
	static AudioItem empty() {
		return new AudioItemBuilder().build();
	}

	/**
	 * Null-safe: two nulls are the same, a null and an item are not.
	 */
	static boolean isSameAs(AudioItem a, AudioItem b) {
		return a == null ? b == null : a.isSameAs(b);
	}

	/**
	 * Same track: same source type and location.
	 */
	boolean isSameAs(AudioItem other) {
		// Title, artist and the other metadata are not compared.
		return other != null && sourceType == other.sourceType && uriPath.equals(other.uriPath);
	}

	String getUri() {
		return uriPath;
	}

	String getTitle() {
		return title;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getDescription() {
		return description;
	}

	/**
	 * The publication date as given by the feed; DateParser reads it.
	 */
	String getDate() {
		return date;
	}

	/**
	 * In seconds.
	 */
	int getDuration() {
		// Integer division truncates: 125900 ms reports 125 seconds.
		return durationMs / 1000;
	}

	AudioSourceType getSource() {
		return sourceType;
	}

	boolean isRemote() {
		return sourceType.isRemote();
	}

	boolean isLocal() {
		return sourceType.isLocal();
	}

	boolean isLocalFile() {
		return sourceType == AudioSourceType.FILE;
	}

	boolean isAsset() {
		return sourceType == AudioSourceType.ASSET;
	}

	boolean isLiveStream() {
		return sourceType.isStream();
	}

	boolean isUnsupported() {
		return sourceType == AudioSourceType.UNSUPPORTED;
	}

	/**
	 * A remote file, not a live stream, can be downloaded into the cache.
	 */
	boolean isDownloadRequired() {
		// Only URI qualifies; every other source type returns false.
		return sourceType == AudioSourceType.URI;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(sourceType.name());
		dest.writeString(uriPath);
		dest.writeString(imageUrl);
		dest.writeString(mimeType);
		dest.writeInt(durationMs);
		dest.writeString(description);
		dest.writeString(date);
	}
}
