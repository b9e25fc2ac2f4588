/*
 * Holds one podcast's tracks with a cursor, currentIndex, that next and previous move according to
 * the repeat mode, together with the order, mode and player state, and travels between screens and
 * services as a Parcelable. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, with enums as their names, so the two must change together. Identity
 * goes by id: isSamePlaylist compares ids only, while matchesExactly also compares the tracks one
 * by one. isExpandable decides from resource arrays whether a list must be fetched from a feed.
 */
package com.mivorio.dev184849.app277480;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of one podcast with the current position, modes and player state. The id stays
 * the same when the playlist is expanded, saved or loaded again.
 */
public final class Playlist implements Parcelable {
	/**
	 * Parcelable requires this public static CREATOR field for Parcel to rebuild instances.
	 */
	public static final Parcelable.Creator CREATOR = new PlaylistCreator();

	String id = "";
	String name = "";
	String subtitle = "";
	String iconUrl = "";
	String url = "";
	String assetFolder = "";
	String activityClassName = "";
	final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * -1 means no current track; getItem and getItemUri treat it like any index outside the list.
	 */
	int currentIndex = -1;
	PlaylistMode mode = PlaylistMode.MANUAL;
	PlaybackOrder shuffleMode = PlaybackOrder.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlaybackState state = PlaybackState.Stopped;

	Playlist() {
	}

	/**
	 * Reads in writeToParcel's order; a field read out of order misreads every field after it, and
	 * valueOf fails on a name that is not a constant.
	 */
	Playlist(Parcel in, byte unused) {
		id = in.readString();
		name = in.readString();
		subtitle = in.readString();
		iconUrl = in.readString();
		url = in.readString();
		assetFolder = in.readString();
		activityClassName = in.readString();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			// Each AudioItem reads its own fields from the same parcel, taking exactly what its
			// writeToParcel wrote.
			items.add(new AudioItem(in, (byte) 0));
		}
		currentIndex = in.readInt();
		mode = PlaylistMode.valueOf(in.readString());
		shuffleMode = PlaybackOrder.valueOf(in.readString());
		repeatMode = RepeatMode.valueOf(in.readString());
		state = PlaybackState.valueOf(in.readString());
	}

	/**
	 * A playlist without tracks.
	 */
	static Playlist empty() {
		return new Playlist();
	}

	/**
	 * True when the arrays hold a feed entry, which expanding turns into episodes.
	 */
	static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesResId);
		String[] files = res.getStringArray(filesResId);
		// Walks both arrays together and stops at the shorter one; a feed entry with an empty file
		// does not count.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (AudioSourceType.fromType(types[i]) == AudioSourceType.FEED && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	String getId() {
		return id;
	}

	String getName() {
		return name;
	}

	String getSubtitle() {
		return subtitle;
	}

	String getIconUrl() {
		return iconUrl;
	}

	String getUrl() {
		return url;
	}

	String getAssetFolder() {
		return assetFolder;
	}

	/**
	 * The episode screen that shows this playlist's tracks.
	 */
	String getActivityClassName() {
		return activityClassName;
	}

	/**
	 * The part of the id before its first slash, which names the owning podcast; the episode
	 * screen's class name contains it.
	 */
	String getOwnerTag() {
		int slash = id.indexOf('/');
		// Example: the id "Podcast5753/podcast_playlist_277480_184849_5753" gives "Podcast5753";
		// an id without a slash is returned whole.
		return slash >= 0 ? id.substring(0, slash) : id;
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/**
	 * Null for an index outside the playlist.
	 */
	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/**
	 * The track's location, which also keys the cache; empty outside the playlist.
	 */
	String getItemUri(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : "";
	}

	int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			// Matches by isSameAs, so when the list holds duplicates the first one wins.
			if (items.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	int indexOf(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// Exact URI match; the first matching track wins.
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		currentIndex = index;
	}

	boolean isCurrentIndex(int index) {
		// The -1 check keeps index -1 from ever counting as current, even when -1 is passed in.
		return currentIndex != -1 && currentIndex == index;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * Moves on one track and returns the new index, or -1 when the end is reached with repeat off
	 * (the current index then stays). An automatic advance under ONE_TRACK stays on the track;
	 * ALL_TRACKS wraps to the first.
	 */
	int next(AdvanceMode advanceMode) {
		if (items.isEmpty()) {
			return -1;
		}
		// Only an automatic advance repeats one track; a manual next under ONE_TRACK still moves
		// on.
		if (advanceMode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			return currentIndex;
		}
		// Example: 3 tracks at index 2 with ALL_TRACKS gives index 3, which wraps to 0; with
		// repeat OFF it returns -1 and currentIndex stays 2. With currentIndex -1, next goes to
		// track 0.
		int index = currentIndex + 1;
		if (index >= items.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return -1;
			}
			index = 0;
		}
		currentIndex = index;
		return currentIndex;
	}

	/**
	 * Moves back one track and returns the new index, or -1 at the start with repeat off. Under
	 * ALL_TRACKS the first track goes back to the last.
	 */
	int previous() {
		if (items.isEmpty()) {
			return -1;
		}
		// Example: 3 tracks at index 0 gives -1, which wraps to 2 under ALL_TRACKS and otherwise
		// returns -1 with the index unchanged; from index -1, index -2 takes the same path.
		int index = currentIndex - 1;
		if (index < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return -1;
			}
			index = items.size() - 1;
		}
		currentIndex = index;
		return currentIndex;
	}

	PlaybackState getState() {
		return state;
	}

	void setState(PlaybackState state) {
		this.state = state;
	}

	PlaybackOrder getShuffleMode() {
		return shuffleMode;
	}

	void setShuffleMode(PlaybackOrder order) {
		shuffleMode = order;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	/**
	 * Same playlist: the same id, whatever its tracks.
	 */
	boolean isSamePlaylist(Playlist other) {
		return other != null && id.equals(other.id);
	}

	/**
	 * The same playlist with the same tracks in the same order.
	 */
	boolean matchesExactly(Object other) {
		if (!(other instanceof Playlist) || !isSamePlaylist((Playlist) other)) {
			return false;
		}
		Playlist list = (Playlist) other;
		// Comparing sizes first lets the loop index both lists without going past either end.
		if (list.items.size() != items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isSameAs(list.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(subtitle);
		dest.writeString(iconUrl);
		dest.writeString(url);
		dest.writeString(assetFolder);
		dest.writeString(activityClassName);
		// The count comes before the items so the reading constructor knows how many AudioItems
		// follow.
		dest.writeInt(items.size());
		for (AudioItem item : items) {
			item.writeToParcel(dest, flags);
		}
		dest.writeInt(currentIndex);
		dest.writeString(mode.name());
		dest.writeString(shuffleMode.name());
		dest.writeString(repeatMode.name());
		dest.writeString(state.name());
	}
}
