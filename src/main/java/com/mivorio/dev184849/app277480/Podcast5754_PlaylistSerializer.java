/*
 * Writes a Playlist as one JSON object into a private app file and reads it back. Loading takes
 * two steps: load reads the file and keeps the parsed object, id and timestamp, and toPlaylist
 * then builds a Playlist from that object. The state field moves from PENDING to LOADING or
 * SAVING, and then to DONE or ERROR. A CANCELLED set from outside is never overwritten by DONE.
 * The no-argument constructor is for loading, while save needs the playlist passed to the other
 * constructor.
 */
package com.mivorio.dev184849.app277480;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a playlist as JSON in the app's files directory and loads it back. A missing file is a
 * FileNotFoundException from load. The state may be set to CANCELLED from another thread.
 */
final class Podcast5754_PlaylistSerializer {
	/**
	 * Taken from the playlist when saving, or from the file's "id" key by load.
	 */
	String id;
	/**
	 * Milliseconds since the epoch of the last save, either stamped by save or read by load.
	 */
	long timestamp;
	volatile SerializerState state = SerializerState.PENDING;
	private final Playlist playlist;
	/**
	 * The parsed file contents, kept by load for toPlaylist; null until a load succeeds.
	 */
	private JSONObject saved;

	Podcast5754_PlaylistSerializer() {
		playlist = null;
	}

	Podcast5754_PlaylistSerializer(Playlist playlist) {
		this.playlist = playlist;
		id = playlist.getId();
	}

	boolean hasError() {
		return state == SerializerState.ERROR;
	}

	boolean isCancelled() {
		return state == SerializerState.CANCELLED;
	}

	boolean isPending() {
		return state == SerializerState.PENDING;
	}

	boolean isLoading() {
		return state == SerializerState.LOADING;
	}

	boolean isSaving() {
		return state == SerializerState.SAVING;
	}

	boolean isRunning() {
		return isLoading() || isSaving();
	}

	/**
	 * Reads the file's id and timestamp; toPlaylist then gives its playlist.
	 */
	void load(Context context, String filename) throws IOException {
		// The file is opened before the state check, so an absent file throws
		// FileNotFoundException even for a serializer that is not PENDING.
		FileInputStream in = context.openFileInput(filename);
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try {
			// Only a PENDING serializer loads. In any other state this returns without reading and
			// leaves the state unchanged.
			if (state != SerializerState.PENDING) {
				return;
			}
			state = SerializerState.LOADING;
			// The file is read in 8 KiB chunks with a cancel check between them. A cancel returns
			// before any JSON is parsed, leaving id, timestamp and saved as they were.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				if (isCancelled()) {
					return;
				}
				text.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		try {
			// Decoded as UTF-8, matching the bytes that save writes.
			JSONObject json = new JSONObject(text.toString("UTF-8"));
			// Only id and timestamp are required here; other absent keys surface later in
			// toPlaylist.
			id = json.getString("id");
			timestamp = json.getLong("timestamp");
			saved = json;
		} catch (JSONException e) {
			// The JSON error becomes an IOException naming the file, so callers handle one
			// exception type.
			state = SerializerState.ERROR;
			throw new IOException("Unreadable playlist file: " + filename);
		}
		// A cancel that arrived while parsing keeps CANCELLED.
		if (!isCancelled()) {
			state = SerializerState.DONE;
		}
	}

	/**
	 * The playlist read by load.
	 */
	Playlist toPlaylist(Context context) throws IOException {
		// Must follow a successful load, which sets saved. Every key is read with a strict getter,
		// so any absent key or wrong type fails the whole conversion with an IOException.
		try {
			Playlist list = new Playlist();
			list.id = saved.getString("id");
			list.name = saved.getString("name");
			list.subtitle = saved.getString("subtitle");
			list.iconUrl = saved.getString("iconUrl");
			list.url = saved.getString("url");
			list.assetFolder = saved.getString("assetFolder");
			list.activityClassName = saved.getString("activityClassName");
			list.currentIndex = saved.getInt("currentIndex");
			// Enum names written with name() are read back with valueOf, which throws
			// IllegalArgumentException rather than IOException for an unknown name.
			list.mode = PlaylistMode.valueOf(saved.getString("mode"));
			list.shuffleMode = PlaybackOrder.valueOf(saved.getString("shuffleMode"));
			list.repeatMode = RepeatMode.valueOf(saved.getString("repeatMode"));
			list.state = PlaybackState.valueOf(saved.getString("state"));
			JSONArray items = saved.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject o = items.getJSONObject(i);
				AudioItemBuilder builder = new AudioItemBuilder();
				builder.title = o.getString("title");
				builder.artist = o.getString("artist");
				builder.album = o.getString("album");
				builder.sourceType = AudioSourceType.valueOf(o.getString("sourceType"));
				builder.uriPath = o.getString("uri");
				builder.imageUrl = o.getString("imageUrl");
				builder.mimeType = o.getString("mimeType");
				builder.durationMs = o.getInt("durationMs");
				AudioItem item = builder.build();
				item.description = o.getString("description");
				item.date = o.getString("date");
				list.items.add(item);
			}
			return list;
		} catch (JSONException e) {
			throw new IOException("Unreadable playlist: " + e.getMessage());
		}
	}

	/**
	 * Writes the playlist given to the constructor, stamped with the current time.
	 */
	void save(Context context, String filename) throws IOException {
		// Set without checking the current state, so a save also runs from DONE, ERROR or
		// CANCELLED.
		state = SerializerState.SAVING;
		try {
			JSONObject json = new JSONObject();
			// Stamped before writing; the same value goes into the file and stays in the field.
			timestamp = System.currentTimeMillis();
			// org.json removes a key that is put with a null value, so a null field leaves its key
			// out of the file.
			json.put("id", playlist.id);
			json.put("timestamp", timestamp);
			json.put("name", playlist.name);
			json.put("subtitle", playlist.subtitle);
			json.put("iconUrl", playlist.iconUrl);
			json.put("url", playlist.url);
			json.put("assetFolder", playlist.assetFolder);
			json.put("activityClassName", playlist.activityClassName);
			json.put("currentIndex", playlist.currentIndex);
			json.put("mode", playlist.mode.name());
			json.put("shuffleMode", playlist.shuffleMode.name());
			json.put("repeatMode", playlist.repeatMode.name());
			json.put("state", playlist.state.name());
			JSONArray items = new JSONArray();
			for (AudioItem item : playlist.items) {
				JSONObject o = new JSONObject();
				o.put("title", item.title);
				o.put("artist", item.artist);
				o.put("album", item.album);
				o.put("sourceType", item.sourceType.name());
				o.put("uri", item.uriPath);
				o.put("imageUrl", item.imageUrl);
				o.put("mimeType", item.mimeType);
				o.put("durationMs", item.durationMs);
				o.put("description", item.description);
				o.put("date", item.date);
				items.put(o);
			}
			json.put("items", items);
			// MODE_PRIVATE replaces any earlier file with the same name.
			FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (JSONException e) {
			state = SerializerState.ERROR;
			throw new IOException("Unwritable playlist: " + e.getMessage());
		} catch (IOException e) {
			// File errors also set ERROR before being rethrown unchanged.
			state = SerializerState.ERROR;
			throw e;
		}
		if (!isCancelled()) {
			state = SerializerState.DONE;
		}
	}
}
