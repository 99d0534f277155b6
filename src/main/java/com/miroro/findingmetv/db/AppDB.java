/*
 * Stores the screen width and height as ints in the private pref_app_data preferences file; each
 * setter commits at once, and each getter gives 0 until its value has been set.
 */
package com.miroro.findingmetv.db;

import android.content.Context;
import android.content.SharedPreferences;

public class AppDB {

	private static final String PREF_APP = "pref_app_data";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_APP, Context.MODE_PRIVATE);
	}

	public static void setScreenWidth(Context context, int width) {
		// commit writes to storage before it returns, so it blocks the calling thread until the
		// write is done.
		prefs(context).edit().putInt("screen_width", width).commit();
	}

	public static void setScreenHeight(Context context, int height) {
		prefs(context).edit().putInt("screen_height", height).commit();
	}

	public static int getScreenWidth(Context context) {
		return prefs(context).getInt("screen_width", 0);
	}

	public static int getScreenHeight(Context context) {
		return prefs(context).getInt("screen_height", 0);
	}
}
