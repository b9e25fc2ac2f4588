/*
 * Reacts to the PlaylistManager's broadcasts for the Podcast5754 screen. A loaded or expanded
 * playlist replaces the screen's playlist, is synced to the service and is shown in the list. A
 * playlist that could not be loaded triggers expansion instead. The loaded and expanded paths are
 * handled alike, except that only the loaded one saves the playlist, and only the expanded path or
 * an ERROR_EXPANDING error hides the refresh spinner. Both paths reset repeat to OFF and take the
 * shuffle order from the screen.
 */
package com.mivorio.dev184849.app277480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast5754PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * The screen whose playlist, audioService, list view and menu the handlers read and replace.
	 */
	final Podcast5754 activity;
	
	public Podcast5754PlaylistManagerReceiver(Podcast5754 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced. It is true when the service is bound and
			// either has no playlist or holds the same one as the screen, which means the service
			// should follow the new playlist.
			boolean oldIsPlaying = activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playbackOrder = activity.getPlaybackOrder();

			// Without a PLAYLIST extra nothing changes, not even the menu.
			Playlist localPlaylist = intent.getParcelableExtra("com.mivorio.dev184849.app277480.PlaylistManager.extra.PLAYLIST");
			if (localPlaylist != null) {
				activity.playlist = localPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playbackOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				
				// Only the loaded path saves; the expanded path below does not.
				activity.savePlaylist();
				
				// The service gets the new playlist and is reset only if it was on this screen's
				// playlist. A service playing a different playlist keeps it.
				if (oldIsPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist loads, the screen asks for the playlist to be expanded
			// instead.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean oldIsPlaying = activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playbackOrder = activity.getPlaybackOrder();

			Playlist localPlaylist = intent.getParcelableExtra("com.mivorio.dev184849.app277480.PlaylistManager.extra.PLAYLIST");
			if (localPlaylist != null) {
				activity.playlist = localPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(playbackOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				
				if (oldIsPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.reset();
				}
				activity.invalidateOptionsMenu();
			}
			// The spinner is hidden whether or not the broadcast carried a playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing more to do
		} else if ("com.mivorio.dev184849.app277480.Podcast5754.PlaylistManager.broadcast.ERROR".equals(action)) {
			// If expanding the playlist failed, stop spinning the refresh progress bar
			String statusName = intent.getStringExtra("com.mivorio.dev184849.app277480.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant. Every status other than ERROR_EXPANDING is ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
								
					default:
						break;
				}
			}
		}
	}
}
