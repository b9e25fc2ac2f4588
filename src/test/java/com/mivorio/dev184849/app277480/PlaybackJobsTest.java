package com.mivorio.dev184849.app277480;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import podcastserver.PodcastServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

	private PodcastServer server;
	private ServiceHost host;
	private Podcast5754 list;

	@Before
	public void openList() throws Exception {
		server = new PodcastServer(StartPodcast.makeEpisodes(3));
		server.useAsProxy();
		StartPodcast.audioDevice();
		host = new ServiceHost();
		list = Robolectric.buildActivity(Podcast5754.class).setup().get();
		host.settle();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Podcast5754_Episode openEpisode(int row) {
		ListView rows = list.getListView();
		shadowOf(rows).performItemClick(row);
		Intent intent = shadowOf(list).getNextStartedActivity();
		Podcast5754_Episode episode = Robolectric.buildActivity(Podcast5754_Episode.class, intent).setup().get();
		host.settle();
		return episode;
	}

	@Test
	public void playPauseStopFromEpisode() {
		Podcast5754_Episode episode = openEpisode(0);
		AudioService service = host.service(AudioService.class);
		System.out.println("rows " + list.getListView().getCount() + " playlist " + episode.playlist + " svc " + episode.audioService);
		episode.findViewById(R.id.play).performClick();
		host.settle();
		System.out.println("state " + service.getState() + " item " + service.getCurrentItem().getUri() + " idx " + service.getTrackIndex());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		System.out.println("pos " + service.getPosition() + " playing " + service.isPlaying());
		episode.findViewById(R.id.pause).performClick();
		host.settle();
		System.out.println("state " + service.getState());
	}
}
