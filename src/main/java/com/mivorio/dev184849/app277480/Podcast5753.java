/*
 * The list screen of one podcast. It shows the playlist's tracks in a PodcastListAdapter, opens
 * the episode screen on a tap, and offers play, pause, stop, stream, download, rewind, delete and
 * share from a per-row context menu. AudioService and AudioCacheService are bound in onStart and
 * unbound in onStop, and a Receiver registered over the same span updates the list from their
 * broadcasts and from Podcast5753_PlaylistManager. When the track arrays hold a feed, the playlist
 * is loaded or expanded through that manager service and arrives by broadcast; otherwise it is
 * built directly from the arrays. Dialog 3 fetches track info with a stream, asset or file task,
 * and dialog 2 shows it.
 */
package com.mivorio.dev184849.app277480;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast5753 extends SherlockListActivity {

	/**
	 * Null until built in onCreate or received from the playlist manager, so most paths check it
	 * first.
	 */
	Playlist playlist = null;
	/**
	 * Section index of this screen, looked up by class name in onCreate and used for the title and
	 * the share text; -1 means not looked up yet.
	 */
	int currentIndex = -1;
	/**
	 * Null whenever the audio service is not connected; onDestroy clears it.
	 */
	AudioService audioService = null;
	private MenuItem refreshItem = null;

	/**
	 * The bound and binding flags keep bindAudioService and onStart from binding twice while a
	 * connection is pending; onStop clears both after unbinding.
	 */
	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);

	boolean blinkVisible;
	/**
	 * playlistExpandable, startProgressWhenReady and needRefreshAction are saved in the instance
	 * state, so a rotation keeps the refresh item and spinner as they were.
	 */
	private boolean playlistExpandable;
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	private Parcelable listState;

	Runnable refreshRunnable = new ProgressUpdateRunnable(this);
	TextView currentTimeView;
	SeekBar seekBar;
	private View trackInfoView;
	/**
	 * True while dialog 2 is up; it also makes onCreate load with max age 0 instead of using the
	 * cached playlist.
	 */
	boolean showingTrackInfo;
	private String statusText;

	AudioCacheService audioCacheService = null;
	boolean audioCacheBound = false;
	private boolean audioCacheBinding = false;
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);

	private BroadcastReceiver receiver;
	private TextView trackTitleView;
	private final Handler uiHandler = new Handler();

	/**
	 * The track whose info is being fetched; saved in the instance state so a recreated screen
	 * knows a fetch was running.
	 */
	AudioItem pendingTrack = null;
	/**
	 * Last track info shown in dialog 2, saved with its scroll offset so the dialog looks the same
	 * after rotation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * The running info task; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask = null;
	/**
	 * Cache status task started by the cache LOADED broadcast and cancelled in onStop.
	 */
	CacheStatusUpdateTask loadTask;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.audio_list);

		Analytics.init(this);

		// A fresh instance always has -1 here, so the section lookup runs on every creation.
		if (currentIndex == -1) {
			currentIndex = AppHelper.findSectionIndex(this, "com.mivorio.dev184849.app277480.Podcast5753");
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			AppHelper.setDisplayHomeAsUp(bar, false);
			AppHelper.setTitle(bar, AppHelper.getSectionTitle(this, currentIndex));
		}

		ListView list = getListView();
		registerForContextMenu(list);

		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			// Sets the frosting view's background when the layout has one.
			background.setBackgroundColor(0x7F333333);
		}

		// True when a track-info fetch was running before the screen was recreated; the playlist
		// is then loaded with max age 0 rather than a day.
		boolean trackInfoNeedsRefresh = false;
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			pendingTrack = icicle.getParcelable("GettingTrackInfo");
			trackInfoNeedsRefresh = (pendingTrack != null);
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			startProgressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}

		// While the manager is loading or expanding, its broadcast will bring the playlist, so
		// nothing new is started here.
		if (!Podcast5753_PlaylistManager.isLoadingOrExpanding(this)) {
			// A feed playlist goes through the manager; any other playlist is built from the
			// resource arrays alone.
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast5753_track_types, R.array.Podcast5753_track_files);
			if (playlistExpandable) {
				// needRefreshAction keeps the refresh item in the options menu for feed playlists.
				needRefreshAction = true;
				// Use a cached playlist if it's less than a day old
				loadPlaylist(!showingTrackInfo && !trackInfoNeedsRefresh ? 24 * 60 * 60 * 1000 : 0);
			} else {
				playlist = newPlaylistBuilder()
					.setEntries(this, R.array.Podcast5753_track_files, R.array.Podcast5753_track_titles, R.array.Podcast5753_track_descriptions, R.array.Podcast5753_track_types)
					.build();
				updateListView(list);
			}
		} else {
			// On a fresh start during a load, the flags are worked out from the arrays; after
			// rotation they already came from the bundle.
			if (icicle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast5753_track_types, R.array.Podcast5753_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast5753_PlaylistManager.isExpanding(this)) {
				// If the menu does not exist yet, showRefreshProgress only records the request and
				// onCreateOptionsMenu starts the spinner.
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onActivityCreated(this);
		AppUpdater.checkForUpdate(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem goToCurrentTrack = menu.findItem(R.id.goto_current_track);
		if (goToCurrentTrack != null) {
			// Shown only while the audio service plays this playlist and has a current track.
			goToCurrentTrack.setVisible(isPlayingThisPlaylist() && playlist.getCurrentIndex() != -1);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The row position doubles as each menu item's id, which onContextItemSelected reads back
		// as the track index; the group id picks the action.
		int trackIndex = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}
		AudioItem item = playlist.getItem(trackIndex);
		menu.setHeaderTitle(item.getTitle());

		// Without a connected cache service only Share is offered.
		if (audioCacheService != null) {
			boolean thisTrack = isPlayingThisPlaylist() && playlist.isCurrentIndex(trackIndex);
			CacheState state = audioCacheService.getState(item.getUri());
			// Remote tracks that are not live and not yet cached get download and stream choices
			// by cache state; cached, local or live tracks get play, pause, stop and delete.
			if (item.isRemote() && !item.isLiveStream() && !audioCacheService.isFileCached(item.getUri())) {
				// Example: QUEUED hides both download choices; STREAMING hides download-and-play
				// but keeps plain download; DOWNLOADING shows Cancel instead.
				if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
					if (state != CacheState.STREAMING) {
						menu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
					}
					menu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
				}
				if (state == CacheState.DOWNLOADING) {
					menu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
				}
				if (state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
					menu.add(14, trackIndex, 0, R.string.audio_context_menu_stream);
				}
				// audioService is only called when thisTrack is true, which requires
				// isPlayingThisPlaylist and so a connected service.
				if (thisTrack && audioService.isPlaying()) {
					menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
				}
				if (thisTrack && (audioService.isPlaying() || audioService.isPaused())) {
					menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
					if (audioService.getPosition() > 0) {
						menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
					}
				} else if (audioCacheService.getInt(item.getUri()) > 0) {
					menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
				}
			} else {
				// playState is the screen's copy, taken from the service when syncServicePlaylist
				// hands a playlist over.
				PlaybackState playState = playlist.getState();
				if (!thisTrack || playState != PlaybackState.Playing) {
					menu.add(15, trackIndex, 0, R.string.audio_context_menu_play);
				}
				if (thisTrack) {
					if (playState == PlaybackState.Playing || playState == PlaybackState.Preparing) {
						menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
					}
					if (playState != PlaybackState.Stopped) {
						menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
					}
					if (audioService.getPosition() > 0) {
						menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
					}
				} else if (audioCacheService.getInt(item.getUri()) > 0) {
					menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
				}
				// Delete is offered only when a cached file exists for the track.
				if (audioCacheService.isFileCached(item.getUri())) {
					menu.add(19, trackIndex, 0, R.string.audio_context_menu_delete);
				}
			}
		}
		// Share is always added, with the row index as its id like the others.
		menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The id is the track index stored in onCreateContextMenu; getItem gives null for an index
		// outside the list.
		int trackIndex = item.getItemId();
		AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
		switch (item.getGroupId()) {
			case 4:
				// The description is shared as plain text through any app that handles
				// ACTION_SEND.
				if (audioItem != null) {
					String shareText = describeTrack(audioItem);
					if (shareText.length() == 0) {
						shareText = getString(R.string.listening_to, AppHelper.getSectionTitle(this, currentIndex));
					}
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, shareText);
					startActivity(intent);
				} else {
					Toast.makeText(this, playlist != null ? R.string.error_could_not_get_selected_item : R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			case 6:
				if (audioItem != null) {
					// The track is stored before dialog 3 opens, because its onPrepareDialog reads
					// pendingTrack to start the fetch.
					pendingTrack = audioItem;
					showDialog(3);
				}
				return true;
			case 11:
			case 12:
				// Only remote tracks that are not streams are downloaded; group 11 downloads and
				// plays, group 12 only downloads.
				if (audioItem != null && audioItem.isRemote() && !audioItem.getSource().isStream()) {
					boolean autoplay = item.getGroupId() == 11;
					// Goes through the bound cache service when connected, and otherwise through a
					// started service intent that carries the same URI and autoplay flag.
					if (audioCacheService != null) {
						audioCacheService.downloadAudio(audioItem.getUri(), false, autoplay);
					} else {
						Intent downloadIntent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", audioItem.getUri());
						downloadIntent.putExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", autoplay);
						startService(downloadIntent);
					}
					// Only download-and-play counts as a play event.
					if (autoplay) {
						Analytics.trackEvent("Podcast", "Play", "Podcast5753");
					}
				}
				return true;
			case 13:
				if (audioItem != null && audioCacheService != null) {
					audioCacheService.cancelDownload(audioItem.getUri());
				}
				return true;
			case 14:
			case 15:
				// Stream and Play both use playTrack, which starts at the position saved in the
				// cache service.
				playTrack(trackIndex);
				Analytics.trackEvent("Podcast", "Play", "Podcast5753");
				return true;
			case 16:
			case 17:
				// Only the service's current track of this playlist can be paused or stopped;
				// reset and setTracking(true) are called before the pause or stop intent is sent.
				if (isPlayingThisPlaylist() && playlist.isCurrentIndex(trackIndex)) {
					audioService.reset();
					audioService.setTracking(true);
					startService(new Intent(item.getGroupId() == 16 ? AudioService.ACTION_PAUSE : AudioService.ACTION_STOP, null, this, AudioService.class));
				}
				return true;
			case 18:
				if (audioService != null && playlist != null) {
					// Rewind seeks the playing track to 0 and also stores 0 as its saved position,
					// so the next play starts from the beginning.
					if (isPlayingThisPlaylist() && playlist.isCurrentIndex(trackIndex)) {
						audioService.reset();
						audioService.setTracking(true);
						audioService.seekTo(0);
					}
					if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getItemUri(trackIndex), 0);
					}
					((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				}
				return true;
			case 19:
				if (audioItem != null) {
					if (audioCacheService != null) {
						// The cache service's DELETED broadcast later shows a toast for this
						// playlist's tracks.
						audioCacheService.deleteItem(audioItem.getUri());
					} else {
						Intent deleteIntent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.DELETE", null, this, AudioCacheService.class);
						deleteIntent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", audioItem.getUri());
						startService(deleteIntent);
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap opens the episode screen; it does not start playback.
		showEpisode(position);
		super.onListItemClick(l, v, position, id);
	}

	private void showEpisode(int trackIndex) {
		Intent trackDetail = new Intent(this, Podcast5753_Episode.class);
		// CLEAR_TOP brings back an episode screen already in the task instead of stacking another.
		trackDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		trackDetail.putExtra("TRACK_INDEX", trackIndex);
		// The playlist travels as a parcel, so the episode screen works on its own copy.
		trackDetail.putExtra("PLAYLIST", playlist);
		startActivity(trackDetail);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		menu.removeItem(R.id.share);

		AppHelper.inflateCommonMenu(inflater, menu);

		// The refresh item stays only when needed; a spinner requested before the menu existed
		// starts now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(AudioService.ACTION_STOP, null, this, AudioService.class));
				}
				return true;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				return true;
			case R.id.refresh:
				// The list position is saved first so updateListView can restore it when the
				// expanded list arrives.
				savePlaybackPosition();
				expandPlaylist();
				Analytics.trackEvent("Podcast", "Refresh", "Podcast5753");
				Analytics.trackEvent("Podcast", "Refresh", null);
				return true;
			case R.id.repeat_mode_off:
				// The repeat cases return setRepeatMode's result, which is false while there is no
				// playlist.
				return setRepeatMode(RepeatMode.OFF);
			case R.id.repeat_mode_single:
				return setRepeatMode(RepeatMode.ONE_TRACK);
			case R.id.repeat_mode_all:
				return setRepeatMode(RepeatMode.ALL_TRACKS);
			case R.id.goto_current_track:
				if (isPlayingThisPlaylist() && playlist.getCurrentIndex() != -1) {
					showEpisode(playlist.getCurrentIndex());
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				return true;
		}
		return AppHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onActivityDestroyed(this);
		super.onDestroy();

		// Cancelling makes FileInfoTask drop its listener, so a late result does not reach this
		// destroyed screen.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrack = null;
		audioService = null;
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onActivityStarted(this);

		AppHelper.setTitle(getSupportActionBar(), AppHelper.getSectionTitle(this, currentIndex));

		bindAudioService();
		// The binding flag prevents a second bind while the first is still connecting;
		// clearCacheState clears it after a disconnect.
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			bindService(new Intent("com.mivorio.dev184849.app277480.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// The receiver lives from onStart to onStop, so broadcasts sent while the screen is
		// stopped are missed; onRestart reloads to catch up.
		if (receiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev184849.app277480.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.ERROR");
			filter.addAction("com.mivorio.dev184849.app277480.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev184849.app277480.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev184849.app277480.broadcast.ERROR");
			filter.addAction(Podcast5753_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
			filter.addAction(Podcast5753_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
			filter.addAction(Podcast5753_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
			filter.addAction(Podcast5753_PlaylistManager.BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			receiver = new Receiver();
			registerReceiver(receiver, filter);
		}

		Analytics.trackActivity(this, "Podcast");
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// After a restart, an expanded playlist is expanded again and a saved one is reloaded if
		// it is under a day old; any other status leaves the playlist as it is.
		if (playlistExpandable) {
			LifecycleTracker.afterRestart();

			PlaylistStatus status = Podcast5753_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// listState comes from onRestoreInstanceState and is applied once, after the adapter has
		// been set.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.beforePause();
		LifecycleTracker.onActivityPaused(this);
		super.onPause();
		// Runs after super.onPause, so the scroll position and player state are stored every time
		// the screen leaves the foreground.
		savePlaybackPosition();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves the playlist unless the manager is already saving or expanding it.
		if (playlistExpandable && !Podcast5753_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (audioServiceBound) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		PodcastListAdapter listAdapter = (PodcastListAdapter) getListAdapter();
		if (listAdapter != null) {
			// The adapter lets go of the cache service before that service is unbound.
			listAdapter.setCacheStore(null);
		}
		if (audioCacheBound) {
			unbindService(cacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		// Cached views are cleared so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		LifecycleTracker.afterStop();
		Analytics.activityStopped(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Kept in the field as well as the bundle, so onResume can apply it if the screen is not
		// recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the dialog only while it is showing; otherwise the last
		// stored value is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			// Dialog 0 comes from DialogFactory; dialog 3's cancel listener ends the running
			// fetch.
			case 0:
				return DialogFactory.createDialog(this);
			case 2: // Show track info
				// The inflated view is kept so onPrepareDialog, showInfoLine and
				// onSaveInstanceState can fill and read it.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
					.setOnCancelListener(new ResetFlagOnCancelListener(this))
					.create();
			case 3: // Getting track info
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new CancelTaskOnCancelListener(this));
				return pd;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Refills the dialog from the trackInfo fields every time it is shown; an empty title
			// becomes the no-title string.
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					text.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				}
				showInfoLine(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
				showInfoLine(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
				showInfoLine(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
				showInfoLine(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
				// Only a shown description restores the saved scroll offset, posted so it runs
				// after the view has been laid out.
				if (showInfoLine(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription)) {
					ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
					}
				}
			}
		} else if (id == 3) {
			// The task is chosen by source: streams use StreamInfoTask on the URI, assets
			// MetadataExtractTask on an opened asset descriptor, anything else FileInfoTask with
			// the URI as a file path.
			AudioItem track = pendingTrack;
			if (track == null) {
				// Posting runs the error after this dialog setup has finished.
				uiHandler.post(new UnableToGetTrackInfoRunnable(this));
				Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			} else if (track.getSource().isStream()) {
				StreamInfoTask streamTask = new StreamInfoTask(new PodcastStreamInfoCallback(this, track));
				trackInfoTask = streamTask;
				streamTask.execute(track.getUri());
			} else if (track.isAsset()) {
				MetadataExtractTask metadataTask = new MetadataExtractTask(new TrackMetadataCallback(this, track));
				trackInfoTask = metadataTask;
				try {
					String path = track.getUri();
					String assetDir = playlist.getAssetFolder();
					// Example: asset folder "audio" and URI "ep1.mp3" open "audio/ep1.mp3"; an
					// empty folder opens the URI as it is.
					if (assetDir != null && !"".equals(assetDir)) {
						path = assetDir + "/" + path;
					}
					AssetFileDescriptor afd = getAssets().openFd(path);
					metadataTask.execute(afd);
				} catch (IOException e) {
					e.printStackTrace();
					// An asset that cannot be opened clears the request before the error is shown.
					trackInfoTask = null;
					pendingTrack = null;
					uiHandler.post(new ShowErrorTrackInfoRunnable(this, track));
				}
			} else {
				FileInfoTask fileTask = new FileInfoTask(new TrackMetadataCallback(this, track));
				trackInfoTask = fileTask;
				fileTask.execute(track.getUri());
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * Shows a heading, rule and text of the track info dialog when the value is non-empty, and hides
	 * them otherwise.
	 */
	private boolean showInfoLine(int headingId, int lineId, int textId, String value) {
		// Null and empty values both hide the heading, rule and text together.
		boolean show = value != null && value.length() > 0;
		int visibility = show ? View.VISIBLE : View.GONE;
		View heading = trackInfoView.findViewById(headingId);
		if (heading != null) {
			heading.setVisibility(visibility);
		}
		View line = trackInfoView.findViewById(lineId);
		if (line != null) {
			line.setVisibility(visibility);
		}
		TextView text = (TextView) trackInfoView.findViewById(textId);
		if (text != null) {
			if (show) {
				text.setText(value);
			}
			text.setVisibility(visibility);
		}
		// True only when the value is shown and its text view exists; the description caller uses
		// it to decide whether to scroll.
		return show && text != null;
	}

	private void savePlaybackPosition() {
		// The first visible row and its top offset are stored so updateListView can restore the
		// exact scroll; an empty list stores 0.
		View item = getListView().getChildAt(0);
		SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
		editor.putInt("listIndex", getListView().getFirstVisiblePosition());
		editor.putInt("listTop", item == null ? 0 : item.getTop());
		if (playlist != null) {
			editor.putString("playerState", playlist.getState().name());
			editor.putInt("currentTrack", playlist.getCurrentIndex());
		}
		// commit writes before it returns, so the values are stored even if the screen is stopped
		// right after.
		editor.commit();
	}

	String describeTrack(AudioItem audioItem) {
		String description = "";
		String name = audioItem.getTitle();
		if (name != null && name.length() > 0) {
			// Album, artist and date are joined with commas, skipping empty ones; only the date,
			// at index 2, is parsed and reformatted as a short date.
			String[] details = { audioItem.getAlbum(), audioItem.getArtist(), audioItem.getDate() };
			String joined = "";
			for (int i = 0; i < details.length; i++) {
				if (details[i] != null && details[i].length() > 0) {
					joined += (joined.length() > 0 ? ", " : "") + (i < 2 ? details[i] : DateUtils.formatDateTime(this, DateParser.parse(details[i]).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				}
			}
			if (joined.length() > 0) {
				// Example: title T, album A, an empty artist and a date D give "T (A, D') uri",
				// where D' is D in short form, wrapped in listening_to.
				name += " (" + joined + ")";
			}
			description = name + " " + audioItem.getUri();
		} else if (audioItem.getUri() != null) {
			// Without a title, only the URI is used.
			description = audioItem.getUri();
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Update the adapter with a new playlist
	 */
	void updateListView(ListView list) {
		// The first call creates the adapter; later calls swap in the new playlist and, once
		// connected, the cache service.
		if (getListAdapter() == null) {
			setListAdapter(new PodcastListAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast5753));
		} else {
			PodcastListAdapter adapter = (PodcastListAdapter) getListAdapter();
			adapter.setPlaylist(playlist);
			if (audioCacheService != null) {
				adapter.setCacheStore(audioCacheService);
			}
		}
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		// Restores the scroll that savePlaybackPosition stored.
		list.setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
	}

	/**
	 * Checks whether the cached file for the given URI exists.
	 */
	boolean isFileDownloaded(String uri) {
		// Checks the file itself rather than the cache state, so a file removed outside the cache
		// counts as not downloaded.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * The screen has the audio service follow the playback position.
	 */
	static boolean isTracking() {
		return true;
	}

	/**
	 * The list screen shows no playback position, so there is nothing more to refresh.
	 */
	static void refreshPlaybackState() {
	}

	/**
	 * Redraws the list rows, e.g. once a service is bound.
	 */
	void updateControls() {
		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Lets onStart bind the cache service again after it was disconnected.
	 */
	void clearCacheState() {
		audioCacheBinding = false;
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the track
	 * the service is currently on selected.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service plays exactly the screen's old list, no mapping is needed;
				// otherwise a list with a different id is left alone and nothing is handed over.
				if (!servicePlaylist.matchesExactly(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					AudioItem currentItem = audioService.getCurrentItem();
					// The service's index is trusted only while it still points at the item being
					// played; otherwise that item is searched in the new list, first with isSameAs
					// and then by URI.
					if (trackIndex == -1 || !AudioItem.isSameAs(servicePlaylist.getItem(trackIndex), currentItem)) {
						trackIndex = -1;
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOf(currentItem.getUri());
							}
						}
					}
					// A track not found, -1, leaves the new list's own current index unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new list takes the service's player state so the rows show what is playing.
				newPlaylist.setState(audioService.getState());
			}
			// A service with no playlist receives the new one without any mapping or state copy.
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	/**
	 * Binds to the AudioService unless it is already bound or being bound.
	 */
	final void bindAudioService() {
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev184849.app277480.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private Podcast5754_PlaylistBuilder newPlaylistBuilder() {
		// The id is fixed, so lists built here and lists the manager returns compare equal in
		// isSamePlaylist.
		return new Podcast5754_PlaylistBuilder(this)
			.setId("Podcast5753/podcast_playlist_277480_184849_5753")
			.setMode(PlaylistMode.MANUAL)
			.setShuffleMode(PlaybackOrder.SEQUENTIAL)
			.setRepeatMode(RepeatMode.OFF)
			.setActivityClassName("com.mivorio.dev184849.app277480.Podcast5753_Episode");
	}

	final void expandPlaylist() {
		// The manager receives a track-less template plus the resource arrays, expands it and
		// saves it to the JSON file; the result returns as PLAYLIST_EXPANDED, which stops the
		// spinner.
		Intent intent = new Intent(Podcast5753_PlaylistManager.ACTION_EXPAND, null, this, Podcast5753_PlaylistManager.class);
		intent.putExtra(Podcast5753_PlaylistManager.EXTRA_PLAYLIST, newPlaylistBuilder().build());
		intent.putExtra(Podcast5753_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Podcast5753_track_files);
		intent.putExtra(Podcast5753_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Podcast5753_track_titles);
		intent.putExtra(Podcast5753_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Podcast5753_track_descriptions);
		intent.putExtra(Podcast5753_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Podcast5753_track_types);
		intent.putExtra(Podcast5753_PlaylistManager.EXTRA_FILENAME, "Podcast5753_playlist.json");
		intent.putExtra(Podcast5753_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
		startService(intent);
		showRefreshProgress();
	}

	final void loadPlaylist(long useCacheAge) {
		Intent intent = new Intent(Podcast5753_PlaylistManager.ACTION_LOAD, null, this, Podcast5753_PlaylistManager.class);
		intent.putExtra(Podcast5753_PlaylistManager.EXTRA_FILENAME, "Podcast5753_playlist.json");
		// The Receiver answers PLAYLIST_NOT_LOADED by expanding, so a load that finds no usable
		// file ends in an expand.
		intent.putExtra(Podcast5753_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, useCacheAge);
		startService(intent);
	}

	final void savePlaylist() {
		Intent intent = new Intent(Podcast5753_PlaylistManager.ACTION_SAVE, null, this, Podcast5753_PlaylistManager.class);
		intent.putExtra(Podcast5753_PlaylistManager.EXTRA_FILENAME, "Podcast5753_playlist.json");
		intent.putExtra(Podcast5753_PlaylistManager.EXTRA_PLAYLIST, playlist);
		startService(intent);
	}

	private boolean setRepeatMode(RepeatMode repeatMode) {
		// false reports the menu item as unhandled when there is no playlist yet.
		if (playlist == null) {
			return false;
		}
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		playlist.setRepeatMode(repeatMode);

		// The mode is also stored app-wide under REPEAT_MODE, though the Receiver resets every
		// received playlist to OFF.
		SharedPreferences globalSettings = getSharedPreferences("com.mivorio.dev184849.app277480.SoundBoardActivity", Context.MODE_PRIVATE);
		globalSettings.edit().putString("REPEAT_MODE", repeatMode.name()).commit();
		return true;
	}

	void setStatusText(String status) {
		statusText = status;
		// The title view is looked up lazily and cached; onStop and playTrack clear the cache.
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	/**
	 * The track-info dialog is not showing.
	 */
	void clearTrackInfoFlags() {
		showingTrackInfo = false;
	}

	/**
	 * No track-info request is running or pending.
	 */
	void resetTrackInfoState() {
		trackInfoTask = null;
		pendingTrack = null;
	}

	/**
	 * New track info opens the dialog's text at the top.
	 */
	void updateTrackInfoViews() {
		trackInfoScrollY = 0;
	}

	/** The list's transport buttons (android:onClick in audio_list), as on the twin screen. */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				// Play hands the screen's playlist to the service and starts at its current index,
				// or at 0 when there is no playlist.
				audioService.setPlaylist(playlist);
				audioService.reset();
				Intent startIntent = new Intent(AudioService.ACTION_PLAY, null, this, AudioService.class);
				startIntent.putExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				startIntent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 2);
				startService(startIntent);
				Analytics.trackEvent("Podcast", "Play", "Podcast5753");
			}
		} else if (id == R.id.pause || id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(id == R.id.pause ? AudioService.ACTION_PAUSE : AudioService.ACTION_STOP, null, this, AudioService.class));
			}
		} else if (id == R.id.prev || id == R.id.next) {
			// When the service plays this playlist, prev and next go to it; otherwise only the
			// screen's cursor moves and the rows redraw.
			if (isPlayingThisPlaylist()) {
				startService(new Intent(id == R.id.prev ? AudioService.ACTION_PREV : AudioService.ACTION_NEXT, null, this, AudioService.class));
			} else if (playlist != null) {
				if (id == R.id.prev) {
					playlist.previous();
				} else {
					playlist.next(AdvanceMode.MANUAL);
				}
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		// Compares ids only, so a reloaded copy of the same podcast still counts as playing.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private void playTrack(int trackIndex) {
		if (playlist != null) {
			// The cursor is set before the checks below, so it moves even when playback cannot
			// start.
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if (audioItem == null || audioService == null) {
			return;
		}
		audioService.setPlaylist(playlist);
		audioService.reset();
		audioService.setTracking(true);

		Intent playIntent = new Intent(AudioService.ACTION_PLAY, null, this, AudioService.class);
		playIntent.putExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", trackIndex);
		if (audioCacheService != null) {
			// A saved position of 0 or more is passed as SEEK_TO; a negative value means no seek.
			int seekTo = audioCacheService.getInt(audioItem.getUri());
			if (seekTo >= 0) {
				playIntent.putExtra("com.mivorio.dev184849.app277480.extra.SEEK_TO", seekTo);
			}
		}
		startService(playIntent);

		trackTitleView = null;
		// If the service is not bound yet, it is bound with the play intent so the screen connects
		// once playback starts.
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void showRefreshProgress() {
		// Before onCreateOptionsMenu sets refreshItem, the request is kept in
		// startProgressWhenReady and replayed there.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Also clears any pending request, so a later menu creation does not start the spinner.
		startProgressWhenReady = false;
	}

	/**
	 * Handles the broadcasts of the cache service, the audio service and this podcast's playlist
	 * manager.
	 */
	private final class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
			// The index is found from the broadcast's URI; tracks of other playlists give -1.
			int index = playlist != null && uri != null ? playlist.indexOf(uri) : -1;
			BaseAdapter adapter = (BaseAdapter) getListAdapter();

			if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev184849.app277480.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// Autoplay starts only for a track of this playlist whose broadcast carries the
				// AUTOPLAY flag, which group 11 requests.
				if (index != -1 && intent.getBooleanExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", false)) {
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.reset();
						audioService.setTracking(true);
					}
					Intent startIntent = new Intent("com.mivorio.dev184849.app277480.audio.action.PLAY", null, Podcast5753.this, AudioService.class);
					startIntent.putExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", index);
					startIntent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 2);
					startService(startIntent);
					// Binds afterwards so the screen connects to the service it just started.
					bindAudioService();
				}
			} else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.DELETED".equals(action)) {
				if (index != -1) {
					Toast.makeText(Podcast5753.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.LOADED".equals(action)) {
				// The cache data for this podcast is loaded (or updated).
				if ("Podcast5753_cache.dat".equals(intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILENAME"))) {
					loadTask = new CacheStatusUpdateTask(Podcast5753.this);
					loadTask.execute();
					updateControls();
				}
			} else if ("com.mivorio.dev184849.app277480.AudioCache.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.ERROR_MESSAGE");
				if (msg != null && msg.length() > 0) {
					Toast.makeText(Podcast5753.this, msg, Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev184849.app277480.broadcast.STATE_CHANGED".equals(action)) {
				if (isPlayingThisPlaylist() && adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev184849.app277480.broadcast.POSITION_CHANGED".equals(action)) {
				// Only updates a seek bar when one is set and the service plays this playlist; the
				// time view is looked up lazily.
				if (isPlayingThisPlaylist() && seekBar != null) {
					int progress = intent.getIntExtra("com.mivorio.dev184849.app277480.extra.SEEK_POSITION", 0);
					seekBar.setProgress(progress);
					if (currentTimeView == null) {
						currentTimeView = (TextView) findViewById(R.id.time_current);
					}
					if (currentTimeView != null) {
						currentTimeView.setText(TimeFormatter.formatMillis(progress));
					}
				}
			} else if ("com.mivorio.dev184849.app277480.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.ERROR_MESSAGE");
				if (isPlayingThisPlaylist() && msg != null) {
					setStatusText(msg);
				}
			} else if (Podcast5753_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
				expandPlaylist();
			} else if (Podcast5753_PlaylistManager.BROADCAST_ERROR.equals(action)) {
				// If expanding the playlist failed, stop spinning the refresh progress bar
				String statusName = intent.getStringExtra(Podcast5753_PlaylistManager.EXTRA_STATUS);
				// Only an expand error stops the spinner; other manager errors leave it as it is.
				if (statusName != null && PlaylistStatus.valueOf(statusName) == PlaylistStatus.ERROR_EXPANDING) {
					hideRefreshProgress();
				}
			} else {
				// PLAYLIST_LOADED or PLAYLIST_EXPANDED
				boolean oldIsPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				Playlist receivedPlaylist = intent.getParcelableExtra(Podcast5753_PlaylistManager.EXTRA_PLAYLIST);
				if (receivedPlaylist != null) {
					playlist = receivedPlaylist;
					// Received lists are always reset to sequential with repeat off, whatever was
					// saved.
					playlist.setRepeatMode(RepeatMode.OFF);
					playlist.setShuffleMode(PlaybackOrder.SEQUENTIAL);
					syncServicePlaylist(playlist);
					updateListView(getListView());
					// A list loaded from file is written back at once; an expanded one was asked
					// to save itself through EXTRA_SAVE_AFTER_EXPANDING.
					if (Podcast5753_PlaylistManager.BROADCAST_PLAYLIST_LOADED.equals(action)) {
						savePlaylist();
					}
					if (oldIsPlaying) {
						audioService.setPlaylist(playlist);
						audioService.reset();
					}
					// Rebuilds the menu so the go-to-current-track item reflects the new list.
					invalidateOptionsMenu();
				}
				if (Podcast5753_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
					hideRefreshProgress();
				}
			}
		}
	}
}
