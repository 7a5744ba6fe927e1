/*
 * Hosts the preference screen inflated from the settings XML; PreferenceActivity writes each
 * changed value straight into the app's default shared preferences.
 */
package com.renrorex.christianSongs;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sets the preferences that MainActivity's pages read: night (boolean) and font_size (a number of
 * sp, as a string).
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
