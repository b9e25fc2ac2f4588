/*
 * Collects playlist settings and parallel entry arrays through chained setters. build() then turns
 * them into a Playlist, fetching and parsing an RSS feed over HTTP for each feed-type entry. A
 * volatile state moves from PENDING to RUNNING to FINISHED. cancel() sets CANCELLED, and build and
 * parseFeed check it between entries and between XML events so they stop early with null. Setters
 * must be called before build. Build runs on the calling thread and blocks while feeds download.
 */
package com.mivorio.dev184849.app277480;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist from a podcast's arrays (file, title, description, type per entry). A
 * feed-type entry is expanded into the episodes of its RSS feed, fetched when build() runs; the
 * other entries become tracks as they are. cancel() may be called from another thread.
 */
final class Podcast5754_PlaylistBuilder {
	/**
	 * The values of the volatile state field; only cancel and build change it.
	 */
	private static final int PENDING = 0;
	private static final int RUNNING = 1;
	private static final int FINISHED = 2;
	private static final int CANCELLED = 3;
	/**
	 * The namespace whose elements get an "itunes:" prefix in parseFeed, so they can be told apart
	 * from plain RSS tags.
	 */
	private static final String ITUNES_NAMESPACE = "http://www.itunes.com/dtds/podcast-1.0.dtd";

	private String id;
	private String activityClassName = "";
	private PlaylistMode mode = PlaylistMode.MANUAL;
	private PlaybackOrder shuffleMode = PlaybackOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * -1 is copied unchanged to the playlist; build never checks it against the item count.
	 */
	private int currentIndex = -1;
	/**
	 * Holds the name, subtitle, icon, URL and the raw entry rows; the setters write straight into
	 * it.
	 */
	private final CatalogEntry entry = new CatalogEntry(this, (byte) 0);
	/**
	 * Volatile so that a cancel() on another thread is seen by the loops in build and parseFeed
	 * without locking.
	 */
	private volatile int state = PENDING;

	/**
	 * The playlist id defaults to the owning screen's class name.
	 */
	Podcast5754_PlaylistBuilder(Context owner) {
		// The runtime class name is used, so two screens of the same class share an id.
		id = owner.getClass().getName();
	}

	/**
	 * Unlike the Context constructor, this one also sets the class name copied into the playlist.
	 */
	Podcast5754_PlaylistBuilder(String listId, String activityClassName) {
		id = listId;
		this.activityClassName = activityClassName;
	}

	String getId() {
		return id;
	}

	/**
	 * An id of the form "Owner/name" names its owner screen before the slash.
	 */
	Podcast5754_PlaylistBuilder setId(String id) {
		this.id = id;
		return this;
	}

	Podcast5754_PlaylistBuilder setActivityClassName(String className) {
		activityClassName = className;
		return this;
	}

	Podcast5754_PlaylistBuilder setName(String name) {
		entry.name = name;
		return this;
	}

	Podcast5754_PlaylistBuilder setSubtitle(String subtitle) {
		entry.subtitle = subtitle;
		return this;
	}

	Podcast5754_PlaylistBuilder setIconUrl(String iconUrl) {
		entry.iconUrl = iconUrl;
		return this;
	}

	Podcast5754_PlaylistBuilder setUrl(String url) {
		entry.url = url;
		return this;
	}

	Podcast5754_PlaylistBuilder setMode(PlaylistMode mode) {
		this.mode = mode;
		return this;
	}

	Podcast5754_PlaylistBuilder setShuffleMode(PlaybackOrder order) {
		shuffleMode = order;
		return this;
	}

	Podcast5754_PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	Podcast5754_PlaylistBuilder setCurrentIndex(int index) {
		currentIndex = index;
		return this;
	}

