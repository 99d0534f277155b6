package com.miroro.findingmetv.ry.adapter.holder;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.miroro.findingmetv.db.UserDB;
import com.miroro.findingmetv.model.LoginInfo;
import com.miroro.findingmetv.model.MsgItem;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How MsgTools turns each kind of IM message into a chat item, and which ones the list keeps. */
@RunWith(RobolectricTestRunner.class)
public class MsgToolsTest {

	private static final String GAME = "{awardId:'a1',userId_Grab:'%s',nick_Grab:'阿杰',avatarUrl_Grab:'https://x/a.png',"
			+ "wonner:'u1001',showKey:'1',showKey_Grab:'2'}";

	private Context context;
	private long sent = 1000;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		LoginInfo me = new LoginInfo();
		me.setId("tv01");
		me.setStatus("0");
		UserDB.saveUserLoginInfo(context, me);
	}

	private Message from(String userId, MessageContent content) {
		content.setUserInfo(new UserInfo(userId, "nick-" + userId, Uri.parse("https://x/" + userId + ".png")));
		return new Message((int) sent, Conversation.ConversationType.GROUP, "room01", userId, sent++, sent, content);
	}

	private MsgItem item(Message message) {
		return MsgTools.getMsgItem(message, context);
	}

	@Test
	public void chatItemsAreKeptAndControlMessagesDropped() {
		List<Message> messages = Arrays.asList(
				from("u1001", new TextMessage("hi", null)),
				from("tv01", new TextMessage("mine", null)),
				from("u1002", new ImageMessage(Uri.parse("https://x/p.png"), null, "1.5")),
				from("u1002", new VoiceMessage(Uri.parse("https://x/v.amr"), 3)),
				from("u1003", new CommandMessage("JOINROOM", "{userId:'u1003',nick:'糖糖'}")),
				from("u1003", new CommandMessage("OUTROOM", "{userId:'u1003'}")),
				from("u1003", new CommandMessage("GM_SN_PROP", "1")),
				from("u1001", new CommandNotificationMessage("fahongbao", "{userId:'u1001',nick:'小雨',type:1}")),
				from("u1001", new CommandNotificationMessage("GM_SN_BARRAGE", "{content:'弹幕'}")),
				from("u1001", new CommandNotificationMessage("no_such_name", "{a:1}")),
				from("u1001", new CommandNotificationMessage("fahongbao", "")));
		List<String> kept = new ArrayList<>();
		for (MsgItem item : MsgTools.formatMsg(context, messages)) {
			kept.add(item.getItemType() + " " + item.getMsgTag() + " " + item.showType());
		}

		// The prop command has no layout type yet; MsgListFragment filters it by its tag.
		assertEquals(Arrays.asList("1 null 2", "1 null 1", "2 null 2", "-2 GM_SN_PROP 2", "4 fahongbao 2"), kept);
	}

	@Test
	public void theSenderDecidesWhichSideOfTheItemIsFilled() {
		MsgItem other = item(from("u1001", new TextMessage("hi", null)));
		assertEquals("nick-u1001", other.getTargetName());
		assertEquals("https://x/u1001.png", other.getTargetAvatar());
		assertEquals(null, other.getUserName());

		MsgItem mine = item(from("tv01", new TextMessage("mine", null)));
		assertEquals("nick-tv01", mine.getUserName());
		assertEquals(null, mine.getTargetName());

		MsgItem image = item(from("u1002", new ImageMessage(Uri.parse("https://x/p.png"), null, "1.5")));
		assertEquals("1.5", image.getPicRatio());
		assertEquals("https://x/p.png", image.getRemoteUri());
		assertEquals("GROUP", image.getMsgType());
		assertEquals("room01", image.getTargetId());
	}

	@Test
	public void aTextExtraCarriesTheTagAndTheAnswer() {
		MsgItem face = item(from("u1001", new TextMessage("[笑]",
				"{type:'big_face_message',jsonarray:'[[\"a\",\"b\"]]',isBigFace:'true',answer:'42'}")));
		assertEquals("big_face_message", face.getMsgTag());
		assertEquals("[[\"a\",\"b\"]]", face.getExtra());
		assertEquals("true", face.getIsBigFace());
		assertEquals("42", face.getAnswer());

		MsgItem forOther = item(from("u1001", new TextMessage("替人说", "{type:'P_M_QXXR',userId:'u1004',nick:'大伟',avatarUrl:'https://x/4.png'}")));
		assertEquals("u1004", forOther.getUserId());
		assertEquals("大伟", forOther.getUserName());

		MsgItem broken = item(from("u1001", new TextMessage("x", "{not json")));
		assertEquals("", broken.getMsgTag());
		assertEquals(1, broken.getItemType());
	}

	@Test
	public void gameResultsAreCardsNotRowsAndMarkTheTvsSide() {
		MsgItem grabbedByTv = item(from("u1001", new CommandNotificationMessage("GM_SN_FINGER_OK", String.format(GAME, "tv01"))));
		assertEquals(MsgTools.MsgType.MSGTYPE_INVALID, grabbedByTv.getItemType());
		assertEquals("7", grabbedByTv.getAwardType());
		assertEquals("1", grabbedByTv.showType());
		assertEquals("u1001", grabbedByTv.getWinnerId());
		assertEquals("1", grabbedByTv.getShowKey());
		assertEquals("2", grabbedByTv.getTargetShowKey());

		MsgItem sentByTv = item(from("tv01", new CommandNotificationMessage("GM_SN_TOUCH_RIES_OK", String.format(GAME, "u1002"))));
		assertEquals("9", sentByTv.getAwardType());
		assertEquals("3", sentByTv.showType());

		CommandNotificationMessage dice = new CommandNotificationMessage("GM_SN_TOUCH_RIES", "{awardId:'d1',total:2}");
		Message byUserWithoutPortrait = from("u1004", dice);
		dice.setUserInfo(new UserInfo("u1004", "大伟", null));
		assertEquals("", item(byUserWithoutPortrait).getTargetAvatar());

		MsgItem question = item(from("u1001", new CommandNotificationMessage("qd_wendahongbao",
				"{userId:'tv01',userId_Grab:'u1002',question:'Q',answer:'A',success:1}")));
		assertEquals(MsgTools.MsgType.MSGTYPE_OTHER_QDQANDA_MESSAGE, question.getItemType());
		assertEquals("3", question.showType());
		assertEquals("Q", question.getContent());
		assertEquals(1, question.getGrabStatus());
	}

	@Test
	public void flashesGiftsAndRedPacketsReadTheirData() {
		MsgItem flash = item(from("u1003", new CommandNotificationMessage("room_pa_tucao",
				"{photoUrl:'https://x/p.png',seconds:'5',userId:'u1003',title:'吐槽',picture_ratio:'0.5'}")));
		assertEquals(MsgTools.MsgType.MSGTYPE_INVALID, flash.getItemType());
		assertEquals("5", flash.getSeconds());
		assertEquals("吐槽", flash.getContent());
		assertEquals("nick-u1003", flash.getTargetName());

		MsgItem gift = item(from("u1001", new CommandNotificationMessage("GM_SN_GIFT",
				"{userId:'u1001',nick:'小雨',toUserNick:'阿杰',goodsName:'玫瑰',goodsIconUrl:'https://x/g.png'}")));
		assertEquals("小雨", gift.getUserName());
		assertEquals("阿杰", gift.getTargetName());
		assertEquals("https://x/g.png", gift.getPicUrl());

		MsgItem packet = item(from("u1001", new CommandNotificationMessage("SEND_SYS_RED_MS",
				"{marketingId:'m1',marketingName:'开业红包',goodsTotal:'20',goodsClassTotal:'3'}")));
		assertEquals(MsgTools.MsgType.MSGTYPE_SEND_SYS_PACKET, packet.getItemType());
		assertEquals("3", packet.getAwardType());
		assertEquals("开业红包", packet.getContent());

		MsgItem prop = item(from("u1002", new CommandMessage("GM_SN_PROP", "4")));
		assertEquals("4", prop.getAwardType());
		assertEquals("room01", prop.getTargetUserId());
	}
}
