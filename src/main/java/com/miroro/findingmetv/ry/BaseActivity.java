/*
 * Base class for the app's activities. onCreate registers each instance in the shared
 * FindingmeApp.sActivityList, shows a toast when Utils.isConnect reports no network, and then
 * calls the four abstract hooks in a fixed order: initData, initView, bindData, setListener.
 * onDestroy removes the instance from that list, stops the image loader and dismisses any progress
 * dialog. exitApp finishes every listed activity and ends the process. The class holds at most one
 * progress dialog at a time and passes pause and resume to the Umeng analytics agent.
 */
package com.miroro.findingmetv.ry;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.miroro.findingmetv.FindingmeApp;
import com.miroro.findingmetv.R;
import com.miroro.findingmetv.utils.T;
import com.miroro.findingmetv.utils.Utils;
import com.miroro.findingmetv.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {


	/**
	 * Holds the current loading dialog, or null. showProgress replaces it and stopProgress cancels
	 * and clears it.
	 */
	public CustomProgressDialog progressDialog = null;

	protected abstract void initData();

	protected abstract void initView();

	protected abstract void bindData();

	protected abstract void setListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is registered before the hooks run, so finishAll and logoutApp can reach it
		// even while it is still initialising.
		FindingmeApp.sActivityList.add(this);
		if (!Utils.isConnect(this)) {
			T.show(this,"网络好像出问题了，请稍后再试吧~~");
		}

		// Subclasses depend on this order. TvLoginActivity, for example, sets its layout in
		// initData, so the findViewById calls in its initView need that step to run first.
		initData();
		initView();
		bindData();
		setListener();
	}


	private void finishAll() {
        for (AppCompatActivity _activity : FindingmeApp.sActivityList) {
            _activity.finish();
        }
        // The list is cleared after the loop because finish only schedules destruction; each
        // activity's onDestroy removal runs later.
        FindingmeApp.sActivityList.clear();
    }

	protected void logoutApp() {
		for (AppCompatActivity activity : FindingmeApp.sActivityList) {
			activity.finish();
		}
	}

	protected void setSystemBarColor(boolean on, int color) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams =win.getAttributes();
			if (on) {
				winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			} else {
				winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			}
			win.setAttributes(winParams);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// enable status bar tint
		tintManager.setStatusBarTintResource(color);
		tintManager.setStatusBarTintEnabled(true);
	}

	public   void  exitApp(){
		ImageLoader.getInstance().stop();
		finishAll();
        System.exit(0);

	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		FindingmeApp.sActivityList.remove(this);
		ImageLoader.getInstance().stop();
		stopProgress();
		super.onDestroy();
	}

	public void showProgress() {
		if (!isFinishing()) {
			showProgress(R.string.loading);
			
		}
	}

	public void showProgress(int resID) {
		// The previous dialog is cancelled first, so repeated calls leave only one dialog
		// referenced.
		if(progressDialog!=null)
			progressDialog.cancel();
		progressDialog = new CustomProgressDialog(this, getResources().getString(resID));
		progressDialog.show();
	}

	public void stopProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!Utils.isConnect(this)) {
			T.show(this,"网络好像出问题了，请稍后再试吧~~");
		}
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onStop() {
		super.onStop();
	}
}
