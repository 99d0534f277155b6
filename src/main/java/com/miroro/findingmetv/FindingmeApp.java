/*
 * Sets up the app's shared networking and image loading once, at start: onCreate builds a Volley
 * request queue over MyHurlStack and initialises the universal image loader with its default
 * settings. getRequestQueue hands out that one queue, so it is null until onCreate has run.
 * getCurProcessName looks for this process's pid among the running processes and gives its name,
 * or null when no entry matches.
 */
package com.miroro.findingmetv;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.miroro.findingmetv.utils.MyHurlStack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class FindingmeApp extends Application {

	public static List<AppCompatActivity> sActivityList = new ArrayList<AppCompatActivity>();

	private static RequestQueue sRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		sRequestQueue = Volley.newRequestQueue(this, new MyHurlStack());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static RequestQueue getRequestQueue() {
		return sRequestQueue;
	}

	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}
}
