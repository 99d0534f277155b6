/*
 * Compares the installed package's version code with two integers kept in shared preferences. One
 * stored value is the last recorded version, used to detect an upgrade. The other is the version
 * for which update prompts were turned off.
 */
package com.miroro.findingmetv.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionUtils {
	
	private static final String PREF_VERSION_CODE = "pref_version_code";
	
	private static final String PREF_NOTIP_CODE = "pref_notip_code";
	
	public static int getVersionCode(Context pContext){
		// Stays -1 if the package lookup fails.
		int _versionCode = -1;
		try {
			PackageInfo _info = pContext.getPackageManager().getPackageInfo(
					pContext.getPackageName(), 0);
			
			_versionCode = _info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return _versionCode;
	}
	
	public static boolean isTipUpdateApp(Context pContext){
		// A missing preference defaults to 0, so this is true until setNotipUpdateApp has stored
		// the current code. For example, stored 7 and current 7 gives false; current 8 gives true
		// again.
		return getVersionCode(pContext) != SharedPrefsUtils.getPrefInt(pContext, PREF_NOTIP_CODE, 0);
	}
	
	public static boolean versionCheck(Context pContext){
		// The stored 0 means nothing has been recorded yet. So a first run gives false, and stored
		// 5 with current 6 gives true.
		return SharedPrefsUtils.getPrefInt(pContext, PREF_VERSION_CODE, 0) != 0
				&& getVersionCode(pContext) > SharedPrefsUtils.getPrefInt(pContext, PREF_VERSION_CODE, 0);
	}
	
	public static void setVersionCode(Context pContext){
		SharedPrefsUtils.setPrefInt(pContext, PREF_VERSION_CODE, getVersionCode(pContext));
	}
	
	public static void setNotipUpdateApp(Context pContext){
		SharedPrefsUtils.setPrefInt(pContext, PREF_NOTIP_CODE, getVersionCode(pContext));
	}
	
}
