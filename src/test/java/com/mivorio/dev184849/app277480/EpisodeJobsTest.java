/*
 * Robolectric tests that start from the launcher's list screen over three generated episodes and a
 * local podcast server. The helpers tap a row to build the episode screen, read views as text or
 * "(hidden)", and click only visible buttons. They also pick context items and build the options
 * or context menu as the system would, calling host.settle() where jobs run. Episode tests check
 * texts, playback, menus and the download-first preference. Track-info tests add a stream station
 * to the list's playlist, serve a 7.html page and read the dialog that group 6 of the context menu
 * opens.
 */
package com.mivorio.dev184849.app277480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.preference.ListPreference;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import podcastserver.PodcastServer;

/**
 * The episode screen's jobs and the track-info dialog, run from the launcher screen against the
 * podcast server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeJobsTest {

	private File folder;
	private PodcastServer server;
	private ServiceHost host;
	private Podcast5754 list;

	@Before
	public void openList() throws Exception {
		folder = StartPodcast.makeEpisodes(3);
		server = new PodcastServer(folder);
		server.useAsProxy();
		StartPodcast.audioDevice();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = new ServiceHost();
		list = Robolectric.buildActivity(Podcast5754.class).setup().get();
		host.settle();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Taps a row of the list and opens the episode screen it starts. */
	private ActivityController<Podcast5754_Episode> tap(int row) {
		shadowOf(list.getListView()).performItemClick(row);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Fails early if the row opened anything other than the episode screen.
		assertEquals(Podcast5754_Episode.class.getName(), intent.getComponent().getClassName());
		ActivityController<Podcast5754_Episode> controller = Robolectric.buildActivity(Podcast5754_Episode.class, intent).setup();
		host.settle();
		return controller;
	}

	private static String text(android.app.Activity screen, int id) {
		TextView view = (TextView) screen.findViewById(id);
		// Reports invisible views as "(hidden)", so that a hidden field and an empty one give
		// different results.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(hidden)";
	}

	private static void click(android.app.Activity screen, int id) {
		View view = screen.findViewById(id);
		// performClick would run the handler of a hidden button too, so visibility is asserted
		// first.
		assertEquals(View.VISIBLE, view.getVisibility());
		view.performClick();
	}

	private void contextItem(Podcast5754_Episode episode, int id) {
		episode.onContextItemSelected(new RoboMenuItem(id));
		host.settle();
	}

	/** The screen's options menu, created and prepared as the system does before showing it. */
	static android.view.Menu options(android.app.Activity screen) {
		android.view.Menu menu = new MenuBuilder(screen);
		// Both calls run, so the visibility of each item reflects the screen's current state as it
		// would on screen.
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void tappingAnEpisodeShowsItsTexts() {
		Podcast5754_Episode episode = tap(1).get();
		assertEquals("episode2", text(episode, R.id.title_text));
		// Row 1 is the second of three episodes.
		assertEquals("2 of 3", text(episode, R.id.track_text));
		assertTrue(text(episode, R.id.date_text).matches(".*\\d.*"));
		assertEquals("Episode episode2", text(episode, R.id.description_text));
		// A 3000 ms episode shows as 0:03 and sets the seek bar's maximum in milliseconds.
		assertEquals("0:03", text(episode, R.id.time_total));
		assertEquals(3000, ((SeekBar) episode.findViewById(R.id.seekbar)).getMax());
		assertEquals("", text(episode, R.id.status_text));
	}

	@Test
	public void playSeekAndPauseDriveTheAudioService() {
		Podcast5754_Episode episode = tap(1).get();
		AudioService service = host.service(AudioService.class);
		click(episode, R.id.play);
		host.settle();
		assertTrue(service.isPlaying());
		// Playing from the screen streams the episode and moves the service to track 1.
		assertEquals(1, service.getTrackIndex());
		assertTrue(service.isStreaming());
		assertEquals("Streaming", text(episode, R.id.status_text));
		assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());

		SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
		// A user drag to 1500 ms seeks the service; 1500 ms shows as 0:01 because the seconds are
		// truncated.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
		host.settle();
		assertEquals(1500, service.getPosition());
		assertEquals("0:01", text(episode, R.id.time_current));

		click(episode, R.id.pause);
		host.settle();
		assertTrue(service.isPaused());
		// Pause swaps which of the play and pause buttons is visible.
		assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, episode.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void menusDownloadRewindStopDeleteAndGoToTheCurrentTrack() {
		Podcast5754_Episode episode = tap(0).get();
		AudioCacheService cache = host.service(AudioCacheService.class);
		AudioService service = host.service(AudioService.class);
		String uri = episode.getCurrentFileUri();
		// The delete option stays hidden until the episode is in the cache.
		assertFalse(options(episode).findItem(R.id.delete).isVisible());

		shadowOf(episode).clickMenuItem(R.id.download);
		host.settle();
		assertTrue(cache.isFileCached(uri));
		assertTrue(options(episode).findItem(R.id.delete).isVisible());

		contextItem(episode, 15);
		// After context item 15 the service plays from the cached file rather than streaming.
		assertTrue(service.isPlaying());
		assertFalse(service.isStreaming());
		service.seekTo(1200);
		// Context item 18 brings the position back from 1200 to 0.
		contextItem(episode, 18);
		assertEquals(0, service.getPosition());
		assertEquals("0:00", text(episode, R.id.time_current));
		shadowOf(episode).clickMenuItem(R.id.stop);
		host.settle();
		// Stop leaves the service neither playing nor paused.
		assertFalse(service.isPlaying() || service.isPaused());

		contextItem(episode, 19);
		// Context item 19 removes the file from the cache and reports Deleted.
		assertFalse(cache.isFileCached(uri));
		assertEquals("Deleted", text(episode, R.id.status_text));

		// The playlist's current track stays episode 1; the screen moves from episode 3 back to it.
		episode.showTrack(2);
		assertEquals("3 of 3", text(episode, R.id.track_text));
		shadowOf(episode).clickMenuItem(R.id.goto_current_track);
		assertEquals("1 of 3", text(episode, R.id.track_text));

		shadowOf(episode).clickMenuItem(R.id.preferences);
		assertEquals(PodcastPreferences.class.getName(),
				shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
	}

	/** The ids the episode screen's context menu offers, as a long press on its buttons builds it. */
	private static String offered(Podcast5754_Episode episode) {
		// The buttons view is passed as the long-pressed view, and the ids are joined with spaces
		// in menu order.
		ContextMenuBuilder menu = new ContextMenuBuilder(episode);
		episode.onCreateContextMenu(menu, episode.findViewById(R.id.buttons), null);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			ids.append(ids.length() > 0 ? " " : "").append(menu.getItem(i).getItemId());
		}
		return ids.toString();
	}

	@Test
	public void contextMenuOffersWhatTheEpisodesStateAllows() {
		Podcast5754_Episode episode = tap(0).get();
		// The offered ids change with each step: fresh, downloaded, playing, and paused at a
		// position of 500.
		assertEquals("11 12 14", offered(episode));
		shadowOf(episode).clickMenuItem(R.id.download);
		host.settle();
		assertEquals("15 19", offered(episode));
		contextItem(episode, 15);
		// The pattern accepts the list with or without 18.
		assertTrue(offered(episode).matches("16 17 (18 )?19"));
		contextItem(episode, 16);
		SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
		bar.setProgress(500);
		assertEquals("15 17 18 19", offered(episode));
	}

	@Test
	public void aScreenOpenedWithoutATrackIndexShowsItsMenus() {
		shadowOf(list.getListView()).performItemClick(0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Without the TRACK_INDEX extra the screen still builds its menus: delete stays hidden and
		// only 15 is offered.
		intent.removeExtra("TRACK_INDEX");
		Podcast5754_Episode episode = Robolectric.buildActivity(Podcast5754_Episode.class, intent).setup().get();
		host.settle();
		assertFalse(options(episode).findItem(R.id.delete).isVisible());
		assertEquals("15", offered(episode));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void downloadFirstPreferenceDownloadsInsteadOfStreaming() {
		ActivityController<Podcast5754_Episode> controller = tap(2);
		Podcast5754_Episode episode = controller.get();
		shadowOf(episode).clickMenuItem(R.id.preferences);
		Intent settings = shadowOf(episode).getNextStartedActivity();
		// The episode screen is paused and stopped while the preferences show, then restarted, as
		// when the user leaves for the settings screen and comes back.
		controller.pause().stop();
		PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class, settings).setup().get();
		((ListPreference) preferences.findPreference("playback_mode")).setValue("DOWNLOAD_AND_PLAY");
		controller.restart().start().resume();
		host.settle();

		// With DOWNLOAD_AND_PLAY, play must fetch the file into the cache and then play it without
		// streaming.
		click(episode, R.id.play);
		host.settle();
		assertTrue(host.<AudioCacheService>service(AudioCacheService.class).isFileCached(episode.getCurrentFileUri()));
		AudioService service = host.service(AudioService.class);
		assertTrue(service.isPlaying());
		assertFalse(service.isStreaming());
	}

	/** Adds a station to the list's playlist and asks for its track info as group 6 of the context menu does. */
	private TextView trackInfo(String page) throws Exception {
		// A null page writes nothing, so the server has no 7.html unless an earlier call left one.
		if (page != null) {
			Files.write(new File(folder, "7.html").toPath(), page.getBytes(StandardCharsets.UTF_8));
		}
		AudioItemBuilder station = new AudioItemBuilder();
		station.uriPath = "http://radio.example.com:8000/stream";
		station.title = "Radio";
		station.sourceType = AudioSourceType.STREAM;
		list.playlist.items.add(station.build());
		// The item id is the station's index, the last in the playlist, and group 6 picks the
		// track-info action.
		RoboMenuItem item = new RoboMenuItem(list.playlist.size() - 1);
		item.setGroupId(6);
		assertTrue(list.onContextItemSelected(item));
		host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (TextView) dialog.findViewById(R.id.title_text);
	}

	private static String shown(Dialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(hidden)";
	}

	@Test
	public void trackInfoDialogFillsFromTheStationsStatusPage() throws Exception {
		// The seventh field keeps its comma because of the split limit in parseStatus.
		TextView title = trackInfo("<html><body>12,1,30,100,10,128,Artist - Song, live</body></html>");
		Dialog dialog = ShadowDialog.getLatestDialog();
		String nl = System.getProperty("line.separator");
		assertEquals("Radio" + nl + nl + "Artist - Song, live", title.getText().toString());
		// Title and song are joined with the platform's line separator. The SHOUTCAST lines show
		// status 1 as online, 12 current and 10 unique listeners, a peak of 30, a maximum of 100
		// and a bitrate of 128.
		assertEquals("Stream is online" + nl + "Listeners: 12 (10 unique)" + nl + "Peak listeners: 30" + nl
				+ "Maximum listeners: 100" + nl + "Bitrate: 128 kbps", shown(dialog, R.id.shoutcast_text));
	}

	@Test
	public void trackInfoDialogShowsAnEpisodeFilesTags() {
		String uri = list.playlist.getItem(1).getUri();
		// Robolectric's metadata retriever returns these values for the episode's address, so only
		// album artist and year are set.
		ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Host");
		ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
		RoboMenuItem item = new RoboMenuItem(1);
		item.setGroupId(6);
		list.onContextItemSelected(item);
		host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("episode2", shown(dialog, R.id.title_text));
		assertEquals("Host", shown(dialog, R.id.artist_text));
		assertEquals("2013", shown(dialog, R.id.year_text));
		// Fields with no value, here the album, are hidden, and the SHOUTCAST block is hidden for
		// a file.
		assertEquals("(hidden)", shown(dialog, R.id.album_text));
		assertEquals("(hidden)", shown(dialog, R.id.shoutcast_text));
		assertEquals("Episode episode2", shown(dialog, R.id.description_text));
	}

	@Test
	public void aMalformedOrMissingStatusPageShowsTheTitleOnly() throws Exception {
		// Too few fields, non-numeric fields, no body tags and no page at all each yield
		// StreamStatus.empty().
		String[] pages = { "<html><body>12,1,30</body></html>", "<html><body>a,b,c,d,e,f,g</body></html>",
				"12,1,30,100,10,128,Song", null };
		for (String page : pages) {
			// Deleting first makes sure the null case has no page at all, not the previous round's
			// page.
			new File(folder, "7.html").delete();
			TextView title = trackInfo(page);
			assertEquals("Radio", title.getText().toString());
			assertEquals("(hidden)", shown(ShadowDialog.getLatestDialog(), R.id.shoutcast_text));
			// Dismissed so that the next round's getLatestDialog check sees the new dialog
			// showing.
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	@Test
	public void anOfflineStationAndAnEmptySongTitleShowAsSuch() throws Exception {
		// The trailing comma gives an empty seventh field, so the title shows alone and status 0
		// reads as offline.
		TextView title = trackInfo("<html><body>0,0,0,32,0,64,</body></html>");
		assertEquals("Radio", title.getText().toString());
		assertTrue(shown(ShadowDialog.getLatestDialog(), R.id.shoutcast_text).startsWith("Stream is offline"));
	}
}
