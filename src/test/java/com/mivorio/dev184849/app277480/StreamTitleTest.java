package com.mivorio.dev184849.app277480;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The ICY now-playing title AudioService reads for a live stream (IcyMetadataTask with the stream-type patterns
 * and HeaderBuffer).
 */
@RunWith(RobolectricTestRunner.class)
public class StreamTitleTest {

	@Test
	public void liveStreamTitleFromIcyMetadataBecomesNowPlayingText() throws Exception {
		byte[] block = block("StreamTitle='Artist - Song';StreamUrl='';");
		// This text is 41 bytes, so its block takes 3 units of 16, with zero padding after the
		// text.
		assertEquals("Artist - Song", nowPlaying("audio/mpeg", "icy-metaint: 8\r\n", "", block));
		// a text that fills its block to the last byte, with no zero padding
		block = block("StreamTitle='Full block title!';");
		// This text is exactly 32 bytes, which fills two units.
		assertEquals("Full block title!", nowPlaying("audio/mpeg", "icy-metaint: 8\r\n", "", block));
	}

	@Test
	public void aStalledServerEndsTheTitleRequestAtTheTimeout() throws Exception {
		// The socket never accepts, so the connection only waits in the backlog and no response
		// ever comes.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			IcyMetadataTask task = new IcyMetadataTask(null, 300);
			task.execute((Object[]) new String[] { "http://127.0.0.1:" + socket.getLocalPort() + "/live" });
			// The task, given 300 as its second argument, must finish with an empty title well
			// inside the five-second wait.
			assertEquals("", ((StreamInfo) task.get(5, java.util.concurrent.TimeUnit.SECONDS)).title);
		}
	}

	@Test
	public void headersInTheBodyAreReadOnlyForUnknownStreamTypes() throws Exception {
		String body = "ICY 200 OK\r\nicy-metaint: 8\r\n\r\n";
		byte[] block = block("StreamTitle='From body';");
		assertEquals("From body", nowPlaying("application/octet-stream", "", body, block));
		// Without icy-metaint the title falls back to the icy-name header, Station.
		assertEquals("Station", nowPlaying("application/octet-stream", "", "ICY 200 OK\r\n\r\n", block));
		for (String known : new String[] { "audio/mpeg; charset=utf-8", "audio/x-scpls", "application/ogg", "video/mp4" }) {
			// For these types the header lines in the body are not read, so the metadata is not
			// found and the icy-name is returned.
			assertEquals(known, "Station", nowPlaying(known, "", body, block));
		}
	}

	/** Eight audio bytes, then one metadata block of length-byte and text, zero-padded to a multiple of 16. */
	private static byte[] block(String text) {
		// The number of 16-byte units, rounded up; it goes in the length byte right after the 8
		// audio bytes.
		int length = (text.length() + 15) / 16;
		byte[] data = new byte[8 + 1 + length * 16 + 64];
		data[8] = (byte) length;
		System.arraycopy(text.getBytes(), 0, data, 9, text.length());
		return data;
	}

	/** Plays a one-stream playlist from a one-shot ICY server on 127.0.0.1; returns the service's text. */
	private static String nowPlaying(String type, String header, String bodyHeaders, byte[] data) throws Exception {
		StartPodcast.audioDevice();
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() -> {
			try (Socket client = socket.accept()) {
				// Reads the request once and ignores it; the reply is the same whatever was asked.
				client.getInputStream().read(new byte[4096]);
				OutputStream out = client.getOutputStream();
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nicy-name: Station\r\n" + header + "\r\n"
						+ bodyHeaders).getBytes("ISO-8859-1"));
				out.write(data);
			} catch (Exception e) {
				// the client closed early
			}
		});
		thread.start();
		try {
			ServiceHost host = new ServiceHost();
			AudioService service = host.service(AudioService.class);
			AudioItemBuilder stream = new AudioItemBuilder();
			stream.uriPath = "http://127.0.0.1:" + socket.getLocalPort() + "/live";
			stream.title = "Live";
			stream.sourceType = AudioSourceType.STREAM;
			Playlist playlist = new Playlist();
			playlist.items.add(stream.build());
			service.setPlaylist(playlist);
			service.onStartCommand(new Intent(AudioService.ACTION_PLAY).putExtra(AudioService.EXTRA_TRACK_INDEX, 0), 0, 1);
			host.settle();
			return service.getNowPlayingText();
		} finally {
			// Closing the socket ends an accept that was never reached, and the join waits at most
			// two seconds for the server thread.
			socket.close();
			thread.join(2000);
		}
	}
}
