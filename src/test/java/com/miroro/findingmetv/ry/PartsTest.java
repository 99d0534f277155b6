package com.miroro.findingmetv.ry;

import static com.miroro.findingmetv.TestSupport.idleFor;
import static com.miroro.findingmetv.TestSupport.login;
import static com.miroro.findingmetv.TestSupport.openLogin;
import static com.miroro.findingmetv.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.miroro.findingmetv.R;
import com.miroro.findingmetv.TestSupport;
import com.miroro.findingmetv.utils.AppVersionUtils;
import com.miroro.findingmetv.utils.UniversalImageLoaderUtil;
import com.miroro.findingmetv.widget.GameNullView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The public parts that no screen calls yet. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	private StubServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void versionRulesFollowTheInstalledCode() {
		assertEquals(1, AppVersionUtils.getVersionCode(context));
		assertFalse(AppVersionUtils.versionCheck(context));
		assertTrue(AppVersionUtils.isTipUpdateApp(context));

		AppVersionUtils.setVersionCode(context);
		AppVersionUtils.setNotipUpdateApp(context);
		assertFalse(AppVersionUtils.versionCheck(context));
		assertFalse(AppVersionUtils.isTipUpdateApp(context));

		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
		assertTrue(AppVersionUtils.versionCheck(context));
		assertTrue(AppVersionUtils.isTipUpdateApp(context));
	}

	@Test
	public void theIdleGamePlaysAndPausesNowAndThen() {
		TvLoginActivity activity = openLogin();
		GameNullView view = new GameNullView(activity);
		activity.addContentView(view, new ViewGroup.LayoutParams(400, 300));
		AnimationDrawable pic = (AnimationDrawable) ((ImageView) view.findViewById(R.id.iv_null_pic)).getDrawable();

		assertTrue(pic.isRunning());
		assertNotNull(view.findViewById(R.id.iv_star_a).getAnimation());
		assertNotNull(view.findViewById(R.id.iv_star_b).getAnimation());
		assertNotNull(view.findViewById(R.id.iv_light).getAnimation());
		waitUntil("a pause", () -> !pic.isRunning());
		idleFor(600);
		assertTrue(pic.isRunning());

		// Once the view is taken away, its picture is not started again.
		((ViewGroup) view.getParent()).removeView(view);
		for (int i = 0; i < 76; i++) {
			idleFor(100);
			assertFalse(pic.isRunning());
		}
	}

	@Test
	public void joiningAChatRoomIsRecordedAndAnEmptyIdDoesNothing() {
		Robolectric.buildActivity(TvGroupChatActivity.class, login("tv01", "123456")).setup();
		waitUntil("the IM connection", () -> RongIM.getConnectStatus() == ConnectionStatus.CONNECTED.getValue());
		new RongIM().joinChatRoom("");
		new RongIM().joinChatRoom("room02");

		waitUntil("the chat room", () -> server.chatRoomMembers("room02").contains("tv01"));
		assertTrue(server.chatRoomMembers("").isEmpty());
	}

	@Test
	public void logoutFinishesEveryOpenScreen() {
		TvLoginActivity login = openLogin();
		TvGroupChatActivity group = Robolectric.buildActivity(TvGroupChatActivity.class, login("tv01", "123456")).setup().get();
		group.logoutApp();

		assertTrue(login.isFinishing());
		assertTrue(group.isFinishing());
	}

	@Test
	public void theStatusBarTurnsTranslucentWithATint() {
		TvLoginActivity activity = openLogin();
		activity.setSystemBarColor(true, android.R.color.holo_orange_dark);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		Drawable tint = decor.getChildAt(decor.getChildCount() - 1).getBackground();
		assertEquals(activity.getColor(android.R.color.holo_orange_dark), ((ColorDrawable) tint).getColor());

		activity.setSystemBarColor(false, android.R.color.holo_orange_dark);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	@Test
	public void theImageLoaderShowsPicturesFromTheServer() {
		TvLoginActivity activity = openLogin();
		UniversalImageLoaderUtil util = UniversalImageLoaderUtil.create(activity);
		ImageView[] views = new ImageView[6];
		for (int i = 0; i < views.length; i++) {
			views[i] = new ImageView(activity);
			activity.addContentView(views[i], new ViewGroup.LayoutParams(64, 64));
		}
		String url = server.baseUrl() + "/files/avatar";
		util.displayForImage(views[0], url + "1.png", 0, 0, 0, true, 28);
		util.displayRoundImg(views[1], url + "2.png");
		util.displayRoundImg1(views[2], url + "3.png");
		util.displaySquareImg(views[3], url + "4.png");
		util.displayProgress(views[4], url + "1.png", 0, 0, 0, false, 0);
		util.displayProgress(views[5], url + "2.png");

		// The avatars are 48 px squares; the placeholders are of other sizes.
		for (ImageView view : views) {
			waitUntil("a picture", () -> view.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable
					|| view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 48);
		}

		// The calls without placeholders show none, whatever the call before them set.
		util.displayRoundImg1(views[2], null);
		assertNull(views[2].getDrawable());
		util.displaySquareImg(views[3], url + "4.png");
		util.displayProgress(views[5], null);
		assertNull(views[5].getDrawable());
	}
}
