/*
 * Robolectric tests of the episode screen's download jobs against a local podcast server. Setup
 * opens the list, taps the first row and builds the episode screen from the started intent, so
 * each test begins on episode one with the cache service and its address at hand. Tests drive the
 * screen through its menus and call host.settle() to let the jobs finish. They then check the
 * cache state, the file on disk and the status text. One test swaps in a slowly answering server
 * to catch a download midway.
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
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import podcastserver.PodcastServer;

/** The download jobs of the episode screen, against the podcast server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	private File folder;
	private PodcastServer server;
	private HttpServer slowServer;
	private ServiceHost host;
	private ActivityController<Podcast5754_Episode> screen;
	private Podcast5754_Episode episode;
	private AudioCacheService cache;
	private String uri;

	@Before
	public void openEpisode() throws Exception {
		// Two episode files are made for the server, and since row 0 is tapped, uri belongs to
		// episode1.wav.
		folder = StartPodcast.makeEpisodes(2);
		server = new PodcastServer(folder);
		server.useAsProxy();
		StartPodcast.audioDevice();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = new ServiceHost();
		Podcast5754 list = Robolectric.buildActivity(Podcast5754.class).setup().get();
		host.settle();
		shadowOf(list.getListView()).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivity();
		screen = Robolectric.buildActivity(Podcast5754_Episode.class, open).setup();
		episode = screen.get();
		host.settle();
		cache = host.service(AudioCacheService.class);
		uri = episode.getCurrentFileUri();
	}

	@After
	public void stopServers() {
		server.stop();
		if (slowServer != null) {
			slowServer.stop(0);
		}
	}

	private void menu(int id) {
		// Builds a bare action-bar menu item carrying only the id, as if it were chosen from the
		// options menu.
		episode.onOptionsItemSelected(new ActionMenuItem(episode, 0, id, 0, 0, ""));
	}

	private String status() {
		return ((TextView) episode.findViewById(R.id.status_text)).getText().toString();
	}

	private File cachedFile() {
		return new File(cache.getPath(uri));
	}

	@Test
	public void downloadFromMenu() throws IOException {
		menu(R.id.download);
		// QUEUED is set before settle, and DOWNLOADED only after it.
		assertEquals(CacheState.QUEUED, cache.getState(uri));
		host.settle();
		assertEquals(CacheState.DOWNLOADED, cache.getState(uri));
		assertTrue(cache.isFileCached(uri));
		assertEquals(new File(folder, "episode1.wav").length(), cachedFile().length());
		assertEquals("Downloaded", status());

		// A forced download replaces the file on disk.
		java.nio.file.Files.write(cachedFile().toPath(), new byte[] { 1 });
		// Forcing returns true, and the new download brings the one-byte file back to full length.
		assertTrue(cache.downloadAudio(uri, true, false));
		host.settle();
		assertEquals(new File(folder, "episode1.wav").length(), cachedFile().length());
	}

	@Test
	public void downloadAndPlayFromContextMenu() {
		// Context item 11 both downloads the episode and starts playing it.
		episode.onContextItemSelected(new RoboMenuItem(11));
		host.settle();
		assertTrue(cachedFile().isFile());
		AudioService player = host.service(AudioService.class);
		assertTrue(player.isPlaying());
		assertEquals(uri, player.getCurrentItem().getUri());
		assertEquals("Playing", status());
	}

	@Test
	public void progressShowsThenCancelStopsDownload() throws Exception {
		serveSlowly();
		menu(R.id.download);
		// The downloader gets its intent; its worker then streams while the screen stays usable.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The recorded start intent is handed to onStartCommand by hand, with start id 1, to begin
		// the downloader's work.
		host.service(FileDownloader.class).onStartCommand(download, 0, 1);
		// idleUntil keeps idling the main looper while the worker streams, so that its reports
		// reach the cache.
		idleUntil(() -> cache.getState(uri) == CacheState.DOWNLOADING);
		// Half a second on the clock lets the next piece report progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		idleUntil(() -> status().startsWith("Downloading:"));
		assertEquals(View.VISIBLE, episode.findViewById(R.id.download_progress).getVisibility());

		// Cancelling midway leaves the state CANCELLED, removes the partial file and hides the
		// progress bar.
		menu(R.id.cancel_download);
		host.settle();
		assertEquals(CacheState.CANCELLED, cache.getState(uri));
		assertEquals("Download cancelled", status());
		assertFalse(cachedFile().exists());
		assertEquals(View.GONE, episode.findViewById(R.id.download_progress).getVisibility());
	}

	@Test
	public void deleteFromContextMenu() {
		menu(R.id.download);
		host.settle();
		episode.onContextItemSelected(new RoboMenuItem(19));
		host.settle();
		assertFalse(cachedFile().exists());
		assertFalse(cache.isFileCached(uri));
		assertEquals(CacheState.READY, cache.getState(uri));
		assertEquals("Deleted", status());
	}

	@Test
	public void statesAndPositionsSurviveRestart() {
		menu(R.id.download);
		host.settle();
		// Calls the seek bar's listener as a user drag to 1500 ms; after the restart the cache's
		// int for the address must still be 1500.
		shadowOf(episode.seekBar).getOnSeekBarChangeListener().onProgressChanged(episode.seekBar, 1500, true);
		// Pausing and stopping the screen must write Podcast5754_cache.dat into the files
		// directory.
		screen.pause().stop();
		host.settle();
		assertTrue(new File(episode.getFilesDir(), "Podcast5754_cache.dat").isFile());

		// A fresh ServiceHost and a new screen built from the same intent must read the saved
		// cache back.
		host = new ServiceHost();
		Robolectric.buildActivity(Podcast5754_Episode.class, episode.getIntent()).setup();
		host.settle();
		AudioCacheService restarted = host.service(AudioCacheService.class);
		assertEquals(CacheState.DOWNLOADED, restarted.getState(uri));
		assertEquals(1500, restarted.getInt(uri));
		assertTrue(restarted.isFileCached(uri));
	}

	@Test
	public void serverErrorEndsInError() {
		// Without its source file the server cannot deliver the episode, so the job must end in
		// ERROR with no file left.
		new File(folder, "episode1.wav").delete();
		menu(R.id.download);
		host.settle();
		assertEquals(CacheState.ERROR, cache.getState(uri));
		assertFalse(cache.isFileCached(uri));
		assertFalse(cachedFile().exists());
		assertTrue(status().startsWith("Error"));
		// A bare file name without scheme or host is reported unreachable.
		assertFalse(NetworkUtils.isUrlReachable("episode1.wav"));
	}

	@Test
	public void unacceptableMimeTypeIsNotSaved() throws IOException {
		// An HTML page is requested through downloadAudio: the call accepts the job, but the
		// fetched type text/html is refused.
		java.nio.file.Files.write(new File(folder, "7.html").toPath(), "<html></html>".getBytes("UTF-8"));
		String page = "http://podcast5754.example.com/7.html";
		assertTrue(cache.downloadAudio(page, false, false));
		host.settle();
		assertEquals(CacheState.ERROR, cache.getState(page));
		assertFalse(new File(cache.getPath(page)).exists());
		Intent error = null;
		// Keeps the last FileDownloader ERROR broadcast; if none was sent, error stays null and
		// the check below fails.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (sent.getAction().endsWith("FileDownloader.broadcast.ERROR")) {
				error = sent;
			}
		}
		assertEquals(episode.getString(R.string.unacceptable_mime_type, "text/html"),
				error.getStringExtra("com.mivorio.dev184849.app277480.extra.ERROR_MESSAGE"));
	}

	/**
	 * Idles the main looper and sleeps 10 ms up to 500 times, about five seconds, then fails if
	 * the condition still does not hold.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Makes every request answer with an audio file sent in small pieces over a few seconds. */
	private void serveSlowly() throws IOException {
		// Port 0 lets the system pick a free loopback port, which is read back below; backlog 0
		// takes the default.
		slowServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slowServer.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/wav");
			// Announces 300 KiB, 307200 bytes, which the loop sends as 300 pieces of 1024 bytes
			// with 10 ms pauses, about three seconds in all.
			exchange.sendResponseHeaders(200, 300 * 1024);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < 300; i++) {
					out.write(new byte[1024]);
					out.flush();
					Thread.sleep(10);
				}
			} catch (IOException | InterruptedException e) {
				// the downloader hung up
			}
			exchange.close();
		});
		slowServer.start();
		// Points the http.proxyPort system property at this server, so that the download that
		// follows is answered by it.
		System.setProperty("http.proxyPort", String.valueOf(slowServer.getAddress().getPort()));
	}
}
