/*
 * Checks the rules playback rests on without building any screen. assertAllowedIn compares
 * PlayerOperation.isAllowedIn with an exact set over every PlayerState, so a state wrongly allowed
 * fails as surely as one wrongly refused. The controller tests call PlayerController directly and
 * finish prepareAsync by idling the main looper. The estimate test mixes real sleeps, which the
 * estimate counts, with advances of the looper clock, which move the player's own reported
 * position.
 */
package com.mivorio.dev184849.app277480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.EnumSet;

/**
 * The rules playback rests on: MediaPlayer's state table as PlayerOperation holds it, PlayerController's stream
 * position estimate, and the TimeFormatter texts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

	private static final String STREAM = "http://radio.example.com/live";

	/**
	 * Checks every state both ways; a failure message names the pair, such as PAUSE in IDLE.
	 */
	private static void assertAllowedIn(PlayerOperation operation, PlayerState... states) {
		EnumSet<PlayerState> allowed = EnumSet.noneOf(PlayerState.class);
		java.util.Collections.addAll(allowed, states);
		for (PlayerState state : PlayerState.values()) {
			assertEquals(operation + " in " + state, allowed.contains(state), operation.isAllowedIn(state));
		}
	}

	@Test
	public void operationsFollowTheMediaPlayerStateTable() {
		assertAllowedIn(PlayerOperation.SET_DATA_SOURCE, PlayerState.IDLE);
		assertAllowedIn(PlayerOperation.PREPARE_ASYNC, PlayerState.INITIALIZED, PlayerState.STOPPED);
		assertAllowedIn(PlayerOperation.START, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
				PlayerState.PLAYBACK_COMPLETED);
		assertAllowedIn(PlayerOperation.PAUSE, PlayerState.STARTED, PlayerState.PAUSED,
				PlayerState.PLAYBACK_COMPLETED);
		assertAllowedIn(PlayerOperation.SEEK_TO, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
				PlayerState.PLAYBACK_COMPLETED);
		assertAllowedIn(PlayerOperation.GET_DURATION, PlayerState.PREPARED, PlayerState.STARTED,
				PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED);
		// GET_CURRENT_POSITION and RESET are checked in ERROR only; isTracked sets tracked START
		// apart from untracked IS_PLAYING.
		assertFalse(PlayerOperation.GET_CURRENT_POSITION.isAllowedIn(PlayerState.ERROR));
		assertTrue(PlayerOperation.RESET.isAllowedIn(PlayerState.ERROR));
		assertTrue(PlayerOperation.START.isTracked());
		assertFalse(PlayerOperation.IS_PLAYING.isTracked());
	}

	@Test
	public void controllerRefusesCallsTheStateDoesNotAllow() throws Exception {
		StartPodcast.audioDevice();
		PlayerController player = new PlayerController();
		try {
			// pause in IDLE must throw IllegalStateException and still record PAUSE as
			// lastOperation.
			player.pause();
			fail("pause in IDLE");
		} catch (IllegalStateException expected) {
			assertEquals(PlayerOperation.PAUSE, player.lastOperation);
		}
		// getDuration and isPlaying in IDLE answer 0 and false without throwing, and leave
		// lastOperation at PAUSE.
		assertEquals(0, player.getDuration());
		assertFalse(player.isPlaying());
		assertEquals(PlayerOperation.PAUSE, player.lastOperation);

		player.setDataSource(STREAM);
		try {
			// A second setDataSource is refused and must leave the state at INITIALIZED.
			player.setDataSource(STREAM);
			fail("second data source");
		} catch (IllegalStateException expected) {
			assertEquals(PlayerState.INITIALIZED, player.state);
		}
		player.prepareAsync();
		// Idling the main looper delivers the prepared callback that moves the state to PREPARED.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlayerState.PREPARED, player.state);
		player.reset();
		assertEquals(PlayerState.IDLE, player.state);
	}

	/** The stand-in player reports 0 until its clock moves: the estimate counts wall-clock play time. */
	@Test
	public void streamPositionIsEstimatedWhileThePlayerReportsZero() throws Exception {
		// Every source gets a 600000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		PlayerController player = new PlayerController();
		player.setDataSource(STREAM);
		assertTrue(player.streaming);
		player.prepareAsync();
		shadowOf(Looper.getMainLooper()).idle();
		player.start();
		// The looper clock has not moved, so the player still reports 0 and the value comes from
		// the estimate: 100 ms of sleep gives at least 100, with 5000 as an upper bound.
		Thread.sleep(100);
		int played = player.getCurrentPosition();
		assertTrue(played >= 100 && played < 5000);

		// After pause the estimate is frozen, so 50 more ms of sleep must change nothing.
		player.pause();
		int paused = player.getCurrentPosition();
		assertTrue(paused >= played);
		Thread.sleep(50);
		assertEquals(paused, player.getCurrentPosition());

		player.start();
		// Once the clock moves 1000 ms the player reports a nonzero position; the controller must
		// return exactly that and clear streaming.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1000, player.getCurrentPosition());
		assertFalse(player.streaming);

		player.reset();
		// A file path is not marked as streaming.
		player.setDataSource("/sdcard/episode.mp3");
		assertFalse(player.streaming);

		// A recreated player keeps nothing of the old stream's estimate.
		player.reset();
		player.setDataSource(STREAM);
		player.prepareAsync();
		shadowOf(Looper.getMainLooper()).idle();
		// A seek to 30000 followed by release and recreatePlayer must not carry over, so the new
		// preparation of the same stream reads 0.
		player.seekTo(30000);
		player.release();
		player.recreatePlayer();
		player.setDataSource(STREAM);
		player.prepareAsync();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, player.getCurrentPosition());
	}

	@Test
	public void timeFormatterTexts() {
		// formatMillis drops partial seconds (83000 gives 1:23, 999 gives 0:00) and formatSeconds
		// does not roll into hours (3725 gives 62:05).
		assertEquals("1:23", TimeFormatter.formatMillis(83000));
		assertEquals("0:00", TimeFormatter.formatMillis(999));
		assertEquals("62:05", TimeFormatter.formatSeconds(3725));
		Context context = RuntimeEnvironment.getApplication();
		// Byte texts use 1000-based units: 1536 bytes read 1.54 kB and 3145728 read 3.15 MB.
		assertEquals("Downloading: 1.54 kB of 3.15 MB",
				TimeFormatter.formatByteProgress(context, 1536, 3 * 1024 * 1024, "Downloading: %1$s of %2$s"));
		assertEquals("Downloaded: 2.05 kB", TimeFormatter.formatByteCount(context, 2048, "Downloaded: %1$s"));
		// toProgressUnits divides by 1024, so 5 GiB becomes 5 MiB.
		assertEquals(5 * 1024 * 1024, TimeFormatter.toProgressUnits(5L * 1024 * 1024 * 1024));
	}
}
