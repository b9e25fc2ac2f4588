/*
 * Robolectric tests of the cache map and of the cache service built on it. Each test drives an
 * AudioCacheMap or an AudioCacheService from a fresh ServiceHost. It calls host.settle() after
 * saving, loading or switching, and only then reads the results from the store, the service's
 * fields and the broadcasts the application recorded. A second ServiceHost plays the part of a
 * restart, so a saved file must carry everything back.
 */
package com.mivorio.dev184849.app277480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The rules the download jobs rest on: the cache map, its saving and loading, and a cached file. */
@RunWith(RobolectricTestRunner.class)
public class CacheRulesTest {
	private static final String A = "http://podcast5754.example.com/a/episode1.wav";
	private static final String B = "http://podcast5754.example.com/episode2.wav";

	/**
	 * Collects every broadcast sent so far in the test whose action is the package prefix plus the
	 * given suffix; the record is never cleared, so counts include earlier sends.
	 */
	private static List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<>();
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (sent.getAction().equals("com.mivorio.dev184849.app277480." + action)) {
				found.add(sent);
			}
		}
		return found;
	}

	/**
	 * Reduces those broadcasts to their FILENAME extras, the cache file names that save and load
	 * report.
	 */
	private static List<String> broadcasts(String action) {
		List<String> found = new ArrayList<>();
		for (Intent sent : sent(action)) {
			found.add(sent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILENAME"));
		}
		return found;
	}

	@Test
	public void mapTellsItsListenerOfStateChangesOnly() {
		AudioCacheMap map = new AudioCacheMap();
		final List<String> heard = new ArrayList<>();
		map.addListener(new CacheStateListener() {
			@Override
			public void onStateChanged(String file, CacheState state) {
				heard.add(file + " " + state);
			}
		});
		assertEquals(CacheState.NONE, map.getState(A));
		assertFalse(map.contains(A));
		map.putState(A, CacheState.QUEUED);
		// Setting the same state twice notifies only once, as the expected list shows.
		map.putState(A, CacheState.QUEUED);
		map.putIntWithState(A, 900, CacheState.DOWNLOADING);
		// putInt, putBoolean and putString change data but not state, so the listener hears
		// nothing from them.
		map.putInt(A, 1200);
		map.putBoolean(A, true);
		map.putString(A, map.getUri(A));
		assertEquals(java.util.Arrays.asList(A + " QUEUED", A + " DOWNLOADING"), heard);
		assertEquals(1200, map.getInt(A));
		assertTrue(map.isFileCached(A));
		// Only the last path segment of A names the file in the map's directory, so the a/ folder
		// is dropped; an address with no entry, such as B, gives an empty path.
		assertEquals(new File(map.getDirectory(), "episode1.wav").getPath(), map.getPath(A));
		assertEquals("", map.getPath(B));
		// The final size of 2 holds only if adding null stops the earlier listener from being
		// told.
		map.addListener(null);
		map.putState(A, CacheState.DOWNLOADED);
		assertEquals(2, heard.size());
	}

	@Test
	public void serviceBroadcastsStateChangesAndTellsItsListener() {
		AudioCacheService service = new ServiceHost().service(AudioCacheService.class);
		final List<CacheState> heard = new ArrayList<>();
		service.addListener(new CacheStateListener() {
			@Override
			public void onStateChanged(String file, CacheState state) {
				heard.add(state);
			}
		});
		// One state change both broadcasts STATUS_CHANGE, carrying the state name and the address,
		// and reaches the listener.
		service.putState(A, CacheState.DOWNLOADED);
		Intent change = sent("AudioCache.broadcast.STATUS_CHANGE").get(0);
		assertEquals("DOWNLOADED", change.getStringExtra("com.mivorio.dev184849.app277480.extra.STATUS"));
		assertEquals(A, change.getStringExtra("com.mivorio.dev184849.app277480.extra.FILE"));
		assertEquals(java.util.Arrays.asList(CacheState.DOWNLOADED), heard);
	}

	@Test
	public void savedMapLoadsBackWholeAndTravelsAsParcel() {
		ServiceHost host = new ServiceHost();
		AudioCacheService service = host.service(AudioCacheService.class);
		service.putIntWithState(A, 1500, CacheState.PAUSED);
		service.putString(A, "episode1.wav");
		service.putBoolean(A, true);
		service.putState(B, CacheState.ERROR);
		service.saveCache("round.dat");
		// The SAVED broadcast is checked only after settle, and it must name the file given to
		// saveCache.
		host.settle();
		assertEquals(java.util.Arrays.asList("round.dat"), broadcasts("AudioCache.broadcast.SAVED"));

		ServiceHost restarted = new ServiceHost();
		AudioCacheService loaded = restarted.service(AudioCacheService.class);
		loaded.switchCache("round.dat");
		restarted.settle();
		assertEquals(java.util.Arrays.asList("round.dat"), broadcasts("AudioCache.broadcast.LOADED"));
		Parcel parcel = Parcel.obtain();
		((AudioCacheMap) loaded.cache).writeToParcel(parcel, 0);
		// Rewinds the parcel so that createFromParcel reads from the start of what was written.
		parcel.setDataPosition(0);
		CacheStore map = (CacheStore) AudioCacheMap.CREATOR.createFromParcel(parcel);
		// Both the loaded service and the map rebuilt from the parcel must hold every value:
		// state, int, string and cached flag for A, and the ERROR state for B, which is not
		// cached.
		for (CacheStore store : new CacheStore[] { loaded, map }) {
			assertEquals(CacheState.PAUSED, store.getState(A));
			assertEquals(1500, store.getInt(A));
			assertEquals("episode1.wav", store.getString(A));
			assertTrue(store.isFileCached(A));
			assertEquals(CacheState.ERROR, store.getState(B));
			assertFalse(store.isFileCached(B));
		}
	}

	@Test
	public void switchingPodcastSavesOneCacheAndLoadsTheOther() {
		ServiceHost host = new ServiceHost();
		AudioCacheService service = host.service(AudioCacheService.class);
		service.switchCache("Podcast5754_cache.dat");
		host.settle();
		service.putState(A, CacheState.DOWNLOADED);
		service.switchCache("Podcast5753_cache.dat");
		host.settle();
		// The first switch saved nothing, so the only SAVED file is the cache left behind when
		// switching to Podcast5753.
		assertEquals(java.util.Arrays.asList("Podcast5754_cache.dat"), broadcasts("AudioCache.broadcast.SAVED"));
		assertEquals("Podcast5753_cache.dat", service.loadedFilename);
		// A was put into the other cache, so the newly loaded one lacks it until switching back
		// restores it.
		assertFalse(service.contains(A));
		service.switchCache("Podcast5754_cache.dat");
		host.settle();
		assertEquals(CacheState.DOWNLOADED, service.getState(A));
	}

	@Test
	public void loaderAnswersMissingFileWithEmptyMapAndBadFileWithError() throws Exception {
		ServiceHost host = new ServiceHost();
		AudioCacheService service = host.service(AudioCacheService.class);
		service.putState(A, CacheState.DOWNLOADED);
		service.loadCache("missing.dat");
		host.settle();
		// A missing file counts as an empty cache: it is reported LOADED, becomes the loaded file
		// name and clears A.
		assertEquals(java.util.Arrays.asList("missing.dat"), broadcasts("AudioCache.broadcast.LOADED"));
		assertEquals("missing.dat", service.loadedFilename);
		assertFalse(service.contains(A));

		service.putState(A, CacheState.DOWNLOADED);
		// Mode 0 is Context.MODE_PRIVATE; the bytes are not a saved map, so loading them must
		// fail.
		try (FileOutputStream out = service.openFileOutput("bad.dat", 0)) {
			out.write("not a map".getBytes("UTF-8"));
		}
		service.loadCache("bad.dat");
		host.settle();
		assertEquals(1, broadcasts("AudioCache.broadcast.ERROR").size());
		// A failed load sends one ERROR and keeps both the previous file name and the entries
		// already in memory.
		assertEquals("missing.dat", service.loadedFilename);
		assertEquals(CacheState.DOWNLOADED, service.getState(A));
	}

	@Test
	public void fileAlreadyOnDiskIsNotFetchedAgain() throws Exception {
		ServiceHost host = new ServiceHost();
		AudioCacheService service = host.service(AudioCacheService.class);
		service.putString(A, "episode1.wav");
		service.putBoolean(A, true);
		new File(service.getDirectory()).mkdirs();
		// Creates an empty file at the cached path, so that the entry's cached flag and the disk
		// agree.
		new FileOutputStream(service.getPath(A)).close();
		// With the second argument false and the third true, the call returns true and sets READY
		// without a fetch.
		assertTrue(service.downloadAudio(A, false, true));
		assertEquals(CacheState.READY, service.getState(A));
		Intent started;
		// Drains every service start recorded so far; none of them may be the FileDownloader.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			assertFalse(started.getComponent().getClassName().endsWith("FileDownloader"));
		}
		// The third downloadAudio argument reaches the AUTOPLAY extra of ALREADY_IN_CACHE.
		Intent ready = sent("AudioCache.broadcast.ALREADY_IN_CACHE").get(0);
		assertTrue(ready.getBooleanExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", false));
	}
}
