/*
 * Covers how the list screens get their playlists and the Playlist rules beneath them. The first
 * group builds Podcast5754 or Podcast5753 screens through open and reads the titles from the list
 * adapter. The second group calls the builder, Playlist and the managers directly. Every test
 * serves two generated episodes from folder through a PodcastServer set as proxy, and a file
 * written into the folder is served under its own name at any host. save writes a playlist through
 * the serializer and backdates its timestamp, and load runs one LOAD intent synchronously and
 * returns the status it left.
 */
package com.mivorio.dev184849.app277480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListAdapter;

import com.actionbarsherlock.app.SherlockListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import podcastserver.PodcastServer;

/** The list screens' playlists, loaded, expanded from the feed and saved through the managers. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistJobsTest {

	/**
	 * One hour in milliseconds, used for both saved ages and max ages.
	 */
	private static final long HOUR = 60 * 60 * 1000L;
	private static final String FEED = "http://podcast5754.example.com/podcast5754.xml";

	private final Application app = RuntimeEnvironment.getApplication();
	private File folder;
	private PodcastServer server;
	private ServiceHost host;

	@Before
	public void startServer() throws Exception {
		// The folder is kept so tests can add episodes to it or overwrite the feed inside it.
		folder = StartPodcast.makeEpisodes(2);
		server = new PodcastServer(folder);
		server.useAsProxy();
		StartPodcast.audioDevice();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// ---- the jobs, as the screens start them ----

	@Test
	public void missingPlaylistIsExpandedFromTheFeedAndListed() throws Exception {
		SherlockListActivity screen = open(Podcast5754.class);
		// No saved file exists yet, so opening expands the feed, which lists both generated
		// episodes in order.
		assertEquals(Arrays.asList("episode1", "episode2"), titles(screen));
	}

	@Test
	public void expandedPlaylistIsSaved() throws Exception {
		open(Podcast5754.class);
		// After the expansion the manager reports SAVED, and the file reads back with the screen's
		// id and the second episode's URI.
		assertEquals(PlaylistStatus.SAVED, Podcast5754_PlaylistManager.getStatus(app));
		Podcast5754_PlaylistSerializer serializer = new Podcast5754_PlaylistSerializer();
		serializer.load(app, "Podcast5754_playlist.json");
		Playlist saved = serializer.toPlaylist(app);
		assertEquals("Podcast5754/podcast_playlist_277480_184849_5754", saved.getId());
		assertEquals(2, saved.size());
		assertEquals("http://podcast5754.example.com/episode2.wav", saved.getItemUri(1));
	}

	@Test
	public void refreshFetchesTheFeedAgain() throws Exception {
		SherlockListActivity screen = open(Podcast5754.class);
		// Copying an episode under a new name adds it to the feed; refresh must fetch again, so it
		// shows up as the third row after settle.
		Files.copy(new File(folder, "episode2.wav").toPath(), new File(folder, "episode3.wav").toPath());
		shadowOf(screen).clickMenuItem(R.id.refresh);
		host.settle();
		assertEquals(Arrays.asList("episode1", "episode2", "episode3"), titles(screen));
	}

	@Test
	public void freshSavedPlaylistIsLoadedInsteadOfFetching() throws Exception {
		// Saved one hour ago the list is fresh and shown as saved; saved 25 hours ago (next test)
		// the screen expands the feed instead, so the screen's max age lies between the two.
		save("Podcast5753_playlist.json", HOUR, "saved episode");
		SherlockListActivity screen = open(Podcast5753.class);
		assertEquals(Arrays.asList("saved episode"), titles(screen));
	}

	@Test
	public void staleSavedPlaylistIsExpanded() throws Exception {
		save("Podcast5753_playlist.json", 25 * HOUR, "saved episode");
		SherlockListActivity screen = open(Podcast5753.class);
		assertEquals(Arrays.asList("episode1", "episode2"), titles(screen));
	}

	@Test
	public void malformedFeedEndsInErrorExpanding() throws Exception {
		// A truncated feed must leave ERROR_EXPANDING and an empty list.
		Files.write(new File(folder, "podcast5754.xml").toPath(), "<rss><channel><item><title>x</ti".getBytes("UTF-8"));
		SherlockListActivity screen = open(Podcast5754.class);
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Podcast5754_PlaylistManager.getStatus(app));
		assertTrue(titles(screen).isEmpty());
	}

	// ---- the rules they rest on ----

	@Test
	public void feedItemsBecomeEpisodesAndOtherEntriesStay() throws Exception {
		// Entries are parallel arrays of URIs, titles, descriptions and types; the feed entry
		// expands to its two episodes and the file entry stays one item, 3 in all.
		Playlist list = new Podcast5754_PlaylistBuilder("Podcast5754/x", "Episode")
				.setEntries(new String[] { FEED, "/sdcard/own.mp3" }, new String[] { "Feed", "Own" },
						new String[] { "", "Own track" }, new String[] { "feed", "file" })
				.build();
		assertEquals(3, list.size());
		AudioItem first = list.getItem(0);
		assertEquals("episode1", first.getTitle());
		assertEquals(folder.getName(), first.getAlbum());
		// The description is the builder's prefix, a space and the title; durations come from each
		// episode, 2 and 3 seconds here.
		assertEquals("Episode episode1", first.getDescription());
		assertEquals("http://podcast5754.example.com/episode1.wav", first.getUri());
		assertEquals("audio/wav", first.mimeType);
		assertEquals(2, first.getDuration());
		assertTrue(first.isDownloadRequired());
		assertNotNull(DateParser.parse(first.getDate()));
		assertEquals(3, list.getItem(1).getDuration());
		assertEquals("Own", list.getItem(2).getTitle());
		assertTrue(list.getItem(2).isLocalFile());
	}

	@Test
	public void itemsWithoutEnclosureAreSkippedAndLongDurationsRead() throws Exception {
		// The item without an enclosure is dropped, itunes:duration 01:02:03 reads as 3600 + 120 +
		// 3 = 3723 seconds, and the unparseable pubDate leaves an empty date.
		Files.write(new File(folder, "custom.xml").toPath(), ("<rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel><title>C</title>"
				+ "<item><title>no audio</title></item>"
				+ "<item><title>long</title><pubDate>someday</pubDate><enclosure url=\"http://h/long.mp3\" type=\"audio/mpeg\"/>"
				+ "<itunes:duration>01:02:03</itunes:duration></item></channel></rss>").getBytes("UTF-8"));
		Playlist list = new Podcast5754_PlaylistBuilder("Podcast5754/x", "Episode")
				.setEntries(new String[] { "http://h/custom.xml" }, new String[] { "" }, new String[] { "" },
						new String[] { "feed" })
				.build();
		assertEquals(1, list.size());
		assertEquals("long", list.getItem(0).getTitle());
		assertEquals(3723, list.getItem(0).getDuration());
		assertEquals("", list.getItem(0).getDate());
	}

	@Test
	public void unreadableOrMissingFeedGivesNoPlaylist() throws Exception {
		Files.write(new File(folder, "bad.xml").toPath(), "<rss><channel><item><title>x</ti".getBytes("UTF-8"));
		for (String url : new String[] { "http://h/bad.xml", "http://h/missing.rss" }) {
			Podcast5754_PlaylistBuilder builder = new Podcast5754_PlaylistBuilder("Podcast5754/x", "Episode")
					.setEntries(new String[] { url }, new String[] { "" }, new String[] { "" }, new String[] { "feed" });
			// A malformed feed and a missing feed both make build return null, yet the builder
			// still reports finished.
			assertNull(url, builder.build());
			assertTrue(url, builder.isFinished());
		}
	}

	@Test
	public void nextAndPreviousHonourRepeatModeAtTheEnds() {
		Playlist list = playlist("a", "b", "c");
		// At the last index with repeat off, a manual next returns -1 and the index stays at 2.
		list.setCurrentIndex(2);
		assertEquals(-1, list.next(AdvanceMode.MANUAL));
		assertEquals(2, list.getCurrentIndex());
		// Repeat all wraps next from 2 to 0 and previous from 0 back to 2.
		list.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertEquals(0, list.next(AdvanceMode.AUTOMATIC));
		assertEquals(2, list.previous());
		// Repeat one gives an automatic next on the same index but -1 for a manual next; at index
		// 0, previous returns -1 under repeat one and under off.
		list.setRepeatMode(RepeatMode.ONE_TRACK);
		assertEquals(2, list.next(AdvanceMode.AUTOMATIC));
		assertEquals(-1, list.next(AdvanceMode.MANUAL));
		list.setCurrentIndex(0);
		assertEquals(-1, list.previous());
		list.setRepeatMode(RepeatMode.OFF);
		assertEquals(-1, list.previous());
		assertEquals(1, list.next(AdvanceMode.MANUAL));
	}

	@Test
	public void savedPlaylistOlderThanMaxAgeIsStaleInBothManagers() throws Exception {
		Class<?>[] managers = { Podcast5754_PlaylistManager.class, Podcast5753_PlaylistManager.class };
		String[] actions = { Podcast5754_PlaylistManager.ACTION_LOAD, Podcast5753_PlaylistManager.ACTION_LOAD };
		// Each case is {age, maxAge}: 1 hour is fresh, 25 hours is stale, a timestamp one hour
		// ahead is stale, and a max age of 0 accepts even 25 hours.
		long[][] cases = { { HOUR, 24 * HOUR }, { 25 * HOUR, 24 * HOUR }, { -HOUR, 24 * HOUR }, { 25 * HOUR, 0 } };
		PlaylistStatus[] expected = { PlaylistStatus.FRESH, PlaylistStatus.STALE, PlaylistStatus.STALE,
				PlaylistStatus.FRESH };
		for (int m = 0; m < managers.length; m++) {
			for (int c = 0; c < cases.length; c++) {
				save("list.json", cases[c][0], "saved");
				assertEquals(managers[m].getSimpleName() + " case " + c, expected[c],
						load(managers[m], actions[m], "list.json", cases[c][1]));
			}
			// A file that does not exist gives NOT_FOUND in both managers.
			assertEquals(PlaylistStatus.NOT_FOUND, load(managers[m], actions[m], "none.json", 24 * HOUR));
		}
	}

	@Test
	public void playlistSurvivesParcelRoundTrip() {
		Playlist list = playlist("a", "b");
		// Fields are set both directly and through setters, so the parcel must carry all of them
		// for matchesExactly and the getters to agree.
		list.name = "Name";
		list.activityClassName = "Episode";
		list.setCurrentIndex(1);
		list.setRepeatMode(RepeatMode.ALL_TRACKS);
		list.setShuffleMode(PlaybackOrder.SHUFFLE);
		list.setState(PlaybackState.Playing);
		list.getItem(0).description = "about a";
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(list, 0);
		// Rewinds the parcel to its start before reading back.
		parcel.setDataPosition(0);
		Playlist copy = parcel.readParcelable(Playlist.class.getClassLoader());
		parcel.recycle();
		assertTrue(copy.matchesExactly(list));
		assertEquals("Name", copy.getName());
		assertEquals("Episode", copy.getActivityClassName());
		assertEquals(1, copy.getCurrentIndex());
		assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeatMode());
		assertEquals(PlaybackOrder.SHUFFLE, copy.getShuffleMode());
		assertEquals(PlaybackState.Playing, copy.getState());
		assertEquals("about a", copy.getItem(0).getDescription());
		assertEquals("b", copy.getItem(1).getTitle());
	}

	// ---- helpers ----

	private SherlockListActivity open(Class<? extends Activity> screen) {
		// Each open makes a new host before the build, so settle waits for that screen's jobs.
		host = new ServiceHost();
		SherlockListActivity activity = (SherlockListActivity) Robolectric.buildActivity(screen).setup().get();
		host.settle();
		return activity;
	}

	private static List<String> titles(SherlockListActivity screen) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = screen.getListAdapter();
		// A null adapter counts as no rows.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			titles.add(((AudioItem) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	private static Playlist playlist(String... titles) {
		Playlist list = new Playlist();
		list.id = "Podcast5753/saved";
		for (String title : titles) {
			AudioItemBuilder item = new AudioItemBuilder();
			item.title = title;
			// Item URIs are made from the titles, so every title gives a distinct URI.
			item.uriPath = "http://h/" + title + ".mp3";
			list.items.add(item.build());
		}
		return list;
	}

	/** Saves a playlist as the managers do, then dates it back by age. */
	private void save(String filename, long age, String... titles) throws Exception {
		new Podcast5754_PlaylistSerializer(playlist(titles)).save(app, filename);
		File file = new File(app.getFilesDir(), filename);
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// Replaces the saved timestamp with now minus age; a negative age puts it in the future.
		json.put("timestamp", System.currentTimeMillis() - age);
		Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Runs a LOAD on the manager's worker path; returns the status it leaves. */
	private PlaylistStatus load(Class<?> manager, String action, String filename, long maxAge) {
		// The service is created, but onHandleIntent is called directly, so the LOAD runs on the
		// test thread and the status is set when the call returns.
		IntentService service = (IntentService) Robolectric.buildService(manager.asSubclass(IntentService.class)).create().get();
		Intent intent = new Intent(action, null, app, manager);
		// Both managers are given their extras under Podcast5754_PlaylistManager's key names.
		intent.putExtra(Podcast5754_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Podcast5754_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, maxAge);
		if (service instanceof Podcast5754_PlaylistManager) {
			((Podcast5754_PlaylistManager) service).onHandleIntent(intent);
			return Podcast5754_PlaylistManager.getStatus(app);
		}
		((Podcast5753_PlaylistManager) service).onHandleIntent(intent);
		return Podcast5753_PlaylistManager.getStatus(app);
	}
}
