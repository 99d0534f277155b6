/*
 * updateApp copies the bytes at the URL into a fixed file in the activity's cache folder on a new
 * thread. It then posts back to the main looper, either to start the installer on that file or to
 * show a toast when the download throws an IOException. Each run overwrites the file from the run
 * before.
 */
package com.miroro.findingmetv.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the new APK and hands it to the package installer.
 */
public class UpdateManager {

	private final Activity mActivity;
	private final String mUrl;
	/**
	 * Bound to the main looper, so install and the failure toast run on the UI thread whatever
	 * thread built the manager.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Activity activity, String url) {
		this.mActivity = activity;
		this.mUrl = url;
	}

	public void updateApp() {
		final File apk = new File(mActivity.getCacheDir(), "findingme-tv.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(apk);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							install(apk);
						}
					});
				} catch (IOException e) {
					Log.e("UpdateManager", "download failed: " + mUrl, e);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							T.show(mActivity, "下载失败");
						}
					});
				}
			}
		}).start();
	}

	private void download(File apk) throws IOException {
		InputStream in = new URL(mUrl).openStream();
		OutputStream out = new FileOutputStream(apk);
		// Reads in 8 KB chunks until read returns -1; the finally block closes both streams even
		// when a read or write fails.
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// The installer is started in a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}
}
