/*
 * Saves the selected hymn number under the "curr_hymn" key in the app's default shared
 * preferences, using the Context it was given.
 */
package com.renrorex.christianSongs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Methods {
	
	private Context context;

	public Methods (Context context) {
		this.context = context;
	}
	
	public void setDefaults(int hymn) {
		
		SharedPreferences p_settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor editor = p_settings.edit();
		editor.putInt("curr_hymn", hymn);
		// commit writes the value before it returns, so it is stored before SearchActivity starts
		// MainActivity.
		editor.commit();
	}

}
