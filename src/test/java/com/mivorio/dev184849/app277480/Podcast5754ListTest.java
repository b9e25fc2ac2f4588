/*
 * Tests the Podcast5754 list screen through its row context menus, its options menu and cache
 * broadcasts, against three generated episodes served through a local proxy. Context menus are
 * built by hand with the platform's ContextMenuBuilder and filled by the activity's own
 * onCreateContextMenu. This lets a test read which groups a row offers and choose one by group id.
 * After each action, host.settle() runs started services, background tasks and the main looper.
 * Row status is then read from a freshly built adapter view, while the cache service's per-URI
 * state is the record that both the screen and the tests check.
 */
package com.mivorio.dev184849.app277480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import podcastserver.PodcastServer;

/** The jobs of the Podcast5754 list screen, run from the launcher against the podcast server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Podcast5754ListTest {
	/**
	 * The groups a row offers when nothing is cached or playing; as the tests use them, 11 plays,
	 * 12 downloads, 14 streams and 4 shares.
	 */
	private static final String NOT_CACHED = "11 12 14 4";

	private File folder;
	private PodcastServer server;
	private ServiceHost host;
	private Podcast5754 activity;
	private AudioCacheService cache;

	@Before
	public void openList() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		folder = StartPodcast.makeEpisodes(3);
		server = new PodcastServer(folder);
		server.useAsProxy();
		StartPodcast.audioDevice();
		// Created before the activity, so its bound-service binders are registered when the
		// activity binds.
		host = new ServiceHost();
		activity = Robolectric.buildActivity(Podcast5754.class).setup().get();
		host.settle();
		cache = host.service(AudioCacheService.class);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The context menu a long press on a row builds. */
	private ContextMenu longPress(int row) throws Exception {
		// ContextMenu is an interface, so the framework's internal builder is loaded by reflection
		// to get a real menu the activity can fill.
		ContextMenu menu = (ContextMenu) Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
				.getConstructor(Context.class).newInstance(activity);
		// The row goes in as both position and id, with no target view.
		activity.onCreateContextMenu(menu, activity.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
		return menu;
	}

	/** The groups of the row's context menu, in order. */
	private String offered(int row) throws Exception {
		ContextMenu menu = longPress(row);
		StringBuilder groups = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			// Group ids are joined with single spaces in menu order, for example "15 19 4" for a
			// downloaded row.
			groups.append(i > 0 ? " " : "").append(menu.getItem(i).getGroupId());
		}
		return groups.toString();
	}

	/** Long-presses the row and chooses the entry of the group. */
	private void choose(int row, int group) throws Exception {
		ContextMenu menu = longPress(row);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getGroupId() == group) {
				// Only the first item of the group is chosen; settle() lets the chosen action
				// finish before the caller asserts.
				activity.onContextItemSelected(item);
				host.settle();
				return;
			}
		}
		// The failure message names the groups the row did offer, which shows what state the row
		// was in.
		throw new AssertionError("row " + row + " offers no group " + group + ": " + offered(row));
	}

	private void option(int id) {
		shadowOf(activity).clickMenuItem(id);
		host.settle();
	}

	private String status(int row) {
		ListView list = activity.getListView();
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so no
		// layout pass is needed.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.status)).getText().toString();
	}

	private String uri(int row) {
		return activity.playlist.getItemUri(row);
	}

	private void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** As the cache service announces a loaded cache file. */
	private void cacheLoaded() {
		// Sent as an app broadcast carrying the cache file name, so the screen reacts as it does
		// when the cache service has loaded that file.
		Intent loaded = new Intent("com.mivorio.dev184849.app277480.AudioCache.broadcast.LOADED");
		loaded.putExtra("com.mivorio.dev184849.app277480.extra.FILENAME", "Podcast5754_cache.dat");
		activity.sendBroadcast(loaded);
		host.settle();
	}

	@Test
	public void downloadShowsDownloadedOnItsRow() throws Exception {
		assertEquals("", status(0));
		assertEquals(NOT_CACHED, offered(0));
		choose(0, 12);
		assertEquals("Downloaded", status(0));
		assertTrue(new File(cache.getPath(uri(0))).isFile());
		// After the download, the row offers 15, 19 and 4 in place of the play and stream entries.
		assertEquals("15 19 4", offered(0));
	}

	@Test
	public void contextMenuPlaysPausesRewindsStopsAndDeletes() throws Exception {
		// Group 11 plays the episode without streaming; half a second of clock lets the position
		// move before the menu is read.
		choose(0, 11);
		AudioService player = activity.audioService;
		assertEquals("Playing", status(0));
		assertTrue(player.isPlaying());
		assertFalse(player.isStreaming());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// While the episode plays, the row offers 16 pause, 17 stop, 18 rewind, 19 delete and 4
		// share, as the steps below use them.
		assertEquals("16 17 18 19 4", offered(0));

		choose(0, 16);
		assertEquals("Paused", status(0));
		assertTrue(player.getPosition() > 0);
		choose(0, 18);
		// Rewinding sets both the player position and the position stored in the cache to 0.
		assertEquals(0, player.getPosition());
		assertEquals(0, cache.getInt(uri(0)));
		choose(0, 17);
		assertEquals("Stopped", status(0));
		assertFalse(player.isPlaying() || player.isPaused());

		choose(0, 19);
		assertFalse(cache.isFileCached(uri(0)));
		// After delete the row reads Ready and offers the not-cached groups again.
		assertEquals("Ready", status(0));
		assertEquals(NOT_CACHED, offered(0));
	}

	@Test
	public void cancelIsOfferedWhileDownloadingAndAsksTheDownloader() throws Exception {
		cache.putState(uri(0), CacheState.DOWNLOADING);
		assertEquals("13 4", offered(0));
		ContextMenu menu = longPress(0);
		// Cancel, group 13, is the first item. settle() is not called here, because ServiceHost
		// would hand the cancel intent to FileDownloader and the test could no longer take it from
		// the started-services queue.
		activity.onContextItemSelected(menu.getItem(0));
		Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.mivorio.dev184849.app277480.FileDownloader.action.CANCEL", cancel.getAction());
		assertEquals(FileDownloader.class.getName(), cancel.getComponent().getClassName());
		assertEquals(uri(0), cancel.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI"));
	}

	@Test
	public void shareBuildsListeningToText() throws Exception {
		choose(1, 4);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// The text must start with the title and end with the URI; what stands inside the brackets
		// is not checked.
		assertTrue(text, text.startsWith("Listening to episode2 ("));
		assertTrue(text, text.endsWith(") " + uri(1)));
	}

	@Test
	public void repeatModeIsSaved() {
		option(R.id.repeat_mode_single);
		// The mode is saved by name under REPEAT_MODE in the preferences file the test names, and
		// the service's playlist follows the choice.
		assertEquals("ONE_TRACK", activity.getSharedPreferences("com.mivorio.dev184849.app277480.SoundBoardActivity",
				Context.MODE_PRIVATE).getString("REPEAT_MODE", null));
		assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeatMode());
		option(R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, activity.audioService.getPlaylist().getRepeatMode());

		// The repeat indicator moves the playlist's mode on to the next one.
		View indicator = new View(activity);
		indicator.setId(R.id.indicator_repeat_box);
		// Starting from ALL_TRACKS, the clicks move the mode first to OFF and then to ONE_TRACK.
		activity.onClick(indicator);
		assertEquals(RepeatMode.OFF, activity.playlist.getRepeatMode());
		activity.onClick(indicator);
		assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeatMode());
	}

	@Test
	public void goToCurrentTrackOpensThePlayingEpisode() throws Exception {
		// Group 14 streams row 1, so the current track the option opens is index 1.
		choose(1, 14);
		assertEquals("Streaming", status(1));
		assertTrue(activity.audioService.isStreaming());
		option(R.id.goto_current_track);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Podcast5754_Episode.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("TRACK_INDEX", -1));
		Podcast5754_Episode episode = Robolectric.buildActivity(Podcast5754_Episode.class, open).setup().get();
		host.settle();
		assertEquals("episode2", ((TextView) episode.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void goToCurrentTrackWithNothingPlayingSaysSo() {
		option(R.id.goto_current_track);
		// With nothing playing, no screen is started and a toast says why.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("There is no current track.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsStopPlaybackAndOpenPreferences() throws Exception {
		choose(2, 14);
		assertTrue(activity.audioService.isPlaying());
		option(R.id.stop);
		assertFalse(activity.audioService.isPlaying());
		option(R.id.preferences);
		assertEquals(PodcastPreferences.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refreshListsNewEpisodes() throws Exception {
		Files.copy(new File(folder, "episode1.wav").toPath(), new File(folder, "episode4.wav").toPath());
		option(R.id.refresh);
		assertEquals(4, activity.getListView().getCount());
	}

	@Test
	public void withoutNetworkADownloadLeavesTheRowAsItWas() throws Exception {
		// Offline, a download choice leaves the row status empty and nothing cached.
		network(-1);
		choose(0, 12);
		assertEquals("", status(0));
		assertFalse(cache.isFileCached(uri(0)));
	}

	@Test
	public void queuedDownloadStartsOnceTheCacheLoadsOnWifiOnly() throws Exception {
		cache.putState(uri(2), CacheState.QUEUED);
		// On a mobile network the queued episode stays queued; the same broadcast on Wi-Fi
		// downloads it.
		network(ConnectivityManager.TYPE_MOBILE);
		cacheLoaded();
		assertEquals("Queued for download", status(2));
		network(ConnectivityManager.TYPE_WIFI);
		cacheLoaded();
		assertEquals("Downloaded", status(2));
	}

	@Test
	public void loadedCacheDropsMissingFilesAndStalePlayingMarks() throws Exception {
		choose(0, 12);
		// Deleting the file behind a downloaded flag, and marking a track PLAYING while nothing
		// plays, gives the check two stale records to correct.
		new File(cache.getPath(uri(0))).delete();
		cache.putState(uri(1), CacheState.PLAYING);
		cacheLoaded();
		assertFalse(cache.isFileCached(uri(0)));
		assertEquals("Stopped", status(1));
	}
}
