/*
 * Holds per-uri cache entries in a HashMap and serializes them two ways: as a parcel for intents
 * and as a JSON array for the file, with the same fields in both. Reads through getItem never add
 * entries, while every put creates the entry for an unknown uri. The single listener hears only
 * real state changes.
 */
package com.mivorio.dev184849.app277480;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: per uri the saved position, cache state, file name and downloaded flag. The
 * one listener is told of state changes. Files live in one cache directory on external storage.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private final String directory;
    private CacheStateListener listener;

    public AudioCacheMap() {
        // The directory is fixed when the map is built, from the external storage root at that
        // moment; no directory or file is created here.
        directory = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev184849.app277480/files").getPath();
    }

    AudioCacheMap(Parcel source, byte unused) {
        this();
        // The read order must match writeToParcel exactly: uri, position, state name, filename,
        // then the downloaded flag as an int.
        int count = source.readInt();
        for (int i = 0; i < count; i++) {
            CacheItem item = new CacheItem();
            String uri = source.readString();
            item.position = source.readInt();
            // valueOf throws IllegalArgumentException for a state name that CacheState does not
            // have.
            item.state = CacheState.valueOf(source.readString());
            item.filename = source.readString();
            item.downloaded = source.readInt() != 0;
            items.put(uri, item);
        }
    }

    AudioCacheMap(JSONArray json) throws JSONException {
        this();
        // Every key is required: a missing one makes its getter throw JSONException, which fails
        // the whole load. If a uri is listed twice, its last entry wins.
        for (int i = 0; i < json.length(); i++) {
            JSONObject entry = json.getJSONObject(i);
            CacheItem item = new CacheItem();
            item.position = entry.getInt("position");
            item.state = CacheState.valueOf(entry.getString("state"));
            item.filename = entry.getString("filename");
            item.downloaded = entry.getBoolean("downloaded");
            items.put(entry.getString("uri"), item);
        }
    }

    JSONArray toJson() throws JSONException {
        JSONArray json = new JSONArray();
        // Entries come out in HashMap order, not insertion order; the JSON constructor does not
        // depend on order.
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            JSONObject entry = new JSONObject();
            entry.put("uri", e.getKey());
            entry.put("position", item.position);
            entry.put("state", item.state.name());
            entry.put("filename", item.filename);
            entry.put("downloaded", item.downloaded);
            json.put(entry);
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so that the parcel constructor knows how many entries to read.
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            dest.writeString(e.getKey());
            dest.writeInt(item.position);
            dest.writeString(item.state.name());
            dest.writeString(item.filename);
            dest.writeInt(item.downloaded ? 1 : 0);
        }
    }

    /**
     * Creates and stores an empty entry on the first write, so after any put, contains returns
     * true for that uri.
     */
    private CacheItem itemFor(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    private void setState(String uri, CacheItem item, CacheState state) {
        // Setting the state an entry already has does nothing and does not call the listener.
        if (item.state != state) {
            item.state = state;
            if (listener != null) {
                listener.onStateChanged(uri, state);
            }
        }
    }

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // A missing uri yields CacheItem.empty() without storing it, so the getters below never
        // grow the map.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getDirectory() {
        return directory;
    }

    /**
     * Sets the one listener; null removes it.
     */
    @Override
    public void addListener(CacheStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void putInt(String uri, int value) {
        // Only the position changes; the listener is not called.
        itemFor(uri).position = value;
    }

    @Override
    public void putIntWithState(String uri, int value, CacheState state) {
        CacheItem item = itemFor(uri);
        item.position = value;
        setState(uri, item, state);
    }

    @Override
    public void putState(String uri, CacheState state) {
        setState(uri, itemFor(uri), state);
    }

    @Override
    public void putString(String uri, String filename) {
        itemFor(uri).filename = filename;
    }

    @Override
    public void putBoolean(String uri, boolean value) {
        itemFor(uri).downloaded = value;
    }

    @Override
    public boolean contains(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public boolean isFileCached(String uri) {
        // Only the flag is read; the file on disk is not checked.
        return getItem(uri).downloaded;
    }

    @Override
    public int getInt(String uri) {
        return getItem(uri).position;
    }

    @Override
    public CacheState getState(String uri) {
        return getItem(uri).state;
    }

    @Override
    public String getString(String uri) {
        return getItem(uri).filename;
    }

    /**
     * The full path of the uri's stored file name in the cache directory, or "" when none is
     * stored.
     */
    @Override
    public String getPath(String uri) {
        String filename = getString(uri);
        // Example: a stored name of ep1.mp3 gives the cache directory joined with ep1.mp3.
        return filename.length() > 0 ? new File(directory, filename).getPath() : "";
    }

    /**
     * The file name to store the uri's download under: the last segment of its path.
     */
    @Override
    public String getUri(String uri) {
        String filename = Uri.parse(uri).getLastPathSegment();
        // Example: a uri whose path ends in /feed/ep1.mp3 gives ep1.mp3. A uri with no path
        // segment falls back to its hash code as a decimal string, which may be negative.
        return filename != null ? filename : String.valueOf(uri.hashCode());
    }
}
