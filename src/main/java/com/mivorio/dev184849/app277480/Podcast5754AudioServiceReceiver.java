/*
 * Updates the Podcast5754 list screen from playback service broadcasts, but only while
 * activity.isPlayingThisPlaylist() is true. At any other time every broadcast is ignored. State
 * changes refresh the list, position changes move the progress bar and time label, and errors show
 * their message as status text.
 */
package com.mivorio.dev184849.app277480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast5754AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The list activity whose adapter, progress bar and time label are updated.
	 */
	final Podcast5754 activity;
	
	public Podcast5754AudioServiceReceiver(Podcast5754 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This check comes before the action is read, so every action, ERROR included, is dropped
		// while another playlist plays.
		boolean playingThisPlaylist = activity.isPlayingThisPlaylist();
		if (!playingThisPlaylist) {
			// This playlist wasn't playing anyway, so further action is not needed
			return;
		}
		
		if ("com.mivorio.dev184849.app277480.broadcast.STATE_CHANGED".equals(action)) {
			
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev184849.app277480.broadcast.POSITION_CHANGED".equals(action)) {
			// Nothing is updated when there is no progress bar. The time label is looked up once,
			// kept in timeCurrentView, and set from the same position.
			if (activity.progressBar != null) {
				int progress = intent.getIntExtra("com.mivorio.dev184849.app277480.extra.SEEK_POSITION", 0);
				activity.progressBar.setProgress(progress);
				if (activity.timeCurrentView == null) {
					activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
				}
				if (activity.timeCurrentView != null) {
					activity.timeCurrentView.setText(TimeFormatter.formatMillis(progress));
				}
			}
		}
		else if ("com.mivorio.dev184849.app277480.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to do
		}
		else if ("com.mivorio.dev184849.app277480.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to do
		}
		else if ("com.mivorio.dev184849.app277480.broadcast.ERROR".equals(action)) {
			// Show the error message as status text
			String msg = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.ERROR_MESSAGE");
			if (msg != null) {
				// An empty message is still set as the status text. Only a null one is skipped.
				activity.setStatusText(msg);
			}
		}
	}
}
