/*
 * Login screen. initData sets the layout and stores the screen size in AppDB. initView binds the
 * fields and, when a stored login state exists, asks the server whether an app update is needed
 * before logging in automatically with the saved credentials. A request error, a non-zero code, a
 * missing body, or an empty or matching version all lead to joinRoom; a differing version shows a
 * dialog that offers the update or a later join. Manual login checks both fields and then calls
 * joinRoom, which saves the returned LoginInfo and switches to TvGroupChatActivity.
 */
package com.miroro.findingmetv.ry;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.miroro.findingmetv.Constants;
import com.miroro.findingmetv.R;
import com.miroro.findingmetv.db.AppDB;
import com.miroro.findingmetv.db.UserDB;
import com.miroro.findingmetv.listener.FindingMeJsonCallBack;
import com.miroro.findingmetv.model.LoginInfo;
import com.miroro.findingmetv.model.LoginInfoResponse;
import com.miroro.findingmetv.model.Result;
import com.miroro.findingmetv.model.UpdateInfo;
import com.miroro.findingmetv.model.UpdateResponse;
import com.miroro.findingmetv.utils.ApiUser;
import com.miroro.findingmetv.utils.MyDialog;
import com.miroro.findingmetv.utils.StringUtils;
import com.miroro.findingmetv.utils.T;
import com.miroro.findingmetv.utils.UpdateManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TvLoginActivity extends BaseActivity {


	private Button mBtnLoginOk;
	private EditText mEtLoginUserName;
	private EditText mEtLoginPassWord;
	private String TAG=TvLoginActivity.class.getSimpleName();
	private Context mContext;
	@Override
	protected  void initData(){
		// Kept so that the anonymous callbacks below can use this activity as their Context.
		mContext=this;
		setContentView(R.layout.activity_tv_login);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int mWidth = displayMetrics.widthPixels;
		int mHeight = displayMetrics.heightPixels;
		// Sizes are in pixels as the default display reports them, for example 1920 by 1080 on a
		// full HD screen.
		AppDB.setScreenWidth(this, mWidth);
		AppDB.setScreenHeight(this, mHeight);
	}

	@Override
	protected  void initView(){
		mEtLoginPassWord=(EditText)findViewById(R.id.et_login_password);
		mEtLoginUserName=(EditText)findViewById(R.id.et_login_username);
		mBtnLoginOk=(Button)findViewById(R.id.btn_login);
		// Only a stored login state other than "-1" starts the update check and automatic login;
		// otherwise the user logs in with the button.
		if (!UserDB.getLoginState(this).equals("-1")){
			Map<String,String> params=new HashMap<String,String>();
			params.put("userId",UserDB.getUserId(this));
			params.put("apiId","8048");
			ApiUser.isNeedUpdate(TAG, this, params, new FindingMeJsonCallBack() {
				@Override
				public void onSuccess(JSONObject response) {
					if (!StringUtils.isEmpty(response.toString())) {
						UpdateResponse updateResponse= JSON.parseObject(response.toString(),UpdateResponse.class);
						Result result=updateResponse.getResult();
						String retCode=result.getRetCode();
						if ("0".equals(retCode)){
							final UpdateInfo updateInfo=updateResponse.getBody();
							if(updateInfo!=null){
								// No update is needed when the server sends no code or exactly
								// Constants.INNER_VERSION. This is a string equality check, so any
								// other code, older or newer, shows the dialog.
								if (StringUtils.isEmpty(updateInfo.getCode() ) || updateInfo.getCode().equals(Constants.INNER_VERSION)){
									//不需要更新
									joinRoom(UserDB.getUserId(mContext), UserDB.getPassWord(mContext));
								}else {
									//需要更新
									new MyDialog.Builder(mContext).setTitle("提示").setMessage("有更新啦！").setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int whichButton) {
											// Choosing to update hands off to UpdateManager with
											// the server's URL and does not log in.
											UpdateManager manager = new UpdateManager(TvLoginActivity.this, updateInfo.getUrl());
											manager.updateApp();
										}
									}).setNegativeButton(
											"暂不升级", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
																	int whichButton) {
													joinRoom(UserDB.getUserId(mContext), UserDB.getPassWord(mContext));
												}

											}).create().show();
								}
							}else {
								joinRoom(UserDB.getUserId(mContext), UserDB.getPassWord(mContext));
							}
						}else {
							// A non-zero return code from the update check is handled as if no
							// update were needed.
							joinRoom(UserDB.getUserId(mContext),UserDB.getPassWord(mContext));
						}
					}
				}
				@Override
				public void onError(VolleyError error) {
					// A failed update request still logs in with the saved credentials.
					joinRoom(UserDB.getUserId(mContext), UserDB.getPassWord(mContext));
				}
			});
		}
	}

	@Override
	protected void bindData() {

	}

	@Override
	protected  void setListener(){
		mBtnLoginOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isCheckOk()){
					joinRoom(mEtLoginUserName.getText().toString().trim(),mEtLoginPassWord.getText().toString().trim());
				}else {
					T.show(mContext,"请完善用户信息");
				}
			}
		});
	}
	/**
	 * Sends the credentials in the join request. On retCode "0" the response body is filled in
	 * with this id, password and status "0" before UserDB stores it. The screen is then finished
	 * so that back does not return to login. Other codes show the server's message.
	 */
	private void joinRoom(final String userId,final String password){
		Map<String,String> params=new HashMap<String,String>();
		params.put("userId",userId);
		params.put("apiId","8042");
		params.put("password",password);
		ApiUser.tvJoinGroup(TAG, params, new FindingMeJsonCallBack() {
			@Override
			public void onSuccess(JSONObject response) {
				Log.e("Tobin", ">>>"+response.toString());

				// Dismisses any dialog opened through BaseActivity.showProgress, and does nothing
				// when none is open.
				stopProgress();
				if (!StringUtils.isEmpty(response.toString())) {
					LoginInfoResponse lfResponse = JSON.parseObject(response.toString(),LoginInfoResponse.class);
					Result result=lfResponse.getResult();
					String retCode=result.getRetCode();
					if ("0".equals(retCode)){
						LoginInfo loginInfo=lfResponse.getBody();
						loginInfo.setId(userId);
						loginInfo.setPassword(password);
						loginInfo.setStatus("0");
						UserDB.saveUserLoginInfo(mContext,loginInfo);

						startActivity(new Intent(TvLoginActivity.this,TvGroupChatActivity.class));
						finish();
					}else {
						T.show(mContext,result.getRetMsg());
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				Log.e("Tobin","我在测试："+error.getMessage());
				stopProgress();
				T.show(mContext,"网络好像出问题了，请稍后再试吧~~");
			}
		});
	}

	private boolean isCheckOk() {
		String _tempPassWord = mEtLoginPassWord.getText().toString().trim();
		String _tempUserName = mEtLoginUserName.getText().toString().trim();

		// Both fields must be non-blank after trimming, so "  " counts as empty. The button sends
		// these same trimmed values.
		return !_tempPassWord.equals("") && !_tempUserName.equals("");
	}
}
