/*
 * Drives the Podcast5753 list screen end to end in Robolectric. The setup serves three generated
 * episodes through a local podcast server used as proxy, builds the list activity and gets the
 * shared AudioCacheService from a ServiceHost. Each test acts through views, menu items or cache
 * broadcasts. It then calls host.settle() so that started services, background tasks and the main
 * looper finish before it asserts. The helpers read rows after a forced layout, open the episode
 * screen from the intent a row click starts, and rerun the cache status check that the list starts
 * when its cache file is announced loaded.
 */
package com.mivorio.dev184849.app277480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import podcastserver.PodcastServer;

/** The jobs of podcast 5753: its list from its own feed, its episode screen, downloads on its rows. */
@RunWith(RobolectricTestRunner.class)
public class Podcast5753JobsTest {

	/**
	 * Temporary folder holding episode1.wav to episode3.wav; a test copies a file into it to give
	 * the feed a new episode.
	 */
	private File folder;
	private PodcastServer server;
	private ServiceHost host;
	private Podcast5753 list;
	private AudioCacheService cache;

	@Before
	public void openList() throws Exception {
		folder = StartPodcast.makeEpisodes(3);
		server = new PodcastServer(folder);
		server.useAsProxy();
		StartPodcast.audioDevice();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The host has to exist before the activity is built, so the binders it registers are
		// already there when the activity binds its services.
		host = new ServiceHost();
		// setup() runs create, start and resume; settle() then lets the feed load and the service
		// binding complete before any test reads the list.
		list = Robolectric.buildActivity(Podcast5753.class).setup().get();
		host.settle();
		// This is the same instance the activity is bound to, so cache values written here are the
		// ones the screen reads.
		cache = host.service(AudioCacheService.class);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The row as the list view shows it now (laid out again, as a frame would). */
	private String row(int position) {
		ListView rows = list.getListView();
		// A ListView only creates child views during layout, so the list is measured and laid out
		// at 480 by 800 before a row is read.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 800);
		// getChildAt counts only visible children, hence the subtraction of the first visible
		// position.
		View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
		// A row with no cache state gives an empty status part, as in "episode1 | ".
		return text(row, R.id.title) + " | " + text(row, R.id.status);
	}

	private static String text(Object screen, int id) {
		// Accepts either an activity or a row view, so one helper reads both episode screens and
		// list rows.
		View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private String uri(int position) {
		return list.playlist.getItem(position).getUri();
	}

	private Podcast5753_Episode openEpisode(int position) {
		shadowOf(list.getListView()).performItemClick(position);
		// Robolectric records the activity a row click starts but does not launch it, so the
		// recorded intent is built into a Podcast5753_Episode by hand.
		Intent intent = shadowOf(list).getNextStartedActivity();
		Podcast5753_Episode episode = Robolectric.buildActivity(Podcast5753_Episode.class, intent).setup().get();
		host.settle();
		return episode;
	}

	private void contextItem(int group, int position) {
		// The item id carries the row position and the group id picks the action; in these tests
		// group 12 downloads, 14 starts playback and 16 pauses.
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		list.onContextItemSelected(item);
		host.settle();
	}

	/** The cache service announces this podcast's cache file loaded; true when the list's check wrote a record. */
	private boolean runUpdateTask() throws Exception {
		// Kept to prove that the broadcast made the list start a new CacheStatusUpdateTask; get()
		// then blocks until that task finishes and returns its result.
		CacheStatusUpdateTask before = list.loadTask;
		cache.broadcastLoaded("Podcast5753_cache.dat");
		host.settle();
		assertNotSame(before, list.loadTask);
		return list.loadTask.get();
	}

	private static void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type leaves no active network, which the tests use as offline; any other
		// value gives a connected network of that type.
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void listShowsItsOwnFeedAndRefreshAddsNewEpisodes() throws Exception {
		assertEquals("Podcast 5753", list.getSupportActionBar().getTitle().toString());
		assertEquals(3, list.getListView().getCount());
		assertEquals("episode1 | ", row(0));
		assertEquals("episode3 | ", row(2));
		assertEquals("http://podcast5753.example.com/episode2.wav", uri(1));
		assertTrue(new File(list.getFilesDir(), "Podcast5753_playlist.json").exists());

		// Copying a fourth file into the served folder is all this test does before refreshing,
		// and it expects the refresh to find episode4 as a fourth row.
		Files.copy(new File(folder, "episode3.wav").toPath(), new File(folder, "episode4.wav").toPath());
		shadowOf(list).clickMenuItem(R.id.refresh);
		host.settle();
		assertEquals(4, list.getListView().getCount());
		assertEquals("episode4 | ", row(3));
	}

	@Test
	public void episodePlaysAndPausesFromItsScreen() {
		Podcast5753_Episode episode = openEpisode(1);
		assertEquals("episode2", text(episode, R.id.title_text));
		assertEquals("2 of 3", text(episode, R.id.track_text));
		AudioService service = host.service(AudioService.class);

		episode.findViewById(R.id.play).performClick();
		host.settle();
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(1, service.getTrackIndex());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
		// Advancing the main-looper clock by 1.2 s lets the progress pulse run; with 1200 ms
		// played the label reads 0:01.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		host.settle();
		// the progress pulse moves the time label and leaves the status line alone
		assertEquals("0:01", text(episode, R.id.time_current));
		assertEquals("Streaming", text(episode, R.id.status_text));

		episode.findViewById(R.id.pause).performClick();
		host.settle();
		assertEquals(PlaybackState.Paused, service.getState());
		assertEquals("Paused", text(episode, R.id.status_text));
		assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
		assertEquals("episode2 | Paused", row(1));

		// a drag of the seek bar moves the player and the time label, and is kept for the episode
		SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
		// setProgress reports fromUser as false, so the listener is called again with true to act
		// as a drag.
		bar.setProgress(500);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
		host.settle();
		// 500 ms reads 0:00, as only whole seconds are shown.
		assertEquals("0:00", text(episode, R.id.time_current));
		assertEquals("Paused", text(episode, R.id.status_text));
		assertEquals(500, service.getPosition());
		// The position is kept in the cache under the episode's URI and is read back with getInt.
		assertEquals(500, cache.getInt(uri(1)));
	}

	@Test
	public void transportButtonsOfTheList() {
		AudioService service = host.service(AudioService.class);
		// Two presses of next end on index 1 and prev returns to 0; each press is settled because
		// the button's work goes through the playback service.
		list.findViewById(R.id.next).performClick();
		host.settle();
		list.findViewById(R.id.next).performClick();
		host.settle();
		assertEquals(1, service.getTrackIndex());
		list.findViewById(R.id.prev).performClick();
		host.settle();
		assertEquals(0, service.getTrackIndex());
		list.findViewById(R.id.pause).performClick();
		host.settle();
		assertEquals(PlaybackState.Paused, service.getState());
		list.findViewById(R.id.stop).performClick();
		host.settle();
		assertEquals(PlaybackState.Stopped, service.getState());
	}

	@Test
	public void episodeOpensWithItsCacheStatusAndPosition() {
		// Position and state are written before the episode screen opens, so the screen must read
		// them from the cache when it starts; 1500 ms reads as 0:01.
		cache.putInt(uri(2), 1500);
		cache.putState(uri(2), CacheState.QUEUED);
		Podcast5753_Episode episode = openEpisode(2);
		assertEquals("Queued for download", text(episode, R.id.status_text));
		assertEquals(1500, ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress());
		assertEquals("0:01", text(episode, R.id.time_current));
	}

	@Test
	public void downloadFromTheContextMenuIsShownOnItsRow() {
		RoboMenuItem download = new RoboMenuItem(2);
		download.setGroupId(12);
		list.onContextItemSelected(download);
		// The row is read before settle(): the queued state shows at once, and only after the
		// started download is settled does it read Downloaded.
		assertEquals("episode3 | Queued for download", row(2));
		host.settle();
		assertEquals("episode3 | Downloaded", row(2));
		assertTrue(cache.isFileCached(uri(2)));
		assertTrue(new File(cache.getPath(uri(2))).length() > 0);
		assertEquals("episode1 | ", row(0));
		assertTrue(EpisodeJobsTest.options(openEpisode(2)).findItem(R.id.delete).isVisible());
		assertFalse(EpisodeJobsTest.options(openEpisode(1)).findItem(R.id.delete).isVisible());
	}

	@Test
	public void episodeScreenOpenedWithoutATrackIndexShowsItsMenus() {
		shadowOf(list.getListView()).performItemClick(0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// With TRACK_INDEX removed, the episode screen must still open and build its options menu,
		// with the delete entry hidden.
		intent.removeExtra("TRACK_INDEX");
		Podcast5753_Episode episode = Robolectric.buildActivity(Podcast5753_Episode.class, intent).setup().get();
		host.settle();
		assertFalse(EpisodeJobsTest.options(episode).findItem(R.id.delete).isVisible());
	}

	@Test
	public void updateTaskClearsDownloadedFlagsOfMissingFilesOrWhenOffline() throws Exception {
		contextItem(12, 2);
		// This sets a downloaded flag with no file behind it, which the update check must clear.
		cache.putBoolean(uri(0), true);
		// true means that the check wrote a record; the second run has nothing to change and
		// returns false.
		assertTrue(runUpdateTask());
		assertFalse(cache.isFileCached(uri(0)));
		assertTrue(cache.isFileCached(uri(2)));
		assertFalse("nothing to write", runUpdateTask());

		// Offline, the check clears the downloaded flag of episode3 even though its file is on
		// disk.
		network(-1);
		assertTrue(runUpdateTask());
		assertFalse(cache.isFileCached(uri(2)));
	}

	@Test
	public void updateTaskMarksTheCurrentTrackAndStopsStaleMarks() throws Exception {
		// Group 14 on row 1 starts playback; the stale PLAYING mark on row 0 must become STOPPED,
		// and row 1, which has no download, is marked STREAMING.
		contextItem(14, 1);
		AudioService service = host.service(AudioService.class);
		assertEquals(PlaybackState.Playing, service.getState());
		cache.putState(uri(0), CacheState.PLAYING);
		cache.putState(uri(1), CacheState.NONE);
		assertTrue(runUpdateTask());
		assertEquals(CacheState.STOPPED, cache.getState(uri(0)));
		assertEquals(CacheState.STREAMING, cache.getState(uri(1)));

		contextItem(16, 1);
		cache.putState(uri(1), CacheState.NONE);
		runUpdateTask();
		assertEquals(CacheState.PAUSED, cache.getState(uri(1)));

		// without the playback service only the downloaded flags are checked
		cache.putState(uri(0), CacheState.PLAYING);
		// With the field cleared, the check skips the track marks, so the PLAYING mark stays and
		// nothing is written.
		list.audioService = null;
		assertFalse(runUpdateTask());
		assertEquals(CacheState.PLAYING, cache.getState(uri(0)));
	}

	@Test
	public void updateTaskDownloadsQueuedEpisodesOnlyOnWifi() throws Exception {
		cache.putState(uri(0), CacheState.QUEUED);
		// With the network the setup leaves, the queued episode stays queued; only after the
		// switch to Wi-Fi does the check download it, and then the row shows Downloaded.
		runUpdateTask();
		assertEquals(CacheState.QUEUED, cache.getState(uri(0)));

		network(ConnectivityManager.TYPE_WIFI);
		runUpdateTask();
		assertEquals(CacheState.DOWNLOADED, cache.getState(uri(0)));
		assertEquals("episode1 | Downloaded", row(0));
	}
}
