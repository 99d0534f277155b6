/*
 * Robolectric tests of login, the version check, rejoining and leaving, run against the local
 * StubServer, whose request log records each service call as one line. Several tests log in first
 * through TestSupport.login so a saved account exists, then reopen the login screen to see what it
 * does with it. Two tests call the service directly, through ApiUser and through a hand-built
 * signed request, to check answers and signatures apart from any screen.
 */
package com.miroro.findingmetv.ry;

import static com.miroro.findingmetv.TestSupport.idleFor;
import static com.miroro.findingmetv.TestSupport.login;
import static com.miroro.findingmetv.TestSupport.nextStarted;
import static com.miroro.findingmetv.TestSupport.openLogin;
import static com.miroro.findingmetv.TestSupport.typeAndLogin;
import static com.miroro.findingmetv.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.miroro.findingmetv.Constants;
import com.miroro.findingmetv.R;
import com.miroro.findingmetv.TestSupport;
import com.miroro.findingmetv.db.UserDB;
import com.miroro.findingmetv.listener.FindingMeJsonCallBack;
import com.miroro.findingmetv.utils.ApiUser;
import com.miroro.findingmetv.utils.GsonUtils;
import com.miroro.findingmetv.utils.MD5Utils;
import com.miroro.findingmetv.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private StubServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// The server is reset for each test, so the request log starts empty.
		server = TestSupport.server();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void freshInstallOpensTheLoginScreen() {
		TvLoginActivity activity = openLogin();
		assertTrue(activity.findViewById(R.id.et_login_username).isShown());
		assertTrue(activity.findViewById(R.id.et_login_password).isShown());
		assertEquals("登录", ((TextView) activity.findViewById(R.id.btn_login)).getText().toString());
		assertEquals("-1", UserDB.getLoginState(activity));
		// Opening with no saved login must not contact the service.
		assertTrue(server.requestLog().isEmpty());
	}

	@Test
	public void loginSavesTheAccountAndOpensTheGroupScreen() {
		TvLoginActivity activity = openLogin();
		typeAndLogin(activity, "tv01", "123456");
		Intent next = nextStarted(activity);

		assertEquals(TvGroupChatActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// "0" marks a logged-in account, against "-1" for none.
		assertEquals("0", UserDB.getLoginState(context));
		assertEquals("tv01", UserDB.getUserId(context));
		assertEquals("123456", UserDB.getPassWord(context));
		assertEquals("room01", UserDB.getRoomId(context));
		// Token and session id must both be saved non-empty; signed calls later append the session
		// id.
		assertFalse(UserDB.getRyToken(context).isEmpty());
		assertFalse(UserDB.getSessionId(context).isEmpty());
		// Logo and QR code are stored as full URLs under the server's base URL.
		assertTrue(UserDB.getRoomLogo(context).startsWith(server.baseUrl()));
		assertTrue(UserDB.getQRCode(context).startsWith(server.baseUrl()));
		assertTrue(server.groupMembers("room01").contains("tv01"));
	}

	@Test
	public void wrongPasswordShowsTheServiceMessageAndStays() {
		TvLoginActivity activity = openLogin();
		typeAndLogin(activity, "tv01", "wrong");
		waitUntil("the toast", () -> ShadowToast.getLatestToast() != null);

		// The toast shows the message the service returned, and the account stays logged out and
		// out of room01.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals("-1", UserDB.getLoginState(context));
		assertFalse(server.groupMembers("room01").contains("tv01"));
	}

	@Test
	public void aJoinThatFailsInTransitSaysSoAndStays() throws Exception {
		TvLoginActivity activity = openLogin();
		// Swapping the default HTTPS socket factory for one with no trust managers makes every TLS
		// handshake fail, so the join fails in transit; the finally block puts the old factory
		// back so later tests can connect.
		SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
		SSLContext trustsNobody = SSLContext.getInstance("TLS");
		trustsNobody.init(null, new TrustManager[0], null);
		HttpsURLConnection.setDefaultSSLSocketFactory(trustsNobody.getSocketFactory());
		try {
			typeAndLogin(activity, "tv01", "123456");
			waitUntil("the toast", () -> ShadowToast.getLatestToast() != null);
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
		}

		assertEquals("网络好像出问题了，请稍后再试吧~~", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void anEmptyFieldAsksForTheUserInfoAndSendsNothing() {
		TvLoginActivity activity = openLogin();
		// The empty-field check runs before any request and shows its toast at once, so no wait is
		// needed.
		typeAndLogin(activity, "tv01", "");

		assertEquals("请完善用户信息", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requestLog().isEmpty());
	}

	@Test
	public void aSavedLoginRejoinsWhenNoUpdateIsDue() {
		login("tv01", "123456");
		TvLoginActivity activity = openLogin();
		Intent next = nextStarted(activity);

		assertEquals(TvGroupChatActivity.class.getName(), next.getComponent().getClassName());
		// An exact list: the first two lines come from the earlier login, so reopening adds
		// exactly one request, repeating the first.
		assertEquals(Arrays.asList("8042 tv01 ok", "8048 tv01 ok", "8042 tv01 ok"), server.requestLog());
	}

	@Test
	public void aNewerVersionAsksAndLaterJoins() {
		login("tv01", "123456");
		// Advertising a newer version makes the reopened screen ask before joining; the negative
		// button still leads to the group screen.
		server.setLatestVersion("2", "/files/findingme-tv.apk");
		TvLoginActivity activity = openLogin();
		AlertDialog dialog = waitForDialog();

		assertEquals("有更新啦！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(TvGroupChatActivity.class.getName(),
				nextStarted(activity).getComponent().getClassName());
	}

	@Test
	public void updateNowDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
		login("tv01", "123456");
		server.setLatestVersion("2", "/files/findingme-tv.apk");
		TvLoginActivity activity = openLogin();
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button downloads the APK and starts a view intent for it with the
		// package-archive MIME type.
		Intent install = nextStarted(activity);

		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] served;
		try (InputStream in = new URL(server.baseUrl() + "/files/findingme-tv.apk").openStream()) {
			served = in.readAllBytes();
		}
		// The saved file must match the served bytes exactly.
		assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aRefusedUpdateCheckStillJoins() {
		login("tv01", "123456");
		// A stale session id makes the signed request fail its sign check, as the second log line
		// shows, yet login still goes on to the group screen.
		context.getSharedPreferences(GsonUtils.PREF_REGISTER_USER_DATA, Context.MODE_PRIVATE).edit()
				.putString("sessionId", "stale").commit();
		TvLoginActivity activity = openLogin();

		assertEquals(TvGroupChatActivity.class.getName(),
				nextStarted(activity).getComponent().getClassName());
		assertEquals("8048 tv01 refused: sign", server.requestLog().get(1));
	}

	@Test
	public void theBackKeyLeavesTheGroupAndCloses() {
		Intent group = login("tv01", "123456");
		ActivityController<TvGroupChatActivity> controller = Robolectric.buildActivity(TvGroupChatActivity.class, group).setup();
		TvGroupChatActivity activity = controller.get();
		idleFor(100);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertTrue(activity.isFinishing());
		// Leaving happens over the network, hence the wait for room01's member list to drop tv01.
		waitUntil("leaving the group", () -> !server.groupMembers("room01").contains("tv01"));
		assertTrue(server.requestLog().contains("8046 tv01 ok"));
	}

	@Test
	public void doLoginIsSignedAndAnswered() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("userId", "tv01");
		params.put("password", "123456");
		// A one-element array gives the anonymous callback somewhere to store the answer, since it
		// can only capture effectively final locals.
		final JSONObject[] answer = new JSONObject[1];
		ApiUser.doLogin("test", params, new FindingMeJsonCallBack() {
			@Override
			public void onSuccess(JSONObject response) {
				answer[0] = response;
			}

			@Override
			public void onError(VolleyError error) {
				// Any error fails the test at once.
				throw new AssertionError(error);
			}
		});
		waitUntil("the doLogin answer", () -> answer[0] != null);

		// retCode "0" is success, and the body echoes the user id.
		assertEquals("0", answer[0].getJSONObject("result").getString("retCode"));
		assertEquals("tv01", answer[0].getJSONObject("body").getString("userId"));
	}

	@Test
	public void theSignCoversEveryParamAndTheSession() throws Exception {
		login("tv01", "123456");
		Map<String, String> params = new HashMap<>();
		params.put("userId", "tv01");
		params.put("apiId", "8048");
		Map<String, String> body = new HashMap<>();
		// The sign is the MD5 of the sorted strings from Utils.map2Array joined together, then the
		// session id, then Constants.KEY; body, which call() posts, carries the params alongside
		// the sign.
		String[] signed = Utils.map2Array(params, body);
		Arrays.sort(signed);
		body.put("sign", MD5Utils.encode(Utils.join(signed) + UserDB.getSessionId(context) + Constants.KEY));

		assertEquals("0", call(body));
		// Changing userId after signing leaves the sign stale, so the service answers retCode "2"
		// and logs the refusal.
		body.put("userId", "tv02");
		assertEquals("2", call(body));
		assertEquals(Arrays.asList("8042 tv01 ok", "8048 tv01 ok", "8048 tv02 refused: sign"), server.requestLog());
	}

	/** Posts the body to the service as ApiUser does and hands back the retCode. */
	private String call(Map<String, String> body) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST carrying the JSON body; only
		// result.retCode is read from the answer.
		HttpURLConnection connection = (HttpURLConnection) new URL(Constants.getHttpDns("/services/api/calling")).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("result").getString("retCode");
		}
	}

	private static AlertDialog waitForDialog() {
		// Waits for the latest alert dialog, then checks that it is showing and not just created.
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
