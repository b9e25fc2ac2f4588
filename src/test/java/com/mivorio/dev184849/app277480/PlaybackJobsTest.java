/*
 * Drives playback the way a user does from the list and episode screens, then checks the result on
 * the AudioService, on the list rows and on the episode views. Each test starts in openList, which
 * serves three generated episodes through a PodcastServer set as proxy, builds the list activity
 * and takes the running service from the ServiceHost. The tests then act through openEpisode, the
 * buttons or context items, and read back through rowStatus and text. Every action is followed by
 * host.settle() so the service's work and the view updates finish before any assert, and play
 * moves the main looper's clock so that playback time passes.
 */
package com.mivorio.dev184849.app277480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import podcastserver.PodcastServer;

/**
 * The playback jobs as a user starts them from the Podcast5754 screens, against the podcast server stand-in; every
 * episode plays as a two-second track.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

	/**
	 * The URI the service must report for row 0, the first generated episode.
	 */
	private static final String EPISODE1 = "http://podcast5754.example.com/episode1.wav";

	private PodcastServer server;
	private ServiceHost host;
	private Podcast5754 list;
	private AudioService service;

	@Before
	public void openList() throws Exception {
		// makeEpisodes returns the folder the server serves; three episodes make index 2 the last
		// row in nextAtEndOfListFollowsRepeatMode.
		server = new PodcastServer(StartPodcast.makeEpisodes(3));
		server.useAsProxy();
		StartPodcast.audioDevice();
		// The host is made before the activity and settled after it, so
		// service(AudioService.class) returns the service the list brought up.
		host = new ServiceHost();
		list = Robolectric.buildActivity(Podcast5754.class).setup().get();
		host.settle();
		service = host.service(AudioService.class);
	}

	@After
	public void stopServer() {
		// Runs after every test, so the next openList starts its own server.
		server.stop();
	}

	/** A row click opens the episode screen with the intent the list builds. */
	private Podcast5754_Episode openEpisode(int row) {
		// The click leaves the started intent queued on the list's shadow, and that exact intent
		// builds the episode activity, so the screen gets whatever extras the list put in.
		shadowOf(list.getListView()).performItemClick(row);
		Intent intent = shadowOf(list).getNextStartedActivity();
		Podcast5754_Episode episode = Robolectric.buildActivity(Podcast5754_Episode.class, intent).setup().get();
		host.settle();
		return episode;
	}

	/**
	 * Context items are told apart by group as well as id, so both are set before the item goes to
	 * onContextItemSelected.
	 */
	private static RoboMenuItem contextItem(int group, int id) {
		RoboMenuItem item = new RoboMenuItem(id);
		item.setGroupId(group);
		return item;
	}

	/**
	 * Advances the main looper's clock by ms and runs what was posted in that span, then settles;
	 * play(2100), for example, runs past the end of a two-second track.
	 */
	private void play(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.settle();
	}

	/**
	 * Asks the adapter for a new row view instead of reading a laid-out child, so the status
	 * reflects the adapter's current data.
	 */
	private String rowStatus(int row) {
		ListView rows = list.getListView();
		View view = rows.getAdapter().getView(row, null, rows);
		return ((TextView) view.findViewById(R.id.status)).getText().toString();
	}

	private String text(Podcast5754_Episode episode, int id) {
		return ((TextView) episode.findViewById(id)).getText().toString();
	}

	@Test
	public void playPauseStopFromEpisode() {
		Podcast5754_Episode episode = openEpisode(0);
		episode.findViewById(R.id.play).performClick();
		host.settle();
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(EPISODE1, service.getCurrentItem().getUri());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
		// Once row 0 plays, the list row must show the streaming text.
		assertEquals(list.getString(R.string.cache_state_streaming), rowStatus(0));

		// After 1000 ms the bar is only required to reach 500, a lower bound that leaves room for
		// how often progress is pushed, while the label must already read 0:01.
		play(1000);
		int progress = ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress();
		assertTrue(progress >= 500);
		assertEquals("0:01", text(episode, R.id.time_current));

		episode.findViewById(R.id.pause).performClick();
		host.settle();
		// The position taken at pause must stay the same through another 1000 ms of clock.
		int paused = service.getPosition();
		assertEquals(PlaybackState.Paused, service.getState());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
		assertEquals(list.getString(R.string.cache_state_paused), text(episode, R.id.status_text));
		play(1000);
		assertEquals(paused, service.getPosition());

		episode.findViewById(R.id.play).performClick();
		host.settle();
		assertEquals(PlaybackState.Playing, service.getState());

		// Selecting item group 0, id 17 must stop playback, set the row to the stopped text and
		// clear the episode's status text.
		episode.onContextItemSelected(contextItem(0, 17));
		host.settle();
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals(list.getString(R.string.cache_state_stopped), rowStatus(0));
		assertEquals("", text(episode, R.id.status_text));
	}

	@Test
	public void nextAtEndOfListFollowsRepeatMode() {
		// With nothing played yet the now-playing text is the no_track string.
		assertEquals(list.getString(R.string.no_track), service.getNowPlayingText());
		// With repeat off, item group 15, id 2 starts index 2, the last row; 2100 ms later the
		// track has ended, the service is Stopped and still on index 2.
		shadowOf(list).clickMenuItem(R.id.repeat_mode_off);
		list.onContextItemSelected(contextItem(15, 2));
		host.settle();
		assertEquals(2, service.getTrackIndex());
		play(2100);
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals(2, service.getTrackIndex());

		// With repeat all, the same item must wrap to index 0 and keep playing, and the list's own
		// playlist must follow to index 0.
		shadowOf(list).clickMenuItem(R.id.repeat_mode_all);
		list.onContextItemSelected(contextItem(15, 2));
		host.settle();
		play(2100);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(0, service.getTrackIndex());
		assertEquals(0, list.playlist.getCurrentIndex());
		boolean textChanged = false;
		// Any one broadcast with the now-playing-text action among everything the application sent
		// is enough.
		for (Intent sent : shadowOf(list.getApplication()).getBroadcastIntents()) {
			textChanged |= AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(sent.getAction());
		}
		assertTrue(textChanged);
		// The share text is built from the current item's title and URI, here episode 1 after the
		// wrap.
		shadowOf(list).clickMenuItem(R.id.share);
		assertEquals("Listening to episode1 " + EPISODE1,
				shadowOf(list).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void nextAndPreviousButtonsOfTheList() {
		// The list's own play button starts index 0 when nothing has been chosen.
		list.findViewById(R.id.play).performClick();
		host.settle();
		assertEquals(0, service.getTrackIndex());
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(list.getString(R.string.cache_state_streaming), rowStatus(0));
		list.findViewById(R.id.next).performClick();
		host.settle();
		assertEquals(1, service.getTrackIndex());
		assertEquals(1, list.playlist.getCurrentIndex());
		list.findViewById(R.id.prev).performClick();
		host.settle();
		assertEquals(0, service.getTrackIndex());
		list.findViewById(R.id.pause).performClick();
		host.settle();
		assertEquals(PlaybackState.Paused, service.getState());
		list.findViewById(R.id.play).performClick();
		host.settle();
		assertEquals(PlaybackState.Playing, service.getState());
		list.findViewById(R.id.stop).performClick();
		host.settle();
		assertEquals(PlaybackState.Stopped, service.getState());
	}

	@Test
	public void seekAndRewindWhilePlaying() {
		Podcast5754_Episode episode = openEpisode(0);
		episode.findViewById(R.id.play).performClick();
		host.settle();
		SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
		// Calls the bar's listener directly with fromUser true, as a drag would; the service must
		// move to 1200 ms and the bar must follow.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1200, true);
		host.settle();
		assertEquals(1200, service.getPosition());
		assertEquals(1200, bar.getProgress());
		// 500 ms more puts the position past 1200 but below 2000, so the label still reads 0:01.
		play(500);
		assertTrue(bar.getProgress() > 1200);
		assertEquals("0:01", text(episode, R.id.time_current));

		// Item group 0, id 18 must bring position and bar back to 0 while playback continues.
		episode.onContextItemSelected(contextItem(0, 18));
		host.settle();
		assertEquals(0, service.getPosition());
		assertEquals(0, bar.getProgress());
		assertEquals(PlaybackState.Playing, service.getState());
	}

	@Test
	public void downloadAndPlayPlaysTheCachedFile() {
		// External storage is reported mounted before the episode opens; item group 0, id 11 on
		// row 1 must then end up playing a local file rather than a stream.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Podcast5754_Episode episode = openEpisode(1);
		episode.onContextItemSelected(contextItem(0, 11));
		host.settle();
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(1, service.getTrackIndex());
		assertTrue(service.isPlayingLocal());
		assertFalse(service.isStreaming());
		assertEquals(list.getString(R.string.cache_state_playing), text(episode, R.id.status_text));
	}

	@Test
	public void unplayableEpisodeShowsError() {
		// Makes setting the first episode's data source throw IOException, so play must leave the
		// service Stopped and the episode showing the error text.
		ShadowMediaPlayer.addException(DataSource.toDataSource(EPISODE1), new IOException("no device"));
		Podcast5754_Episode episode = openEpisode(0);
		episode.findViewById(R.id.play).performClick();
		host.settle();
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals(list.getString(R.string.cache_state_error), text(episode, R.id.status_text));
	}
}
