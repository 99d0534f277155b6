/*
 * Keeps the fields of a LoginInfo as strings in one preferences file and reads them back one key
 * at a time. saveUserLoginInfo writes all eight fields in a single edit and one commit. Each
 * getter falls back to an empty string when its key is absent, except the login status, which has
 * its own default.
 */
package com.miroro.findingmetv.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.miroro.findingmetv.model.LoginInfo;
import com.miroro.findingmetv.utils.GsonUtils;

/**
 * The saved login, kept in the GsonUtils.PREF_REGISTER_USER_DATA file so that clearing that file
 * logs the TV out.
 */
public class UserDB {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(GsonUtils.PREF_REGISTER_USER_DATA, Context.MODE_PRIVATE);
	}

	public static void saveUserLoginInfo(Context context, LoginInfo info) {
		// Passing a null string to putString removes that key, so a null field in the LoginInfo
		// makes its getter return the default afterwards.
		prefs(context).edit().putString("status", info.getStatus()).putString("id", info.getId())
				.putString("password", info.getPassword()).putString("ryToken", info.getRyToken())
				.putString("roomId", info.getRoomId()).putString("roomLogo", info.getRoomLogo())
				.putString("qrCode", info.getQrCode()).putString("sessionId", info.getSessionId()).commit();
	}

	/** "-1" while no login is stored. */
	public static String getLoginState(Context context) {
		return prefs(context).getString("status", "-1");
	}

	public static String getUserId(Context context) {
		return prefs(context).getString("id", "");
	}

	public static String getPassWord(Context context) {
		return prefs(context).getString("password", "");
	}

	public static String getRyToken(Context context) {
		return prefs(context).getString("ryToken", "");
	}

	public static String getRoomId(Context context) {
		return prefs(context).getString("roomId", "");
	}

	public static String getRoomLogo(Context context) {
		return prefs(context).getString("roomLogo", "");
	}

	public static String getQRCode(Context context) {
		return prefs(context).getString("qrCode", "");
	}

	public static String getSessionId(Context context) {
		return prefs(context).getString("sessionId", "");
	}
}
