package com.miroro.findingmetv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;
import java.util.Map;

public class Utils {

	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives false.
		return info != null && info.isConnected();
	}

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	/** Rounds to a whole number, e.g. 10000.4 gives "10000". */
	public static String format1(double value) {
		// DecimalFormat rounds half to even by default, so 2.5 gives "2" and 3.5 gives "4".
		return new DecimalFormat("0").format(value);
	}

	/**
	 * Turns every entry into "key=value" and copies it into sign, so the signed fields are sent
	 * beside the sign.
	 */
	public static String[] map2Array(Map<String, String> params, Map<String, String> sign) {
		// Entries come in params' iteration order, which join keeps. An entry already in sign is
		// overwritten.
		String[] array = new String[params.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sign.put(entry.getKey(), entry.getValue());
			array[i++] = entry.getKey() + "=" + entry.getValue();
		}
		return array;
	}

	/**
	 * {"a=1", "b=2"} gives "a=1&b=2", and an empty array gives "". Values are not URL-encoded.
	 */
	public static String join(String[] array) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	/** A time divider shows when a message comes more than 5 minutes after the one before it. */
	public static boolean isShowTime(long sendTime, long lastSendTime) {
		// is5Diff takes lastSendTime first and sendTime second.
		return TimeUtils.is5Diff(lastSendTime, sendTime);
	}
}
