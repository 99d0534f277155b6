/*
 * Robolectric tests of the group chat screen, run against the local StubServer. Each test reaches
 * the screen by logging in through the login screen and launching TvGroupChatActivity with the
 * intent that login starts, then waits for the IM connection. Messages are then posted into room01
 * as given users, and idleFor moves the main looper's clock on to check which views appear, in
 * what order and for how long. The activity is destroyed after each test.
 */
package com.miroro.findingmetv.ry;

import static com.miroro.findingmetv.TestSupport.idleFor;
import static com.miroro.findingmetv.TestSupport.login;
import static com.miroro.findingmetv.TestSupport.nextStarted;
import static com.miroro.findingmetv.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miroro.findingmetv.R;
import com.miroro.findingmetv.TestSupport;
import com.miroro.findingmetv.db.UserDB;
import com.miroro.findingmetv.utils.SharedPrefsUtils;
import com.miroro.findingmetv.utils.ShowSysLineAnim;
import com.miroro.findingmetv.widget.BarrageView;
import com.miroro.findingmetv.widget.CustomProgressDialog;
import com.miroro.findingmetv.widget.GameNormalView;
import com.miroro.findingmetv.widget.GameQuestionView;
import com.miroro.findingmetv.widget.GiftShowView;
import com.miroro.findingmetv.widget.PaView;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	/**
	 * Game-result data: the winner field names u1001, so the card's winner line uses that user's
	 * nick, while the _Grab fields describe the second user.
	 */
	private static final String GAME = "{awardId:'a1',userId_Grab:'u1002',nick_Grab:'阿杰',avatarUrl_Grab:'/files/avatar2.png',"
			+ "successAmount:'10',wonner:'u1001',cityName:'北京',constellation_Grab:'白羊座',sex_Grab:'1',age_Grab:'25',"
			+ "showKey:'2',showKey_Grab:'3'}";
	/**
	 * Red packet data shared by two notification names; its grabber fields, question and answer
	 * feed both a chat row and the question card.
	 */
	private static final String RED_PACKET = "{userId:'u1001',nick:'小雨',avatarUrl:'/files/avatar1.png',"
			+ "userId_Grab:'u1002',nick_Grab:'阿杰',avatarUrl_Grab:'/files/avatar2.png',url:'/files/photo.png',success:1,"
			+ "question:'最喜欢的歌？',answer:'晴天',content:'抢到啦',amount:'5',successAmount:'5'}";

	private StubServer server;
	private ActivityController<TvGroupChatActivity> controller;
	private TvGroupChatActivity activity;

	@Before
	public void setUp() throws Exception {
		// Gives each test a reset server and a fresh Glide, so history and group members do not
		// carry over from one test to the next.
		server = TestSupport.server();
	}

	@After
	public void tearDown() {
		// Every test here calls open() first, which sets controller.
		controller.destroy();
	}

	private void open() {
		// login() drives the login screen and returns the intent it started, so this screen opens
		// with the intent the app itself would send.
		controller = Robolectric.buildActivity(TvGroupChatActivity.class, login("tv01", "123456")).setup();
		activity = controller.get();
		// Tests post live messages only after this returns; messages posted before open() are the
		// ones loaded as history.
		waitUntil("the IM connection", () -> RongIM.getConnectStatus() == ConnectionStatus.CONNECTED.getValue());
	}

	private void post(String from, String json) {
		server.post("room01", from, JSONObject.parseObject(json));
	}

	private void notify(String name, String data) {
		// Wraps data in a notification envelope sent by u1001; data is spliced in as raw JSON text
		// and is parsed leniently by fastjson.
		post("u1001", "{type:'notification',name:'" + name + "',data:" + data + "}");
	}

	private ViewGroup group(int id) {
		return (ViewGroup) activity.findViewById(id);
	}

	private View only(int id) {
		// Waits for exactly one child, so two queued items shown at once, or none at all, times
		// out; the entry name makes the failure message readable.
		waitUntil("a view in " + activity.getResources().getResourceEntryName(id), () -> group(id).getChildCount() == 1);
		return group(id).getChildAt(0);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The chat list's rows, as the list's adapter builds them. */
	private List<View> rows() {
		ListView list = (ListView) activity.findViewById(R.id.msg_listView);
		List<View> rows = new ArrayList<>();
		// A null convertView makes getView inflate a new row on each call, so these are fresh
		// copies built from the adapter's data; with no adapter the list is empty.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	@Test
	public void theSavedTokenConnectsAndASecondDeviceLogsTheTvOut() {
		open();
		assertEquals(ConnectionStatus.CONNECTED.getValue(), RongIM.getConnectStatus());
		// Connecting again with the TV's own saved token acts as a second device signing in, which
		// must send the TV back to login.
		server.connect(UserDB.getRyToken(activity));

		assertEquals(TvLoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertEquals("你的账户在其他设备登录，请重新登陆", ShadowToast.getTextOfLatestToast());
		// "-1" is the logged-out state, the same value a fresh install has.
		assertEquals("-1", UserDB.getLoginState(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theQrCodeLoadsAndTheLogoAreaCycles() {
		open();
		ImageView logo = (ImageView) activity.findViewById(R.id.iv_logo);
		waitUntil("the QR code", () -> ((ImageView) activity.findViewById(R.id.img_qr_code)).getDrawable() != null);
		// Drawables loaded from the same resource share a ConstantState, so comparing it by
		// identity tells the bundled logo_02 image apart from the loaded room logo.
		Drawable.ConstantState logo02 = activity.getDrawable(R.mipmap.tv_group_chat_logo_02).getConstantState();

		waitUntil("the shake layout", () -> activity.findViewById(R.id.lay_shake).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, logo.getVisibility());
		idleFor(3100);
		assertEquals(View.GONE, activity.findViewById(R.id.lay_shake).getVisibility());
		assertEquals(View.VISIBLE, logo.getVisibility());
		// The room logo comes over the network, hence a wait rather than a fixed idle; another
		// 3100 ms later the area is back to the logo_02 image.
		waitUntil("the round room logo", () -> logo.getDrawable() != null && logo.getDrawable().getConstantState() != logo02);
		idleFor(3100);
		assertEquals(logo02, logo.getDrawable().getConstantState());
	}

	@Test
	public void historyPagesInAndIsShownAgainWhenTheRoomIsQuiet() {
		// Posted before open(), so these 25 texts are fetched as history rather than received
		// live.
		for (int i = 1; i <= 25; i++) {
			post("u1001", "{type:'text',content:'历史" + i + "'}");
		}
		open();
		waitUntil("the history", () -> activity.msgItemList.size() == 25);
		// History fills msgItemList but adds no chat rows by itself.
		assertTrue(rows().isEmpty());

		// Backdating the last receive time by 16 s makes the room look quiet; within the next
		// second one history row is replayed, the fifth posted text.
		SharedPrefsUtils.setPrefLong(activity, "receiveTime", System.currentTimeMillis() - 16000);
		idleFor(1100);
		assertEquals(1, rows().size());
		assertEquals("历史5", text(rows().get(0), R.id.gtv_text));
	}

	@Test
	public void historyStopsPagingOnceThirtyItemsAreIn() {
		// Forty-five texts come in pages of twenty: the newest twenty (26 to 45) first, then 6 to
		// 25; at 40 items the count is past thirty, so no third page brings in 1 to 5.
		for (int i = 1; i <= 45; i++) {
			post("u1001", "{type:'text',content:'历史" + i + "'}");
		}
		open();
		waitUntil("two pages", () -> activity.msgItemList.size() == 40);
		// A further second of idling shows that paging has stopped rather than being slow.
		idleFor(1000);
		assertEquals(40, activity.msgItemList.size());
		assertEquals("历史26", activity.msgItemList.get(0).getContent());
		assertEquals("历史6", activity.msgItemList.get(20).getContent());
	}

	@Test
	public void afterALiveMessageTheReplayWaitsTwoMinutes() {
		post("u1001", "{type:'text',content:'历史'}");
		open();
		waitUntil("the history", () -> activity.msgItemList.size() == 1);
		post("u1002", "{type:'text',content:'现场'}");
		waitUntil("the live row", () -> rows().size() == 1);

		// 16 s of quiet is enough to replay history in the test above, but not after a live
		// message; only 121 s adds the second row.
		SharedPrefsUtils.setPrefLong(activity, "receiveTime", System.currentTimeMillis() - 16000);
		idleFor(1100);
		assertEquals(1, rows().size());
		SharedPrefsUtils.setPrefLong(activity, "receiveTime", System.currentTimeMillis() - 121000);
		idleFor(1100);
		assertEquals(2, rows().size());
	}

	@Test
	public void liveMessagesOfEachKindGetTheirRowWithTheSender() {
		open();
		post("u1001", "{type:'text',content:'大家好'}");
		post("u1002", "{type:'image',imageUri:'/files/photo.png',ratio:'1.5'}");
		notify("fahongbao", "{userId:'u1001',nick:'小雨',avatarUrl:'/files/avatar1.png',content:'发红包啦',type:1,number:3}");
		notify("qianghongbao", RED_PACKET);
		notify("qiangxiaoxianrou", "{userId_Grab:'u1003',nick_Grab:'糖糖',avatarUrl_Grab:'/files/avatar3.png',"
				+ "url:'/files/photo.png',nick:'小雨',content:'抢到小鲜肉'}");
		notify("wendahongbao", "{userId:'u1004',nick:'大伟',avatarUrl:'/files/avatar4.png',content:'猜猜我是谁',type:2}");
		notify("qd_wendahongbao", RED_PACKET);
		notify("GM_SN_TOUCH_RIES", "{awardId:'d1',unitPrice:'1',content:'掷骰子',total:2}");
		notify("GM_SN_FINGER", "{awardId:'f1',unitPrice:'1',content:'举手赛',total:2}");
		notify("SEND_SYS_RED_MS", "{marketingId:'m1',marketingName:'开业红包',goodsTotal:'20',goodsClassTotal:'3'}");
		post("u1003", "{type:'command',name:'JOINROOM',data:{userId:'u1003',nick:'糖糖'}}");
		post("u1003", "{type:'command',name:'GM_SN_PROP',data:'1'}");
		// Twelve messages go out, but two are commands (JOINROOM and GM_SN_PROP) that must add no
		// row; the extra 2000 ms checks that nothing arrives late.
		waitUntil("ten rows", () -> rows().size() == 10);
		idleFor(2000);

		List<View> rows = rows();
		assertEquals(10, rows.size());
		assertEquals("大家好", text(rows.get(0), R.id.gtv_text));
		// Rows whose data carries no nick (0, 1 and 7 to 9) show the name of the user who posted
		// them; the others show the nick or nick_Grab that their row type reads.
		String[] names = {"小雨", "阿杰", "小雨", "阿杰", "糖糖", "大伟", "阿杰", "小雨", "小雨", "小雨"};
		for (int i = 0; i < names.length; i++) {
			assertEquals("row " + i, names[i], text(rows.get(i), R.id.tv_user_name));
			assertNotNull("row " + i, rows.get(i).findViewById(R.id.icon));
		}
		// The grab row's content is "@", the nick field, two tabs and then the content field.
		assertEquals("@小雨\t\t抢到小鲜肉", text(rows.get(4), R.id.tv_content));
		// Row 6 is the qd_wendahongbao row, which shows RED_PACKET's question and answer.
		assertEquals("最喜欢的歌？", text(rows.get(6), R.id.tv_question));
		assertEquals("晴天", text(rows.get(6), R.id.tv_answer));
	}

	@Test
	public void aBarrageCrossesTheScreenAndRemovesItself() {
		open();
		// Posted by u1002, whose name the barrage shows since the data has no nick.
		post("u1002", "{type:'notification',name:'GM_SN_BARRAGE',data:{content:'今晚不醉不归'}}");
		BarrageView barrage = (BarrageView) only(R.id.lay_barrage_view);

		assertEquals("今晚不醉不归", barrage.getTvDesc().getText().toString());
		assertEquals("阿杰", barrage.getTvName().getText().toString());
		// After 17 s the barrage has finished crossing and removed itself from the group.
		idleFor(17000);
		assertEquals(0, group(R.id.lay_barrage_view).getChildCount());
	}

	@Test
	public void gameCardsPlayOneAtATimeInPlaceOfTheLogo() {
		open();
		// Two cards are queued back to back; only() proves the second waits until the first
		// leaves, and the logo area stays hidden meanwhile.
		notify("GM_SN_FINGER_OK", GAME);
		notify("qd_wendahongbao", RED_PACKET);
		View card = only(R.id.lay_container);

		assertTrue(card instanceof GameNormalView);
		assertEquals(View.GONE, activity.findViewById(R.id.lay_logo).getVisibility());
		assertEquals("小雨获胜", text(card, R.id.tv_win_name));
		// After 4 s the win panel shows, and 3 s later the normal card has given way to the
		// question card.
		idleFor(4000);
		assertEquals(View.VISIBLE, card.findViewById(R.id.lay_win_root).getVisibility());
		idleFor(3000);

		View question = only(R.id.lay_container);
		assertTrue(question instanceof GameQuestionView);
		assertEquals("阿杰", text(question, R.id.tv_name));
		// The question card reveals its result after 2.5 s; 5 s later the container is empty and
		// the logo is back.
		idleFor(2500);
		assertEquals(View.VISIBLE, question.findViewById(R.id.lay_result_root).getVisibility());
		assertEquals("最喜欢的歌？", text(question, R.id.tv_question));
		assertEquals("晴天", text(question, R.id.tv_result));
		idleFor(5000);
		assertEquals(0, group(R.id.lay_container).getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_logo).getVisibility());
	}

	@Test
	public void photoFlashesCountDownOneAtATime() {
		open();
		// Two flashes of different kinds are queued, and each puts its title in a different text
		// view.
		notify("GM_SN_PA", "{photoUrl:'/files/photo.png',seconds:'3',userId:'u1001',title:'看我',picture_ratio:'0.75'}");
		notify("room_pa_biaobai", "{photoUrl:'/files/photo.png',seconds:'2',userId:'u1001',title:'我爱你',picture_ratio:'1'}");
		View flash = only(R.id.lay_pa_view);

		assertTrue(flash instanceof PaView);
		assertEquals("看我", text(flash, R.id.tv_for_mine_content1));
		// Just over a second in, the countdown shows the seconds field followed by a double quote.
		idleFor(1100);
		assertEquals("3\"", text(flash, R.id.tv_pa_second));
		// 3500 ms more lets the 3 s flash end; the next one must be a new view, not the first one
		// reused.
		idleFor(3500);
		View next = only(R.id.lay_pa_view);
		assertFalse(next == flash);
		assertEquals("我爱你", text(next, R.id.tv_bp_birthday_content));
		idleFor(4000);
		assertEquals(0, group(R.id.lay_pa_view).getChildCount());
		// mPaList is static and so outlives the activity; it must be empty once both flashes are
		// gone.
		assertTrue(TvGroupChatActivity.mPaList.isEmpty());
	}

	@Test
	public void propsFloatHeartsOnAFlashAndCountUp() {
		open();
		notify("GM_SN_PA", "{photoUrl:'/files/photo.png',seconds:'9',userId:'u1001',title:'看我',picture_ratio:'1'}");
		only(R.id.lay_pa_view);
		// Prop 1 on an ordinary flash floats a heart in hl_hua and bumps the upvote counter; prop
		// 4 is ignored, so the thrown-prop image stays hidden.
		post("u1002", "{type:'command',name:'GM_SN_PROP',data:'1'}");
		post("u1002", "{type:'command',name:'GM_SN_PROP',data:'4'}");
		waitUntil("a heart", () -> group(R.id.hl_hua).getChildCount() > 0);

		assertEquals("+1", text(activity.findViewById(android.R.id.content), R.id.tv_upvote_count));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_upvote).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.img_tucao_prop1).getVisibility());
		// After 1200 ms, a second prop 1 must take the counter to +2.
		idleFor(1200);
		post("u1002", "{type:'command',name:'GM_SN_PROP',data:'1'}");
		waitUntil("the second hua", () -> "+2".equals(text(activity.findViewById(android.R.id.content), R.id.tv_upvote_count)));
	}

	@Test
	public void aTucaoFlashTakesOnlyThrownProps() {
		open();
		notify("room_pa_tucao", "{photoUrl:'/files/photo.png',seconds:'9',userId:'u1001',title:'吐槽',picture_ratio:'1'}");
		only(R.id.lay_pa_view);
		// On a tucao flash the roles flip: prop 1 is ignored, and prop 4 shows a thrown image in
		// the first slot.
		post("u1002", "{type:'command',name:'GM_SN_PROP',data:'1'}");
		post("u1002", "{type:'command',name:'GM_SN_PROP',data:'4'}");
		View prop = activity.findViewById(R.id.img_tucao_prop1);
		waitUntil("the watermelon", () -> prop.getVisibility() == View.VISIBLE);

		assertEquals(View.GONE, activity.findViewById(R.id.ll_upvote).getVisibility());
		// 1300 ms later the image is hidden again, so another prop 4 can use the same slot.
		idleFor(1300);
		assertEquals(View.GONE, prop.getVisibility());
		post("u1002", "{type:'command',name:'GM_SN_PROP',data:'4'}");
		waitUntil("the freed slot", () -> prop.getVisibility() == View.VISIBLE);
	}

	@Test
	public void giftsPlayInTurn() {
		open();
		String gift = "{userId:'u1001',nick:'小雨',avatarUrl:'/files/avatar1.png',toUserId:'u1002',toUserNick:'阿杰',"
				+ "toUserAvatarUrl:'/files/avatar2.png',goodsIconUrl:'/files/gift.png',goodsName:'";
		notify("GM_SN_GIFT", gift + "玫瑰'}");
		notify("GM_SN_GIFT", gift + "跑车'}");
		// The two queued gifts may only be on screen one at a time.
		View first = only(R.id.rl_gift);

		assertTrue(first instanceof GiftShowView);
		assertEquals("玫瑰", text(first, R.id.tv_gift));
		assertEquals("小雨", text(first, R.id.tv_send_gift));
		assertEquals("阿杰", text(first, R.id.tv_get_gift));
		// The gift flies up to where the layout placed it, and the avatars slide in to theirs.
		View flying = first.findViewById(R.id.img_gift);
		waitUntil("the gift's flight", () -> flying.getAnimation() instanceof AnimationSet);
		// TranslateAnimation keeps its targets in private fields, hence the reflection; an end
		// value of 0 means no offset from the view's own position.
		assertEquals(0f, (float) ReflectionHelpers.getField(((AnimationSet) flying.getAnimation()).getAnimations().get(0), "mToYValue"), 0f);
		View receiver = first.findViewById(R.id.img_get_gift);
		waitUntil("the avatars' slide", () -> receiver.getAnimation() instanceof TranslateAnimation);
		assertEquals(0f, (float) ReflectionHelpers.getField(receiver.getAnimation(), "mToXValue"), 0f);
		// Each gift is done within 6 s: by then the second has replaced the first, and 6 s later
		// the group is empty.
		idleFor(6000);
		View second = only(R.id.rl_gift);
		assertEquals("跑车", text(second, R.id.tv_gift));
		idleFor(6000);
		assertEquals(0, group(R.id.rl_gift).getChildCount());
	}

	@Test
	public void aNoticeScrollsElevenTimesThenTheBarHides() {
		open();
		notify("room_notice", "{content:'今晚八点抽奖'}");
		View notice = only(R.id.rl_abord);

		assertEquals("今晚八点抽奖", ((TextView) notice).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_abord_bg).getVisibility());
		// One pass takes (960 + notice width) / 0.24 ms, rounded; e.g. width 240 gives 5000 ms.
		long pass = Math.round((960 + notice.getMeasuredWidth()) / 0.24);
		// After ten passes plus 500 ms the notice must still be up, and after one more pass plus 2
		// s it must be gone with its bar hidden, which pins the count at eleven.
		idleFor(pass * 10 + 500);
		assertEquals(1, group(R.id.rl_abord).getChildCount());
		idleFor(pass + 2000);
		assertEquals(0, group(R.id.rl_abord).getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.rl_abord_bg).getVisibility());
	}

	@Test
	public void aSystemRedPacketRainsAndEndsByItself() {
		open();
		notify("SEND_SYS_RED_MS", "{marketingId:'m1',marketingName:'开业红包',goodsTotal:'20',goodsClassTotal:'3'}");
		// Once the rain starts, a second of idling lets the lines and the background animation
		// begin.
		waitUntil("the rain", () -> group(R.id.rl_packet_view).getChildCount() > 0);
		idleFor(1000);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_sys_packet_view).getVisibility());
		assertTrue(group(R.id.rl_lin_view).getChildCount() > 0);
		assertNotNull(activity.findViewById(R.id.img_sys_packet_bg).getAnimation());
		// 14 s more and the rain has ended by itself, clearing both groups and hiding the packet
		// view.
		idleFor(14000);
		assertEquals(0, group(R.id.rl_packet_view).getChildCount());
		assertEquals(0, group(R.id.rl_lin_view).getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.rl_sys_packet_view).getVisibility());

		// A group too narrow to keep every line ten line widths apart still takes each line.
		RelativeLayout narrow = new RelativeLayout(activity);
		narrow.setMinimumWidth(100);
		activity.addContentView(narrow, new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
		for (int i = 0; i < 5; i++) {
			new ShowSysLineAnim(activity, narrow);
		}
		// Each of the five instances adds its line to the group at once, and all are gone within
		// 3500 ms.
		assertEquals(5, narrow.getChildCount());
		idleFor(3500);
		assertEquals(0, narrow.getChildCount());
	}

	@Test
	public void theProgressDialogShowsLoadingUntilStopped() {
		open();
		// showProgress shows a CustomProgressDialog with the loading string, and stopProgress
		// dismisses that same dialog.
		activity.showProgress();
		Dialog dialog = ShadowDialog.getLatestDialog();

		assertTrue(dialog instanceof CustomProgressDialog);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.loading), shadowOf((android.app.ProgressDialog) dialog).getMessage().toString());
		activity.stopProgress();
		assertFalse(dialog.isShowing());
	}
}
