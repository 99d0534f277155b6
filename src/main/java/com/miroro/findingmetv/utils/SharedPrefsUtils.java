/*
 * Reads and writes long and int values in the app's default preferences, each write committed at
 * once; clearPreference instead empties whatever preferences object it is given.
 */
package com.miroro.findingmetv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefsUtils {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static long getPrefLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void setPrefLong(Context context, String key, long value) {
		// A key stored as a long and then read with getPrefInt, or the other way round, throws
		// ClassCastException, so each key must keep one type.
		prefs(context).edit().putLong(key, value).commit();
	}

	public static int getPrefInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void clearPreference(Context context, SharedPreferences preferences) {
		preferences.edit().clear().commit();
	}
}
