/*
 * Shows a podcast episode list, builds or loads its playlist, and controls playback through a
 * bound audio service and a bound download-cache service. onCreate either builds a fixed playlist
 * from resource arrays or asks the playlist manager service to load a saved JSON playlist, whose
 * result arrives later through the receivers that onStart registers. onStart binds both services
 * and registers four receivers, and onStop saves, unbinds and unregisters them, so every start is
 * paired with a stop. Context-menu entries carry the list position as item id and the action as
 * group id. Track info is fetched in the background when dialog 3 is prepared and shown in dialog
 * 2.
 */
package com.mivorio.dev184849.app277480;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast5754 extends SherlockListActivity implements View.OnClickListener {
	
	Playlist playlist = null;
	/**
	 * Section index of this screen; -1 means it has not been looked up yet, so onCreate resolves
	 * it once.
	 */
	int currentIndex = -1;
	/**
	 * Null while the audio service is unbound and after onDestroy; every use below checks it
	 * first.
	 */
	AudioService audioService = null;
	/**
	 * Unused by the code shown; the list adapter gets the cache service directly instead.
	 */
	CacheStore adapterPlayerState = null;
	private MenuItem refreshItem = null;
	
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	private Toast statusToast = null;
	
	/**
	 * serviceBound and serviceBinding together stop onStart and playTrack from binding twice;
	 * binding marks a request in flight, and onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private ServiceConnection audioConnection = new PodcastAudioConnection(this);
	
	private PulseTimer blinkTimer = new PulseTimer(new ButtonBlinkTask(this));
	private ImageView backgroundView;
	private boolean playlistExpandable;
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared
	 * so later resumes do not jump back.
	 */
	private Parcelable listState;
	/**
	 * Set when the activity is recreated for a configuration change and cleared again on every
	 * pause.
	 */
	private boolean retainingInstance;
	/**
	 * Added to list positions to turn them into playlist indices, both for context-menu entries
	 * and for row clicks.
	 */
	private int headerCount;
	
	Runnable progressUpdater = new ProgressUpdater(this);
	TextView timeCurrentView;
	SeekBar progressBar;
	private View trackInfoView;
	boolean showingTrackInfo;
	private String statusText;

	AudioCacheService audioCacheService = null;
	/**
	 * cacheBound and cacheBinding follow the same pairing as the audio flags; onStop clears both
	 * after unbinding.
	 */
	boolean cacheBound = false;
	private boolean cacheBinding = false;
	private ServiceConnection cacheConnection = new PodcastCacheConnection(this);
	
	private Podcast5754AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast5754AudioServiceReceiver audioServiceReceiver;
	private Podcast5754SetRingtoneReceiver ringtoneReceiver;
	private Podcast5754PlaylistManagerReceiver playlistManagerReceiver;
	
	private TextView trackTitleView;

	private final Handler uiHandler = new Handler();
	
	/**
	 * Track whose info dialog 3 is fetching; saved under "GettingTrackInfo" so a recreated
	 * activity knows a fetch was interrupted.
	 */
	AudioItem pendingTrack = null;
	/**
	 * Track-info text fields filled in by the info tasks, shown by dialog 2 and saved across
	 * recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the track-info dialog, saved only while that dialog is showing.
	 */
	int trackInfoScrollY;
	
	/**
	 * The running track-info task, cancelled in onDestroy so it does not outlive the activity.
	 */
	TrackInfoTask trackInfoTask = null;
	CacheRefreshTask loadTask;

	/**
	 * Feature switches for the context and options menus: the share context entry is on by
	 * default, the share action provider is off.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;
	boolean trackInfoEnabled = false;
	boolean blinkVisible;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.audio_list);
		
		Analytics.init(this);
		
		// Only looked up when not yet set; the section index also drives the action bar title and
		// the share fallback text.
		if (currentIndex == -1) {
			currentIndex = AppHelper.findSectionIndex(this, "com.mivorio.dev184849.app277480.Podcast5754");			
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
            background.setBackgroundColor(0x7F333333);
		}

		// True when a track-info fetch was pending at save time; it makes the playlist load below
		// use a max age of 0 instead of a day.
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
			// Puts the restored status text back into the track title view straight away.
			if (statusText != null) {
				setStatusText(statusText);
			}
			startProgressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}
		
		// When the playlist manager is already loading or expanding, for example after a rotation,
		// no second request is started; its result still arrives by broadcast.
		if (!Podcast5754_PlaylistManager.isLoadingOrExpanding(this)) {
			// An expandable playlist comes from the manager service; otherwise it is built right
			// here from the four track resource arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast5754_track_types, R.array.Podcast5754_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				
				long useCacheAge = 0;
				if (!showingTrackInfo && !trackInfoNeedsRefresh) {
					// 24 * 60 * 60 * 1000 = 86,400,000 ms is passed as the maximum age of the
					// saved playlist file.
					useCacheAge = 24 * 60 * 60 * 1000; // Use a cached playlist if it's less than a day old 
				}

				loadPlaylist(useCacheAge);
			} else {
				// The fixed playlist uses manual mode, repeat off and the shuffle mode from
				// getPlaybackOrder, and names the episode screen as its activity; the list adapter
				// is set at once.
				playlist = new Podcast5754_PlaylistBuilder(this)
					.setId("Podcast5754/podcast_playlist_277480_184849_5754")
					.setEntries(this, R.array.Podcast5754_track_files, R.array.Podcast5754_track_titles, R.array.Podcast5754_track_descriptions, R.array.Podcast5754_track_types)
					.setMode(PlaylistMode.MANUAL)
					.setShuffleMode(getPlaybackOrder())
					.setRepeatMode(RepeatMode.OFF)
					.setActivityClassName("com.mivorio.dev184849.app277480.Podcast5754_Episode")
					.build();

				updateListView(list);
			}
		} else {
			// On a fresh start the flags are computed here; on recreation the values restored from
			// the bundle stay as they are.
			if (icicle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast5754_track_types, R.array.Podcast5754_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// If the options menu does not exist yet, showRefreshProgress only sets
			// startProgressWhenReady and onCreateOptionsMenu starts the spinner later.
			if (Podcast5754_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Hardware volume keys then change the music stream that the audio service plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleTracker.onActivityCreated(this);
		
        AppUpdater.checkForUpdate(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// "Go to current track" is visible only when the service is playing this same playlist and
		// a track is selected; with either service or playlist missing it is hidden.
		MenuItem goToCurrentTrack = menu.findItem(R.id.goto_current_track);
		if (goToCurrentTrack != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				goToCurrentTrack.setVisible(isPlaying && trackIndex != -1);
			} else {
				goToCurrentTrack.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// The menu entries below store info.position, not this index, so onContextItemSelected
		// adds headerCount again.
		int trackIndex = info.position + headerCount;
		// With no playlist or an index outside it, no entries are added at all, not even share.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
	
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Without the cache service none of the download or playback entries are offered; only
			// share remains.
			if (audioCacheService != null) {
				boolean offerDownload = false;
				// Downloading is considered only for remote files that are not live streams and
				// not yet in the cache.
				if (item != null && item.isRemote() && !item.isLiveStream()) {
					String cacheKey = item.getUri();
					offerDownload = !audioCacheService.isFileCached(cacheKey);
				}
				// The cache state then narrows the offer: for example a file that is QUEUED or
				// already DOWNLOADING gets no download entries even though it is not cached.
				if (offerDownload) {
					offerDownload = false;
					CacheState currentState = CacheState.DOWNLOADED;
					if (audioCacheService != null) {
						currentState = audioCacheService.getState(item.getUri());
					}
					if (currentState != CacheState.QUEUED && 
							currentState != CacheState.DOWNLOADING && 
							currentState != CacheState.DOWNLOADED &&
							currentState != CacheState.PLAYING) {
						
						offerDownload = true;
					}
					if (offerDownload) {
						// While streaming, "download and play" is hidden but a plain download is
						// still offered.
						if (audioCacheService.getState(item.getUri()) != CacheState.STREAMING) {
							menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
						}
						menu.add(12, info.position, 0 , R.string.audio_context_menu_download);
					}
					
					// Cancel is checked apart from the download offer, so a DOWNLOADING file,
					// which gets no download entry, still gets cancel.
					boolean cancelDownload = false;
					if (audioCacheService != null) {
						cancelDownload = audioCacheService.getState(item.getUri()) == CacheState.DOWNLOADING;
					}
					if (cancelDownload) {
						menu.add(13, info.position, 0 , R.string.audio_context_menu_cancel_download);
					}

					// Streaming is offered in every state except STREAMING, DOWNLOADING,
					// DOWNLOADED and PLAYING; a QUEUED file, for example, can still be streamed.
					boolean offerStream = false;
					CacheState streamState = CacheState.DOWNLOADED;
					if (audioCacheService != null) {
						streamState = audioCacheService.getState(item.getUri());
					}
					if (streamState != CacheState.STREAMING && 
							streamState != CacheState.DOWNLOADING && 
							streamState != CacheState.DOWNLOADED &&
							streamState != CacheState.PLAYING) {
						
						offerStream = true;
					}
					if (offerStream) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
					
					// Pause only applies to the current track of this playlist while the service
					// is playing it.
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex) && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					// Stop applies while this track plays or is paused; rewind additionally needs
					// a position past 0.
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex) && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						// For any other track, rewind depends on the resume position the cache
						// service keeps under the track's URI.
						int lastPlayPos = audioCacheService.getInt(item.getUri());
						if (lastPlayPos > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				} else {
					// This branch covers cached, local and live tracks; the offered entries depend
					// on the playlist's playback state instead of the cache state.
					boolean canPause = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
					PlaybackState state = playlist.getState();
					// Play is offered unless this track is already the current one and playing.
					if (!canPause || state != PlaybackState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (canPause) {
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						int lastPlayPos = audioCacheService.getInt(item.getUri());
						if (lastPlayPos > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					// Only files actually in the cache can be deleted.
					if (item != null && audioCacheService.isFileCached(item.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
	
			// Share is added for every valid index, whether or not the cache service is bound.
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
			
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		// The item id is the list position stored by onCreateContextMenu and the group id selects
		// the action; -1 goes straight to the default handling.
		int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			trackIndex += headerCount;
			
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneMenuEnabled) {
						setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					result = true;
					break;
				case 2:
					if (notificationMenuEnabled) {
						setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					result = true;
					break;
				case 3:
					if (alarmMenuEnabled) {
						setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					result = true;
					break;
				// The share text describes the chosen track; if it is empty, a "listening to" line
				// with the section title is used instead.
				case 4:
					Intent intent = null;
		
					if (shareMenuEnabled) {
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(trackIndex);
							if (audioItem != null) {
								String shareText = describeTrack(audioItem);
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, AppHelper.getSectionTitle(this, currentIndex));
								}
								
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
							
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (intent != null) {
							startActivity(intent);
						}
					}
					
					result = true;
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							@SuppressWarnings("unused")
							boolean isStream = audioItem.getSource().isStream();
							pendingTrack = audioItem;
							showDialog(3);
						}
					}
					result = true;
					break;
				// Download followed by autoplay; when the cache service is unbound the same
				// request goes out as a DOWNLOAD intent with AUTOPLAY true, which starts the
				// service without binding.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isRemote() && !audioItem.getSource().isStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(audioItem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}

							Analytics.trackEvent("Podcast", "Play", "Podcast5754");
						}
					}
					result = true;
					break;
				// Download without autoplay, through the bound service or a DOWNLOAD intent with
				// AUTOPLAY false.
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isRemote() && !audioItem.getSource().isStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(audioItem.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					result = true;
					break;
				// Cancelling needs the bound cache service; there is no intent fallback here.
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					result = true;
					break;
				// Stream and play both call playTrack, which plays through the audio service and
				// resumes from the saved position.
				case 14:
					playTrack(trackIndex);
					result = true;

					Analytics.trackEvent("Podcast", "Play", "Podcast5754");
					break;
				case 15:
					playTrack(trackIndex);
					result = true;

					Analytics.trackEvent("Podcast", "Play", "Podcast5754");
					break;
				// Only the track the service is on can be paused; the service is reset and set to
				// tracking before the pause intent is sent.
				case 16:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.reset();
						audioService.setTracking(true);
						startService(new Intent(AudioService.ACTION_PAUSE, null, this, audioService.getClass()));
					}
					result = true;
					break;
				case 17:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.reset();
						audioService.setTracking(true);
						startService(new Intent(AudioService.ACTION_STOP, null, this, audioService.getClass()));
					}
					result = true;
					break;
				// Rewind on the current track seeks the service to 0 and clears the saved
				// position; for another track only the saved position is cleared, so playTrack
				// later sends SEEK_TO 0.
				case 18:
					if (audioService != null && playlist != null) {
						boolean needsUpdate = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
							audioService.reset();
							audioService.setTracking(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								String trackId = playlist.getItemUri(trackIndex);
								audioCacheService.putInt(trackId, 0);
							}
							needsUpdate = true;
						} else if (audioCacheService != null) {
							String trackId = playlist.getItemUri(trackIndex);
							audioCacheService.putInt(trackId, 0);
							needsUpdate = true;
						}
						// Rows are redrawn so a position shown in the list drops back to the
						// start.
						if (needsUpdate) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					result = true;
					break;
				// Deletes the cached copy, through the bound service or, when unbound, with a
				// DELETE intent.
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								// The AudioCacheService isn't bound at the moment,
						    	// but we can ask it to run and delete the file
						    	// without binding to it by using an intent
					    	    Intent deleteIntent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.DELETE", null, this, AudioCacheService.class);
					    	    deleteIntent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", audioItem.getUri());
					    	    startService(deleteIntent);
							}
						}
					}
					result = true;
					break;
				default:
					result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Opens the episode screen with the playlist index and the whole playlist; CLEAR_TOP
		// brings back a screen already in the back stack instead of stacking a new one.
		int trackIndex = position + headerCount;
		if (trackIndex >= 0) {
			Intent trackDetail = new Intent(this, Podcast5754_Episode.class);
			trackDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			trackDetail.putExtra("TRACK_INDEX", trackIndex);
			trackDetail.putExtra("PLAYLIST", playlist);
			
			startActivity(trackDetail);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		// With the share action enabled, the provider gets a share intent built now, so it
		// reflects the track at menu creation time.
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	        	ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
	        	provider.setShareHistoryFileName("share_history.xml");
	        	provider.setShareIntent(buildShareIntent());
	        }
		} else {
			menu.removeItem(R.id.share);
		}

		AppHelper.inflateCommonMenu(inflater, menu);
		
		// refreshItem stays null when there is no refresh action, so showRefreshProgress can only
		// store a flag.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			// Starts the spinner that was asked for before the menu existed.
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
		boolean result = false;
		switch (item.getItemId()) {
		    case R.id.stop:
			{
				if (audioService != null) {
					startService(new Intent(AudioService.ACTION_STOP, null, this, audioService.getClass()));
				}
				result = true;
			}
			break;
			
		    case R.id.preferences:
			{
				startActivity(new Intent(this, PodcastPreferences.class));
				result = true;
			}
			break;
			
			case R.id.refresh:
				// Saves the list scroll position first, because updateListView restores it from
				// the same preferences when the expanded playlist arrives.
				savePlaybackPosition();
				expandPlaylist();
				result = true;

				Analytics.trackEvent("Podcast", "Refresh", "Podcast5754");
				Analytics.trackEvent("Podcast", "Refresh", null);
				break;
				
			case R.id.share:
				startActivity(buildShareIntent());
				result = true;
				break;
				
			case R.id.shuffle_mode_on:
				break;
				
			case R.id.shuffle_mode_off:
				break;

			// The repeat entries need a playlist; without one the item falls through to the common
			// handlers.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			
			// Repeats the visibility test from onPrepareOptionsMenu, since the state can change
			// while the menu is open; a toast tells the user when there is no current track.
			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					int trackIndex = playlist.getCurrentIndex();
					if (isPlaying && trackIndex != -1) {
						Intent trackDetail = new Intent(this, Podcast5754_Episode.class);
						trackDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						trackDetail.putExtra("TRACK_INDEX", trackIndex);
						trackDetail.putExtra("PLAYLIST", playlist);
						
						startActivity(trackDetail);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}				
				result = true;
				break;
		}
		
		// Items this screen does not handle go to the shared app menu handler and then to the base
		// class.
		return result || AppHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onActivityDestroyed(this);
		
		super.onDestroy();

		// Cancelling with true interrupts the running info task, so its callback cannot reach this
		// destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrack = null;
		audioService = null;

		// Releases the background drawables so the bitmaps are not held by the discarded view.
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Playback starts at the playlist's current index, or 0 without a playlist, after
				// the service is given this playlist; PLAYER_TYPE 2 matches the value used when
				// binding.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reset();
					Intent startIntent = new Intent(AudioService.ACTION_PLAY, null, this, audioService.getClass());
					int lastIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					startIntent.putExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", lastIndex);
					startIntent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 2);
					startService(startIntent);

					Analytics.trackEvent("Podcast", "Play", "Podcast5754");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(AudioService.ACTION_PAUSE, null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(AudioService.ACTION_STOP, null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, previous and next go to the service;
				// otherwise only the local selection moves and the rows are redrawn.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(AudioService.ACTION_PREV, null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}					
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(AudioService.ACTION_NEXT, null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaybackOrder playbackOrder;
				if (getPlaybackOrder() == PlaybackOrder.SEQUENTIAL) {
					playbackOrder = PlaybackOrder.SHUFFLE;
				} else {
					playbackOrder = PlaybackOrder.SEQUENTIAL;
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves the repeat mode one step, OFF to ONE_TRACK to ALL_TRACKS and back
				// to OFF, and shows a toast naming the new mode.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	    		switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));						
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleTracker.onActivityStarted(this);
		
		ActionBar bar = getSupportActionBar();
		AppHelper.setTitle(bar, AppHelper.getSectionTitle(this, currentIndex));
		
		// The playback mode preference is read again on every start, so changes made on the
		// preferences screen apply on return.
		this.playbackMode = PodcastPreferences.getPlaybackMode(this);

        bindAudioService();
        
        // The cacheBinding guard keeps a bind already in flight from being repeated.
        if (!cacheBound && !cacheBinding) {
        	cacheBinding = true;

	    	Intent intent = new Intent("com.mivorio.dev184849.app277480.AudioCache.action.START", null, this, AudioCacheService.class);
        	bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is registered only while its field is null; onStop unregisters it and
        // clears the field, so each start registers it exactly once.
        if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev184849.app277480.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioCacheReceiver = new Podcast5754AudioCacheServiceReceiver(this);
	    	if (audioCacheReceiver != null) {
	    		registerReceiver(audioCacheReceiver, filter);
	    	}
        }
        
        // Receives playback state, now-playing text, position, track change and error broadcasts
        // from the audio service.
        if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev184849.app277480.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev184849.app277480.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev184849.app277480.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev184849.app277480.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev184849.app277480.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Podcast5754AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null) {
	    		registerReceiver(audioServiceReceiver, filter);
	    	}
        }

        // Receives the outcome of the ringtone request that setAsRingtone sends.
        if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev184849.app277480.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev184849.app277480.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast5754SetRingtoneReceiver(this);
	    	if (ringtoneReceiver != null) {
	    		registerReceiver(ringtoneReceiver, filter);
	    	}
        }
        
        // Receives the playlist manager's load, save, expand and error results, including those of
        // requests started by onCreate before this registration.
        if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast5754PlaylistManagerReceiver(this);
	    	if (playlistManagerReceiver != null) {
	    		registerReceiver(playlistManagerReceiver, filter);
	    	}
        }
        
		Analytics.trackActivity(this, "Podcast");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		// Returning to an expandable playlist repeats the last manager step: EXPANDED expands
		// again and SAVED reloads with a one-day max age; other statuses do nothing.
		if (this.playlistExpandable) {
			LifecycleTracker.afterRestart();

			PlaylistStatus status = Podcast5754_PlaylistManager.getStatus(this);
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

		// Applied here, after the adapter exists, and then cleared so it is used only once.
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

		// The list scroll position and playlist state are stored on every pause, so updateListView
		// can return to the same rows.
		savePlaybackPosition();
		
		retainingInstance = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved only when the manager is not already saving or expanding, so two
		// writes to the same file do not overlap.
		if (this.playlistExpandable && !Podcast5754_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Cancelling the running load task here stops it from running into a stopped screen.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
        if (serviceBound) {
        	unbindService(audioConnection);
        	serviceBound = false;
        	serviceBinding = false;
        }

		// The adapter drops its reference to the cache service before that service is unbound.
		PodcastListAdapter listAdapter = (PodcastListAdapter) getListAdapter();
		if (listAdapter != null) {
			listAdapter.setCacheStore(null);
		}
		
        if (cacheBound) {
        	unbindService(cacheConnection);
        	cacheBound = false;
        	cacheBinding = false;
        }
        
        if (audioCacheReceiver != null) {
        	unregisterReceiver(audioCacheReceiver);
        	audioCacheReceiver = null;
        }
        
        if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        
        if (ringtoneReceiver != null) {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null) {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }

        // Cleared so setStatusText looks the view up again after the next start.
        trackTitleView = null;
        progressBar = null;
        
		// Removes the spinner and clears startProgressWhenReady so a stale request is not
		// replayed.
		hideRefreshProgress();

		LifecycleTracker.afterStop();

		Analytics.activityStopped(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		
		listState = state.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Kept in the field too, so onResume applies the same state if no restore call follows.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is read from the live dialog only while it is showing; otherwise the
		// last saved value is written.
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
		Dialog dialog = null;

		switch (id) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
				
			// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll.
			case 2: // Show track info
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
					.setOnCancelListener(new DismissCancelListener(this));
					
				dialog = builder.create();
				break;
				
			// Indeterminate progress dialog; onPrepareDialog starts the actual fetch, and its
			// cancel listener handles the user backing out.
			case 3: // Getting track info
				{
					ProgressDialog pd = new ProgressDialog(this);
					dialog = pd;
					pd.setMessage(getString(R.string.getting_track_info));
					pd.setIndeterminate(true);
					pd.setOnCancelListener(new CancelLoadListener(this));
				}
				
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Dialog 2 is filled only while showingTrackInfo is set and its view exists; the title is
		// always shown, with a fallback text when empty.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text;
				
				text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View title;
				View line;
				// Each optional field shows its heading, divider and text only when it has text;
				// otherwise all three are hidden so no empty section remains.
				title = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (title != null) {
						title.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (title != null) {
						title.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				
				title = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (title != null) {
						title.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (title != null) {
						title.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				
				title = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (title != null) {
						title.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (title != null) {
						title.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				
				title = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (title != null) {
						title.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (title != null) {
						title.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				
				title = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (title != null) {
						title.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the restored scroll is applied after the dialog has laid
							// out its text.
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (title != null) {
						title.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			} // if (showingTrackInfo && trackInfoView != null)
		} else if (id == 3) {
			// Preparing dialog 3 starts the fetch: stream URLs go to StreamInfoTask, bundled
			// assets to MetadataExtractTask, anything else to FileInfoTask.
			AudioItem track = pendingTrack;
			if (track != null) {
				boolean isStream = track.getSource().isStream();
				if (isStream) {
					pendingTrack = track;
					Podcast5754StreamInfoCallback callback = new Podcast5754StreamInfoCallback(this, track);
					StreamInfoTask streamTask = new StreamInfoTask(callback);
					trackInfoTask = streamTask;
					streamTask.execute(track.getUri());
				} else {
					pendingTrack = track;
					TrackInfoCallback callback = new TrackInfoCallback(this, track);
					if (track.isAsset()) {
						MetadataExtractTask metadataTask = new MetadataExtractTask(callback);
						trackInfoTask = metadataTask;
						try {
							String path = track.getUri();
							String assetDir = playlist.getAssetFolder();
							// The playlist's asset folder is put in front of the URI, for example
							// folder "audio" and URI "ep1.mp3" give "audio/ep1.mp3".
							if (assetDir != null && !"".equals(assetDir)) {
								path = assetDir + "/" + path;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							metadataTask.execute(afd);
						} catch (IOException e) {
							// When the asset cannot be opened, the task and pending track are
							// cleared and the error is posted to the UI thread.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrack = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoErrorTask(this, track));
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(callback);
						trackInfoTask = fileTask;
						fileTask.execute(track.getUri());
					}
				}
			} else {
				// With no pending track nothing can be fetched, so an error message is posted and
				// the failure is counted.
				if (uiHandler != null) {
					uiHandler.post(new UnableToGetInfoTask(this));
				}
				Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}
	
	private void savePlaybackPosition() {
		// Despite its name, this stores the list scroll position, first visible row plus its pixel
		// offset; for example row 5 scrolled 30 px up stores 5 and -30.
		int idx = getListView().getFirstVisiblePosition();
		int top;
		View item = getListView().getChildAt(0);
		if (item == null) {
			top = 0;
		} else {
			top = item.getTop();
		}
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", idx);
				editor.putInt("listTop", top);
				// Playback state and current track are stored only when a playlist exists; the
				// scroll values are always stored.
				if (playlist != null) {
					PlaybackState state = playlist.getState();
					editor.putString("playerState", state.name());

					int trackIndex = playlist.getCurrentIndex();
					editor.putInt("currentTrack", trackIndex);
				}
				editor.commit();
			}
		}
	}

	/**
	 * Builds "Title (Album, Artist, Date) URI" inside the listening_to string, leaving out empty
	 * parts; for example title "Ep 1" with album "S1" and nothing else gives "Ep 1 (S1) " plus the
	 * URI.
	 */
	String describeTrack(AudioItem audioItem) {
		String description = "";
		if (audioItem != null) {
			String name = audioItem.getTitle();
			if (name != null && name.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getDate();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					name += " (";
					if (hasAlbum) {
						name += album;
						if (hasArtist) {
							name += ", " + artist;
						}
						if (hasYear) {
							// The date text is parsed and reformatted as an abbreviated date in
							// the device locale.
							name += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						name += artist;
						if (hasYear) {
							name += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						name += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					name += ")";
				}
				if (name.length() > 0) {
					description = name + " ";
				}
				description += audioItem.getUri();
			} else {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					description = audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Maps the three RingtoneManager types to display names for the error toasts; any other type
	 * throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
    	String typeName = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}
	
	/**
	 * Checks in order: external storage mounted, playlist present, index valid, not a stream, and
	 * for ringtones only, a phone radio; each failure shows its own toast.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		boolean okSetRingtone = true;
		// First check external media mounted
    	if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		okSetRingtone = false;
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    	}
    	else if (playlist != null) {
			AudioItem audioItem = null;
			if (playlist.isValidIndex(position)) {
				audioItem = playlist.getItem(position);
			}
			if (audioItem != null) {
				if (audioItem.getSource().isStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
				} else {
					// Then for the ringtone, check if the phone is capable of cell connection
					if (okSetRingtone) {
						if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			    			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			    			boolean cellCapable = true;
			    			// Without a TelephonyManager the device counts as phone-capable and
			    			// the request goes ahead.
			    			if (tm != null){
			    				cellCapable = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;	
			    			}
			    			if (!cellCapable) {
			    	    		okSetRingtone = false;
			    	    		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			    			}
						}
					}

					if (okSetRingtone) {
						// The result comes back as a RINGTONE_SET or ERROR broadcast to the
						// receiver registered in onStart.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev184849.app277480.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev184849.app277480.SetRingtoneService.AUDIO_FOLDER", playlist.getAssetFolder());
						intent.putExtra("com.mivorio.dev184849.app277480.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Update the adapter with a new playlist
	 */
	void updateListView(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				// The first call creates the adapter, whose cache service may still be null; later
				// calls swap in the new playlist and only ever set a non-null cache service.
				setListAdapter(new PodcastListAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast5754));
			} else {
				PodcastListAdapter adapter = (PodcastListAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheStore(audioCacheService);
					}
				}
			}
	
			// Returns the list to the row and offset stored by savePlaybackPosition, or to the top
			// when none is stored.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int idx = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(idx, top);
			}
		}		
	}

	/**
	 * Checks whether the cached file for the given URI exists.
	 */
	boolean isFileDownloaded(String uri) {
		// False when the cache service is unbound or the URI is null or empty; otherwise the cache
		// file at the service's path for that URI must exist on disk.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the track
	 * the service is currently on selected.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without both the service and a new playlist; a service with no playlist
		// simply receives the new one.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.empty();
				// When the service holds a playlist that differs from the current one but has the
				// same identity as the new one, the service's current track is located in the new
				// list.
				if (!servicePlaylist.matchesExactly(playlist)) {
					// A service playing a different playlist is left untouched.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service's own index is kept while it still points at the item being
					// played; otherwise that item is looked up in the new list by item, then by
					// URI, and -1 means not found.
					if (trackIndex == -1 || !AudioItem.isSameAs(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index not found in the new list leaves its current index unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new playlist takes over the service's playback state before the service
				// switches to it and resets.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	/**
	 * Binds to the AudioService unless it is already bound or being bound.
	 */
	final void bindAudioService() {
        // Sets serviceBinding before bindService so a second call made before the connection
        // arrives does nothing.
        if (!serviceBound && !serviceBinding) {
        	serviceBinding = true;
        	
        	Intent intent = new Intent("com.mivorio.dev184849.app277480.audio.action.START", null, this, AudioService.class);
        	intent.putExtra("com.mivorio.dev184849.app277480.extra.PLAYER_TYPE", 2);
        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

	/**
	 * Sends the manager an empty playlist with this screen's id and settings plus the track
	 * resource arrays; the manager fills it, saves it as Podcast5754_playlist.json and broadcasts
	 * PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.action.EXPAND", null, this, Podcast5754_PlaylistManager.class);
		Playlist expandPlaylist = new Podcast5754_PlaylistBuilder(this)
			.setId("Podcast5754/podcast_playlist_277480_184849_5754")
			.setMode(PlaylistMode.MANUAL)
			.setShuffleMode(getPlaybackOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setActivityClassName("com.mivorio.dev184849.app277480.Podcast5754_Episode")
			.build();
		
		if (expandPlaylist != null) {
			intent.putExtra("com.mivorio.dev184849.app277480.PlaylistManager.extra.PLAYLIST", expandPlaylist);
			intent.putExtra("com.mivorio.dev184849.app277480.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast5754_track_files);
			intent.putExtra("com.mivorio.dev184849.app277480.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast5754_track_titles);
			intent.putExtra("com.mivorio.dev184849.app277480.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast5754_track_descriptions);
			intent.putExtra("com.mivorio.dev184849.app277480.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast5754_track_types);
			intent.putExtra("com.mivorio.dev184849.app277480.PlaylistManager.extra.FILENAME", "Podcast5754_playlist.json");
			intent.putExtra("com.mivorio.dev184849.app277480.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
	
			// The spinner stays until hideRefreshProgress is called.
			showRefreshProgress();
		} else {
			// If no playlist shell could be built, the list is redrawn with the playlist it
			// already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}
	
	/**
	 * Asks the manager to read Podcast5754_playlist.json with the given max age in milliseconds;
	 * the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	final void loadPlaylist(long useCacheAge) {
		Intent intent = new Intent("com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.action.LOAD", null, this, Podcast5754_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev184849.app277480.PlaylistManager.extra.FILENAME", "Podcast5754_playlist.json");
		intent.putExtra("com.mivorio.dev184849.app277480.PlaylistManager.extra.MAX_AGE_MILLISECS", useCacheAge);
		
		startService(intent);
	}
	
	/**
	 * Hands the current playlist to the manager, which writes it to the same JSON file that
	 * loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.action.SAVE", null, this, Podcast5754_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev184849.app277480.PlaylistManager.extra.FILENAME", "Podcast5754_playlist.json");
		intent.putExtra("com.mivorio.dev184849.app277480.PlaylistManager.extra.PLAYLIST", playlist);

		startService(intent);
	}
	
	/**
	 * Returns SEQUENTIAL, the shuffle mode used by every playlist this screen builds.
	 */
	final PlaybackOrder getPlaybackOrder() {
		PlaybackOrder order = PlaybackOrder.SEQUENTIAL;

		if (order == null) {
			if (playlist != null) {
				order = playlist.getShuffleMode();
			} else if (audioService != null) {
	    		order = audioService.getShuffleMode();
			} else {
				order = PlaybackOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE in
	 * the shared settings file, so other screens read the same value.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences globalSettings = getSharedPreferences("com.mivorio.dev184849.app277480.SoundBoardActivity", Context.MODE_PRIVATE);
		if (globalSettings != null) {
			SharedPreferences.Editor editor = globalSettings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			if (msg != null && msg.length() > 0) {
				// One toast is reused, so quick repeated taps replace its text instead of queueing
				// several toasts.
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(msg);
					statusToast.show();
				}
			}
		}
	}

	/**
	 * The text is always stored for saving; the view is looked up once and cached until onStop or
	 * playTrack clears it.
	 */
	void setStatusText(String status) {
		statusText = status;
		
		if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private void playTrack(int trackIndex) {
		if (playlist != null) {
			// Selecting the index first makes the playlist handed to the service already point at
			// this track.
			playlist.setCurrentIndex(trackIndex);
		}

		// The row is read from the adapter at the playlist index; nothing is played without a row
		// item or a bound service.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			Intent playIntent;

			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setTracking(true);
			
			playIntent = new Intent(AudioService.ACTION_PLAY, null, Podcast5754.this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev184849.app277480.extra.TRACK_INDEX", trackIndex);
			if (audioCacheService != null) {
				// A saved resume position of 0 or more is sent as SEEK_TO, so a track that was
				// rewound starts at 0.
				int seekTo = audioCacheService.getInt(audioItem.getUri());
				if (seekTo >= 0) {
					playIntent.putExtra("com.mivorio.dev184849.app277480.extra.SEEK_TO", seekTo);
				}
			}
			
			startService(playIntent);
			
			trackTitleView = null;
			
			// When the service is not bound, the same play intent is used to bind to it.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

    private Intent buildShareIntent() {
    	String shareText = "";

    	// Prefers the service's now-playing text plus the current track URI; a "no track" text is
    	// skipped and only the URI is used.
    	if (audioService != null && audioService.isPrepared()) {
    		// Use the service's Now Playing text if available
			String msg = audioService.getNowPlayingText();
			if (msg != null && msg.length() > 0 && !msg.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, msg);
			}

			// Append the URI of the current track if given
			AudioItem track = audioService.getCurrentItem();
			if (track != null) {
				if (shareText.length() > 0) {
					shareText += " "; 
				}
				shareText += track.getUri();
			}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		// If a current track is selected, use that next
            AudioItem track = playlist.getCurrentItem();
            shareText = describeTrack(track);
    	}
    	
		// With neither, the text falls back to a "listening to" line naming this section.
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, AppHelper.getSectionTitle(this, currentIndex));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
    }

    /**
     * Before the menu exists the request is stored in startProgressWhenReady; onCreateOptionsMenu
     * calls this again once refreshItem is set.
     */
    private void showRefreshProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		startProgressWhenReady = false;
    	} else {
    		startProgressWhenReady = true;
    	}
    }
    
    /**
     * Also clears a stored request, so a menu created later does not start the spinner.
     */
    final void hideRefreshProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(null);
    	}
    	startProgressWhenReady = false;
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
		cacheBinding = false;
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
}
