/*
 * Opens one launcher list screen, chosen by the podcast system property and defaulting to
 * Podcast5754, against three generated episodes. It prints the screen's title and the text of each
 * row, then draws its window into a PNG under target. The class also holds the two helpers the
 * other tests share: makeEpisodes writes the episode files, and audioDevice sets how long the
 * shadow media player treats every source as playing.
 */
package com.mivorio.dev184849.app277480;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import podcastserver.PodcastServer;

/**
 * The start: runs a launcher screen as a user would open it, against the podcast server stand-in.
 * mvn -q test -Dtest=StartPodcast [-Dpodcast=Podcast5753]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPodcast {

	/** Writes a few short silent WAV episodes into a new folder. */
	static File makeEpisodes(int count) throws IOException {
		File folder = Files.createTempDirectory("podcast").toFile();
		for (int i = 1; i <= count; i++) {
			// 8000 one-byte samples a second, so episode i lasts i + 1 seconds; episode1, for
			// example, has 16000 samples and lasts 2 s.
			int samples = 8000 * (i + 1);
			byte[] wav = new byte[44 + samples];
			// The four spaces at offset 4 are overwritten by the RIFF chunk size written below.
			byte[] header = ("RIFF    WAVEfmt ").getBytes("US-ASCII");
			System.arraycopy(header, 0, wav, 0, header.length);
			// Each entry holds the offset, value and byte count of a standard WAV header field:
			// RIFF size 36 + samples, fmt size 16, PCM format 1, one channel, 8000 Hz, 8000 bytes
			// a second, block align 1, 8 bits, and the data size.
			int[][] fields = { { 4, 36 + samples, 4 }, { 16, 16, 4 }, { 20, 1, 2 }, { 22, 1, 2 }, { 24, 8000, 4 },
					{ 28, 8000, 4 }, { 32, 1, 2 }, { 34, 8, 2 }, { 40, samples, 4 } };
			for (int[] field : fields) {
				for (int b = 0; b < field[2]; b++) {
					// Writes the value little-endian, low byte first, as WAV requires.
					wav[field[0] + b] = (byte) (field[1] >> (8 * b));
				}
			}
			System.arraycopy("data".getBytes("US-ASCII"), 0, wav, 36, 4);
			// 128 is the midpoint of unsigned 8-bit PCM, so every sample is silence.
			java.util.Arrays.fill(wav, 44, wav.length, (byte) 128);
			Files.write(new File(folder, "episode" + i + ".wav").toPath(), wav);
		}
		return folder;
	}

	/** Every data source plays as a two-second track. */
	static void audioDevice() {
		// A duration of 2000 ms and no preparation delay, whatever the source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	@Test
	public void start() throws Exception {
		PodcastServer server = new PodcastServer(makeEpisodes(3));
		server.useAsProxy();
		audioDevice();
		ServiceHost host = new ServiceHost();
		Class<? extends Activity> screen = Class.forName(getClass().getPackage().getName() + "."
				+ System.getProperty("podcast", "Podcast5754")).asSubclass(Activity.class);
		// The cast requires a SherlockListActivity, so naming any other screen fails here.
		SherlockListActivity activity = (SherlockListActivity) Robolectric.buildActivity(screen).setup().get();
		host.settle();

		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		ListView list = activity.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("Row " + (i + 1) + ": " + texts(row));
		}

		View window = activity.getWindow().getDecorView();
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Drawing into a bitmap gives real pixels only under the native graphics mode that the
		// class asks for.
		window.draw(new Canvas(bitmap));
		File png = new File("target", screen.getSimpleName() + ".png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window: " + png.getAbsolutePath());
		server.stop();
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder line = new StringBuilder();
		// Collects texts depth first and joins only the non-empty ones with " | ", so empty views
		// add no separators.
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = texts(group.getChildAt(i));
				if (!text.isEmpty()) {
					line.append(line.length() > 0 ? " | " : "").append(text);
				}
			}
		}
		return line.toString();
	}
}
