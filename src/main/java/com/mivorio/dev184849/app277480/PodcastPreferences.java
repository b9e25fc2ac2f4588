/*
 * Shows the settings screen built from the preferences XML. It also exposes the chosen playback
 * mode to the rest of the app through a static lookup in the default shared preferences. A change
 * listener is attached to the analytics preference only when the XML defines that preference.
 */
package com.mivorio.dev184849.app277480;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The settings screen: how episodes play (stream, or download first) and whether analytics are on.
 */
public class PodcastPreferences extends PreferenceActivity {

	static final String KEY_PLAYBACK_MODE = "playback_mode";
	static final String KEY_ANALYTICS = "analytics";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		Preference analytics = findPreference(KEY_ANALYTICS);
		if (analytics != null) {
			analytics.setOnPreferenceChangeListener(new PrefAnalyticsListener());
		}
	}

	/**
	 * The playback mode chosen in the settings; STREAM until one is chosen.
	 */
	static PlaybackMode getPlaybackMode(Context context) {
		// The stored string is the enum constant's name. A value that is not a PlaybackMode name
		// makes valueOf throw IllegalArgumentException.
		String mode = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PLAYBACK_MODE, PlaybackMode.STREAM.name());
		return PlaybackMode.valueOf(mode);
	}
}
