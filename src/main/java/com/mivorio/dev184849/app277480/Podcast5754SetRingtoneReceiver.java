/*
 * Matches the two results that SetRingtoneService broadcasts, RINGTONE_SET and ERROR, by action
 * for the Podcast5754 screen it was built with.
 */
package com.mivorio.dev184849.app277480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast5754SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast5754 activity;
	
	public Podcast5754SetRingtoneReceiver(Podcast5754 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Comparing on the constant keeps a null action from throwing.
		String action = intent.getAction();
		if ("com.mivorio.dev184849.app277480.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev184849.app277480.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
