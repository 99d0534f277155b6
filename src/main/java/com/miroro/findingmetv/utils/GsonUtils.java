/*
 * Holds only one public, non-final preference key name.
 */
package com.miroro.findingmetv.utils;

public class GsonUtils {
	
	public static String PREF_REGISTER_USER_DATA = "pref_register_user_data";
	
}