	Podcast5754_PlaylistBuilder setEntries(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources res = context.getResources();
		return setEntries(res.getStringArray(filesResId), res.getStringArray(titlesResId), res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
	}

	/**
	 * The four arrays are parallel, one entry per index.
	 */
	Podcast5754_PlaylistBuilder setEntries(String[] files, String[] titles, String[] descriptions, String[] types) {
		// Loops over files.length only. A shorter titles, descriptions or types array throws
		// ArrayIndexOutOfBoundsException, and extra elements in longer ones are ignored. Calling
		// this twice appends rows rather than replacing them.
		for (int i = 0; i < files.length; i++) {
			// Each row is stored as {file, title, description, type}, the index order that build
			// reads back.
			entry.entries.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
		}
		return this;
	}

	void cancel() {
		// No method clears CANCELLED, so a cancelled builder stays cancelled and every later build
		// returns null at once.
		state = CANCELLED;
	}

	boolean isPending() {
		return state == PENDING;
	}

	boolean isRunning() {
		return state == RUNNING;
	}

	boolean isFinished() {
		return state == FINISHED;
	}

	boolean isCancelled() {
		return state == CANCELLED;
	}

	/**
	 * Null when a feed cannot be fetched or parsed, or when cancelled.
	 */
	Playlist build() {
		// A builder cancelled before build starts never enters RUNNING.
		if (isCancelled()) {
			return null;
		}
		state = RUNNING;
		Playlist list = new Playlist();
		list.id = id;
		list.name = entry.name;
		list.subtitle = entry.subtitle;
		list.iconUrl = entry.iconUrl;
		list.url = entry.url;
		list.activityClassName = activityClassName;
		list.mode = mode;
		list.shuffleMode = shuffleMode;
		list.repeatMode = repeatMode;
		list.currentIndex = currentIndex;
		// Entries are processed in order, so feed episodes appear where their feed entry stood.
		// For example, rows [track, feed with 3 episodes, track] give 5 items, with the episodes
		// at positions 1 to 3.
		for (Object o : entry.entries) {
			String[] e = (String[]) o;
			AudioSourceType type = AudioSourceType.fromType(e[3]);
			if (type == AudioSourceType.FEED) {
				List<AudioItem> episodes = fetchFeed(e[0]);
				// One failed feed discards the whole playlist, including tracks already added.
				// FINISHED is not written over CANCELLED, so isCancelled stays true after a
				// cancel.
				if (episodes == null) {
					if (!isCancelled()) {
						state = FINISHED;
					}
					return null;
				}
				list.items.addAll(episodes);
			} else {
				// Non-feed entries are taken as given, with row[0] as the URI, row[1] as the title
				// and row[2] as the description, and no network access.
				AudioItemBuilder item = new AudioItemBuilder();
				item.uriPath = e[0];
				item.title = e[1];
				item.sourceType = type;
				AudioItem track = item.build();
				track.description = e[2];
				list.items.add(track);
			}
			// Checked once per entry. A cancel during a long feed is also caught inside parseFeed.
			if (isCancelled()) {
				return null;
			}
		}
		state = FINISHED;
		return list;
	}

	private List<AudioItem> fetchFeed(String feedUrl) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(feedUrl).openConnection();
			// Any status other than 200 gives null, which build treats as a failed feed.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// The nested finally blocks close the stream first and then disconnect the
				// connection.
				return parseFeed(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Each RSS item with an enclosure becomes a track; the channel title is its album. Null when
	 * cancelled.
	 */
	private List<AudioItem> parseFeed(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser detect it from the XML declaration.
		parser.setInput(in, null);
		List<AudioItem> episodes = new ArrayList<AudioItem>();
		// The first title seen outside any item is the channel title, used as the album of every
		// later item.
		String album = null;
		AudioItemBuilder item = null;
		String description = "";
		String date = "";
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			// Checked before every parser event, so a cancel stops the parsing of a large feed
			// quickly.
			if (isCancelled()) {
				return null;
			}
			if (event == XmlPullParser.START_TAG) {
				// Only the namespace URI decides the prefix, so an author element declared under
				// another prefix still matches if its namespace is the same.
				String tag = ITUNES_NAMESPACE.equals(parser.getNamespace()) ? "itunes:" + parser.getName() : parser.getName();
				if ("item".equals(tag)) {
					item = new AudioItemBuilder();
					item.album = album != null ? album : "";
					description = "";
					date = "";
				} else if (item == null) {
					if ("title".equals(tag) && album == null) {
						album = parser.nextText().trim();
					}
				} else if ("title".equals(tag)) {
					item.title = parser.nextText().trim();
				} else if ("description".equals(tag)) {
					description = parser.nextText().trim();
				} else if ("pubDate".equals(tag)) {
					String text = parser.nextText().trim();
					// The pubDate text is kept as written only when DateParser accepts it;
					// otherwise the episode's date is empty.
					date = DateParser.parse(text) != null ? text : "";
				} else if ("itunes:author".equals(tag)) {
					item.artist = parser.nextText().trim();
				} else if ("itunes:duration".equals(tag)) {
					item.durationMs = parseDuration(parser.nextText().trim());
				} else if ("enclosure".equals(tag)) {
					// Absent url or type attributes become empty strings, and an empty url makes
					// the item be dropped at its end tag.
					String url = parser.getAttributeValue(null, "url");
					String mimeType = parser.getAttributeValue(null, "type");
					item.uriPath = url != null ? url : "";
					item.mimeType = mimeType != null ? mimeType : "";
				}
			} else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
				// Items without an enclosure URL are skipped, so the result holds only episodes
				// with a URI and may be empty.
				if (item.uriPath.length() > 0) {
					item.sourceType = AudioSourceType.URI;
					AudioItem episode = item.build();
					episode.description = description;
					episode.date = date;
					episodes.add(episode);
				}
				// Cleared so that tags between items go back to channel handling.
				item = null;
			}
			event = parser.next();
		}
		return episodes;
	}

	/**
	 * itunes:duration as seconds, MM:SS or HH:MM:SS; 0 when unreadable.
	 */
	private static int parseDuration(String text) {
		int seconds = 0;
		try {
			// Each part multiplies the running total by 60 and adds itself. For example, "1:02:03"
			// gives (1*60+2)*60+3 = 3723 s, and "45" gives 45 s.
			for (String part : text.split(":")) {
				seconds = seconds * 60 + Integer.parseInt(part.trim());
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		// Converted to milliseconds, so 3723 s becomes 3723000.
		return seconds * 1000;
	}
}
