/*
 * Reads and writes one boolean flag in the app's private "options" preferences. getMusic returns
 * true when nothing was saved, and AudioManager checks it before each sound it plays.
 */
package com.valtato.wdhaimianpuzzle.audio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The music option, kept in the preferences: on by default.
 */
public class Options {

	private static final String PREFERENCES = "options";
	private static final String MUSIC = "music";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static boolean getMusic(Context context) {
		return getPreferences(context).getBoolean(MUSIC, true);
	}

	public static void putMusic(Context context, boolean music) {
		// commit writes the change before returning.
		getPreferences(context).edit().putBoolean(MUSIC, music).commit();
	}
}
