/*
 * Static helpers around RongIMClient. connect reads the stored token from UserDB and opens the
 * connection only in the app's main process, meaning the package name equals the current process
 * name. It installs the given message listener once the connection succeeds, and failures are only
 * logged. getConnectStatus returns the client's connection status as its int value, and
 * joinChatRoom joins a non-empty room id and logs the outcome.
 */
package com.miroro.findingmetv.ry;

import android.content.Context;
import android.util.Log;

import com.miroro.findingmetv.FindingmeApp;
import com.miroro.findingmetv.db.UserDB;
import com.miroro.findingmetv.utils.Utils;

import io.rong.imlib.RongIMClient;

public class RongIM {

	public static void connect(Context context,
							   RongIMClient.OnReceiveMessageListener receiver) {

		String token = UserDB.getRyToken(context);
		/**
		 * 建立与服务器的连接
		 */
		if (context.getApplicationInfo().packageName.equals(FindingmeApp.getCurProcessName(context.getApplicationContext()))) {
			// In any other process of the app, connect returns without doing anything.
			RongIMClient.connect(token, new RongIMClient.ConnectCallback() {

								@Override
								public void onTokenIncorrect() {
									Log.e("connectRongIM",
											"Connect Token 失效的状态处理，需要重新获取Token");
									Log.e("Tobin",
											"Connect Token 失效的状态处理，需要重新获取Token");
								}

								/**
								 * 连接融云成功
								 * @param userId 当前 token 对应的用户 id
								 */
								@Override
								public void onSuccess(String userId) {
									Log.i("connect", "Connect successfully");
									Log.i("Tobin","Connect successfully");
									// The listener is set only on success, so it gets nothing if
									// the token is rejected or the connection fails. A null
									// receiver leaves the current listener unchanged.
									if (receiver != null) {
										RongIMClient
												.setOnReceiveMessageListener(receiver);
									}
								}

								/**
								 * 连接融云失败
								 * @param errorCode 错误码
								 */
								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {
									Log.e("connectRongIM", "——onError—-"
											+ errorCode);
									Log.e("Tobin", "——onError—-"
											+ errorCode);
								}
							}

			);

		}
	}

	// 获取连接状态
	public static int getConnectStatus() {
		return RongIMClient.getInstance().getCurrentConnectionStatus().getValue();
	}

	public void joinChatRoom(String groupId) {
		// Ids that Utils.isEmpty rejects are ignored silently, and no callback runs.
		if (!Utils.isEmpty(groupId)) {
			RongIMClient.getInstance().joinChatRoom(groupId, 10,
					new RongIMClient.OperationCallback() {

						@Override
						public void onSuccess() {
							Log.d("joinChatroom", "join room success");
							Log.d("Tobin", "join room success");
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							Log.d("joinChatroom", errorCode.getMessage());
							Log.d("Tobin", errorCode.getMessage());
						}
					});
		}
	}
}
