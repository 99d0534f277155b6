/*
 * Runs a TV group chat screen that connects to the RongIM client, pages in recent group history
 * and turns each live group message into on-screen content. Incoming messages reach onReceived,
 * are posted to mHandler and sorted by doGroupNews into per-kind lists or started as immediate
 * animations. mHandler is the scheduler: self-rescheduling message codes drain the lists every
 * second, cycle the logo every three seconds, replay older chat lines and step counted animation
 * loops. Prop, gift and notice animations are serialized through the CallEventQueue singletons,
 * and each task frees its queue by calling lastSyncTaskOver with the tag it was added under.
 * initData must precede initView, because setContentView runs there before any findViewById.
 */
package com.miroro.findingmetv.ry;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.miroro.findingmetv.R;
import com.miroro.findingmetv.db.AppDB;
import com.miroro.findingmetv.db.UserDB;
import com.miroro.findingmetv.listener.FindingMeJsonCallBack;
import com.miroro.findingmetv.model.MsgItem;
import com.miroro.findingmetv.ry.adapter.GroupChatAdapter;
import com.miroro.findingmetv.ry.adapter.holder.MsgTools;
import com.miroro.findingmetv.ry.adapter.holder.MsgTools.MsgType;
import com.miroro.findingmetv.ry.fragment.MsgListFragment;
import com.miroro.findingmetv.utils.ApiUser;
import com.miroro.findingmetv.utils.CallEventQueue;
import com.miroro.findingmetv.utils.CallEventQueue1;
import com.miroro.findingmetv.utils.CallEventQueue2;
import com.miroro.findingmetv.utils.CallEventQueue3;
import com.miroro.findingmetv.utils.CallEventQueue4;
import com.miroro.findingmetv.utils.GlideCircleTransform;
import com.miroro.findingmetv.utils.GsonUtils;
import com.miroro.findingmetv.utils.ImgTools;
import com.miroro.findingmetv.utils.MyAnimationDrawable;
import com.miroro.findingmetv.utils.SharedPrefsUtils;
import com.miroro.findingmetv.utils.ShowSysLineAnim;
import com.miroro.findingmetv.utils.ShowSysPacketAnim;
import com.miroro.findingmetv.utils.T;
import com.miroro.findingmetv.utils.TimeUtils;
import com.miroro.findingmetv.utils.UniversalImageLoaderUtil;
import com.miroro.findingmetv.utils.Utils;
import com.miroro.findingmetv.widget.BarrageView;
import com.miroro.findingmetv.widget.GameNormalView;
import com.miroro.findingmetv.widget.GameQuestionView;
import com.miroro.findingmetv.widget.GiftShowView;
import com.miroro.findingmetv.widget.PaView;
import com.miroro.findingmetv.widget.propwidget.HeartLayout;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TvGroupChatActivity extends BaseActivity implements RongIMClient.OnReceiveMessageListener, RongIMClient.ConnectionStatusListener {

    private RelativeLayout mFlayBarrageView;
    /**
     * Static, so one list exists per process; it is recreated in initData and cleared in
     * onDestroy. Its head item is the one handed to PaView by addPaView, and GM_SN_PROP handling
     * checks that head's tag.
     */
    public static List<MsgItem> mPaList;
    private FrameLayout mFlayContainer;
    private RelativeLayout mRlayLogo;
    private RelativeLayout mRlayShake;
    private FrameLayout mFlayPaView;
    /**
     * Stepped once per HANDLER_LOGO tick before deepLogo reads it, so deepLogo never sees the
     * value 0 it is reset to.
     */
    private int logoCount;
    private ImageView mIvLogo;
    private ImageView mIvDefaultLight01;
    private ImageView mIvDefaultLight02;
    private RelativeLayout mRlSysPacketView;
    private RelativeLayout mRlSysPacket;
    private RelativeLayout mRlSysPacketLine;
    private ImageView mImgSysPacketBg;
    private ImageView mImgQR;
    private ImageView mImgTuProp1;
    private ImageView mImgTuProp2;
    private ImageView mImgTuProp3;
    private LinearLayout mLlUpvote;
    private ImageView mImgUpvote;
    private TextView mTvCount;
    private HeartLayout mHlHua;
    private HeartLayout mHlLove;
    private HeartLayout mHlZui;
    private RelativeLayout mRlGift;
    private RelativeLayout mRlAbord;
    /**
     * Static list filled by doGroupNews for GM_SN_GIFT messages; message 100004 adds a
     * GiftShowView only while it is non-empty.
     */
    public static List<MsgItem> mGiftList;

    /**
     * Codes for mHandler's what field. The literal codes 100000 to 100005 handled below must stay
     * distinct from these.
     */
    private final int DOUBLE_ACCOUNT = 7;
    private final int HANDLER_S = 8;
    private final int HANDLER_LOGO = 9;
    private final int THREE_SECONDS = 3000;
    private final int SHOW_MESSAGE = 16;
    private final int ISShowMsg = 17;
    private final int SYS_PACKET_ANIM = 1013;
    private final int SYS_LINE_ANIM = 1014;
    /**
     * Text, voice and image items that SHOW_MESSAGE replays. History pages are appended at the end
     * and live items are inserted at index 0.
     */
    public List<MsgItem> msgItemList = new ArrayList<>();
    private int packetMaxValue = 0;
    private int lineMaxValue = 0;
    /**
     * Replay cursor into msgItemList; -2 means it has not been set yet, and SHOW_MESSAGE then
     * seeds it from the list size.
     */
    private int messageCount = -2;
    /**
     * Set by every message that doGroupNews handles; it picks which time check ISShowMsg applies
     * and is cleared when a replay fires.
     */
    private boolean isReceive = false;
    /**
     * Once true, the endless upvote pulse has been started, so later props only bump the counter.
     */
    private boolean isReceiveProp = false;
    private GroupChatAdapter mGroupChatAdapter;
    private MsgListFragment mMsgListFragment;
    private List<MsgItem> mBarrageMsgList;
    private List<MsgItem> mNormalMsgList;
    private MyReceiver mReceiver;
    private String mGroupChatRoomId;
    private int huacount = 0;
    private int lovecount = 0;
    private int zuicount = 0;
    /**
     * Upvote tally shown as "+n". addPaView resets it whenever the Pa container is empty, so each
     * Pa item starts its count from zero.
     */
    private int count = 0;
    private Context mContext;
    private RelativeLayout mRlAbordBg;
    /**
     * Passes made by the current notice; message 100005 stops re-sending itself after the eleventh
     * pass.
     */
    private int abordCount = 0;
    private List<MsgItem> mAbordList;
    private ImageView mImgAbord;

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
     * activity. Each repeating case removes its own pending code first, so a duplicate send cannot
     * start a second loop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by onChanged when the session is kicked by another client. It opens the
                // login screen, clears the registered-user preferences and finishes this screen.
                case DOUBLE_ACCOUNT:
                    T.show(mContext, "你的账户在其他设备登录，请重新登陆");
                    startActivity(new Intent(mContext, TvLoginActivity.class));
                    SharedPrefsUtils.clearPreference(mContext, mContext.getSharedPreferences(GsonUtils.PREF_REGISTER_USER_DATA, Context.MODE_PRIVATE));
                    finish();
                    break;
                // One-second tick that drains the Pa, barrage and game lists. Pa goes first, so
                // addChildDefaultView sees a Pa child in the same tick and holds back the next
                // game view.
                case HANDLER_S:
                    mHandler.removeMessages(HANDLER_S);
                    addPaView();
                    addBarrageView();
                    addChildDefaultView();
                    mHandler.sendEmptyMessageDelayed(HANDLER_S, 1000);
                    break;
                // Also sent by onChanged on CONNECTED. The removeMessages call keeps that from
                // doubling the three-second logo loop.
                case HANDLER_LOGO:
                    removeMessages(HANDLER_LOGO);
                    logoCount++;
                    deepLogo();
                    mHandler.sendEmptyMessageDelayed(HANDLER_LOGO, THREE_SECONDS);
                    break;
                // Walks msgItemList from the oldest end toward index 0, then wraps. Example with 5
                // items: the first call seeds 5 and shows index 4, then 3, 2, 1, 0, then -1 wraps
                // to 4. With 150 items the wrap goes to 99, so later rounds replay only the newest
                // 100.
                case SHOW_MESSAGE:
                    removeMessages(SHOW_MESSAGE);
                    if (messageCount == -2) {
                        messageCount = msgItemList.size();
                    }
                    --messageCount;
                    if (messageCount < 0) {
                        if (msgItemList.size() >= 100) {
                            messageCount = 99;
                        } else {
                            messageCount = msgItemList.size() - 1;
                        }
                    }
                    // On an empty list the cursor goes negative and nothing is shown, because of
                    // this size guard.
                    if (msgItemList.size() > 0) {
                        mMsgListFragment.onReceived(msgItemList.get(messageCount));
                    }
                    break;
                case ISShowMsg:
                    removeMessages(ISShowMsg);
                    // receiveTime is stamped in bindData and by each live text, voice or image
                    // item. A stored 0 means no stamp, and the replay check is skipped.
                    long time = SharedPrefsUtils.getPrefLong(TvGroupChatActivity.this, "receiveTime", 0);
                    if (0 != time) {
                        boolean b;
                        // Right after a live message arrives, the gap is measured with is2Diff.
                        // Otherwise isshowMsg is used. A success clears isReceive and restamps the
                        // time, so the next replay waits a full interval again.
                        if (isReceive) {
                            b = TimeUtils.is2Diff(time, System.currentTimeMillis());
                        } else {
                            b = TimeUtils.isshowMsg(time, System.currentTimeMillis());
                        }
                        if (b) {
                            isReceive = false;
                            SharedPrefsUtils.setPrefLong(TvGroupChatActivity.this, "receiveTime", System.currentTimeMillis());
                            mHandler.sendEmptyMessage(SHOW_MESSAGE);
                        }
                    }
                    // Rescheduled whether or not a replay fired, so the check runs once a second
                    // for the life of the handler.
                    sendEmptyMessageDelayed(ISShowMsg, 1000);
                    break;
                // Started by a SEND_SYS_RED_MS message. The counter runs from 0 to 16, so 17
                // ShowSysPacketAnim instances are created 500 ms apart. After the last one, the
                // background pulse restarted by the scale listener in doGroupNews is cleared.
                case SYS_PACKET_ANIM:
                    removeMessages(SYS_PACKET_ANIM);
                    new ShowSysPacketAnim(TvGroupChatActivity.this, mRlSysPacket, mRlSysPacketView);
                    packetMaxValue++;
                    if (packetMaxValue <= 16) {
                        sendEmptyMessageDelayed(SYS_PACKET_ANIM, 500);
                    } else {
                        packetMaxValue = 0;
                        mImgSysPacketBg.clearAnimation();
                    }
                    break;
                // Started 800 ms after the packet loop; 13 ShowSysLineAnim instances 500 ms apart,
                // with values 0 to 12.
                case SYS_LINE_ANIM:
                    removeMessages(SYS_LINE_ANIM);
                    new ShowSysLineAnim(TvGroupChatActivity.this, mRlSysPacketLine);
                    lineMaxValue++;
                    if (lineMaxValue <= 12) {
                        sendEmptyMessageDelayed(SYS_LINE_ANIM, 500);
                    } else {
                        lineMaxValue = 0;
                    }
                    break;
                // Adds three hearts 300 ms apart (huacount 1 to 3). The fourth pass resets the
                // counter and frees the SHOWONPROP1 queue so the next queued prop can run. The
                // adds go through the view's post.
                case 100000:
                    removeMessages(100000);
                    huacount++;
                    if (huacount <= 3) {
                        mHlHua.post(new Runnable() {
                            @Override
                            public void run() {
                                mHlHua.addHeart(R.mipmap.icon_hua_s);
                            }
                        });
                        sendEmptyMessageDelayed(100000, 300);
                    } else {
                        huacount = 0;
                        CallEventQueue.getInstance().lastSyncTaskOver("SHOWONPROP1");
                    }
                    break;
                // Same three-heart loop for the love layout, freeing the SHOWONPROP2 queue on
                // CallEventQueue1.
                case 100001:
                    removeMessages(100001);
                    lovecount++;
                    if (lovecount <= 3) {
                        mHlLove.post(new Runnable() {
                            @Override
                            public void run() {
                                mHlLove.addHeart(R.mipmap.icon_love_s);
                            }
                        });
                        sendEmptyMessageDelayed(100001, 300);
                    } else {
                        lovecount = 0;
                        CallEventQueue1.getInstance().lastSyncTaskOver("SHOWONPROP2");
                    }
                    break;
                // Same three-heart loop for the zui layout, freeing the SHOWONPROP3 queue on
                // CallEventQueue2.
                case 100002:
                    removeMessages(100002);
                    zuicount++;
                    if (zuicount <= 3) {
                        mHlZui.post(new Runnable() {
                            @Override
                            public void run() {
                                mHlZui.addHeart(R.mipmap.icon_zui_s);
                            }
                        });
                        sendEmptyMessageDelayed(100002, 300);
                    } else {
                        zuicount = 0;
                        CallEventQueue2.getInstance().lastSyncTaskOver("SHOWONPROP3");
                    }
                    break;
                // obj picks which of the three image views plays its frame animation. After 1200
                // ms or 1000 ms the view is hidden, its image and background are dropped, and the
                // matching queue is freed. "1" shares CallEventQueue with the hua hearts, so those
                // two never overlap.
                case 100003:
                    removeMessages(100003);
                    String s = (String) msg.obj;
                    if ("1".equals(s)) {
                        mImgTuProp1.setVisibility(View.VISIBLE);
                        MyAnimationDrawable.animateRawManuallyFromXML(R.drawable.xigua_prop_anim, mImgTuProp1, null, null);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mImgTuProp1.setVisibility(View.GONE);
                                mImgTuProp1.setImageBitmap(null);
                                mImgTuProp1.setBackgroundResource(0);
                                CallEventQueue.getInstance().lastSyncTaskOver("SHOWONPROP1");
                            }
                        }, 1200);
                    } else if ("2".equals(s)) {
                        mImgTuProp2.setVisibility(View.VISIBLE);
                        MyAnimationDrawable.animateRawManuallyFromXML(R.drawable.agg_prop_anim, mImgTuProp2, null, null);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mImgTuProp2.setVisibility(View.GONE);
                                mImgTuProp2.setImageBitmap(null);
                                mImgTuProp2.setBackgroundResource(0);
                                CallEventQueue1.getInstance().lastSyncTaskOver("SHOWONPROP2");
                            }
                        }, 1000);
                    } else if ("3".equals(s)) {
                        mImgTuProp3.setVisibility(View.VISIBLE);
                        MyAnimationDrawable.animateRawManuallyFromXML(R.drawable.bann_prop_anim, mImgTuProp3, null, null);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mImgTuProp3.setVisibility(View.GONE);
                                mImgTuProp3.setImageBitmap(null);
                                mImgTuProp3.setBackgroundResource(0);
                                CallEventQueue2.getInstance().lastSyncTaskOver("SHOWONPROP3");
                            }
                        }, 1000);
                    }
                    break;
                // Each gift task from CallEventQueue3 lands here. The container is passed to
                // GiftShowView along with the activity.
                case 100004:
                    removeMessages(100004);
                    if (mGiftList.size() > 0) {
                        mRlGift.addView(new GiftShowView(TvGroupChatActivity.this, mRlGift));
                    }
                    break;
                // Scrolls the head notice across the screen. The text is measured unbounded but
                // capped at five screen widths, matching mRlAbord's width set in initView.
                case 100005:
                    removeMessages(100005);
                    if (mAbordList.size() > 0) {
                        abordCount++;
                        mRlAbordBg.setVisibility(View.VISIBLE);
                        final TextView textView = (TextView) LayoutInflater.from(TvGroupChatActivity.this).inflate(R.layout.layout_abord, null);
                        textView.setText(mAbordList.get(0).getContent());
                        textView.setMaxWidth(AppDB.getScreenWidth(TvGroupChatActivity.this) * 5);
                        int w = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int h = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        textView.measure(w, h);
                        mRlAbord.addView(textView);
                        // Slides from the right screen edge until the text's full width has left
                        // on the left, a distance of screen width plus text width.
                        Animation moveAnim = new TranslateAnimation(AppDB.getScreenWidth(TvGroupChatActivity.this), -textView.getMeasuredWidth(), 0, 0);
                        // Speed is 0.24 px per ms. Example: a 1920 px screen and 480 px of text
                        // give 2400 / 0.24 = 10000 ms. The quotient goes through Utils.format1 and
                        // is parsed as a long.
                        moveAnim.setDuration(Long.parseLong(Utils.format1((AppDB.getScreenWidth(TvGroupChatActivity.this) + textView.getMeasuredWidth()) / 0.24)));
                        moveAnim.setInterpolator(new LinearInterpolator());
                        moveAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mRlAbord.removeView(textView);
                                textView.destroyDrawingCache();
                                // Passes 1 to 10 re-send 100005. On the eleventh pass the head
                                // notice is dropped, the showAbord queue is freed, and the
                                // backdrop is hidden if nothing remains.
                                if (abordCount <= 10) {
                                    mHandler.sendEmptyMessage(100005);
                                } else {
                                    abordCount = 0;
                                    mAbordList.remove(0);
                                    CallEventQueue4.getInstance().lastSyncTaskOver("showAbord");
                                    if (mAbordList.size() == 0) {
                                        mRlAbordBg.setVisibility(View.GONE);
                                    }
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        textView.startAnimation(moveAnim);
                    } else {
                        mRlAbordBg.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Acts only when no Pa view is on screen. It resets the upvote tally, then shows the head of
     * mPaList together with the heart layouts, prop image views and upvote bar.
     */
    private void addPaView() {
        if (mFlayPaView.getChildCount() == 0) {
            count = 0;
            if (mPaList.size() > 0) {
                mFlayPaView.addView(new PaView(mContext, mPaList.get(0), mFlayPaView, mHlHua, mHlLove, mHlZui, mImgTuProp1, mImgTuProp2,mImgTuProp3,mLlUpvote));
            }
        }
    }

    /**
     * Three-phase cycle on logoCount mod 3: 0 shows the shake layout, 1 loads the room logo
     * through Glide with a circle transform, 2 shows a fixed image. logoCount is incremented
     * before this runs and reset after 8, so the phases go 1,2,0,1,2,0,1,2 and then 1,2,0 again.
     * The shake phase is skipped once at each wrap.
     */
    private void deepLogo() {
        if (logoCount % 3 == 0) {
            mIvLogo.setVisibility(View.GONE);
            mRlayShake.setVisibility(View.VISIBLE);
        } else {
            mRlayShake.setVisibility(View.GONE);
            mIvLogo.setVisibility(View.VISIBLE);
            if (1 == logoCount % 3) {
                Glide.with(mContext).load(UserDB.getRoomLogo(this)).transform(new GlideCircleTransform(mContext)).into(mIvLogo);
            } else if (2 == logoCount % 3) {
                mIvLogo.setImageResource(R.mipmap.tv_group_chat_logo_02);
            }
        }
        if (8 == logoCount) {
            logoCount = 0;
        }
    }

    /**
     * Alternates the logo image and the shake layout by the parity of logoCount, resetting the
     * counter at 7.
     */
    private void defaultLogo() {
        //显示默认的logo
        if (logoCount % 2 == 0) {
            mRlayShake.setVisibility(View.GONE);
            mIvLogo.setVisibility(View.VISIBLE);
        } else if (1 == logoCount % 2) {
            mIvLogo.setVisibility(View.GONE);
            mRlayShake.setVisibility(View.VISIBLE);
        }
        if (7 == logoCount) {
            logoCount = 0;
        }
    }

    /**
     * Starts a game view only when neither the Pa container nor the game container holds a child
     * and a game item is waiting. The head is removed as soon as its view is built, and the logo
     * area is shown only while the game container is empty.
     */
    private void addChildDefaultView() {
        if (mFlayPaView.getChildCount() == 0 && mFlayContainer.getChildCount() == 0 && mNormalMsgList.size() > 0) {
            MsgItem _itemMsg = mNormalMsgList.get(0);
            // GM_SN_FINGER_OK and GM_SN_TOUCH_RIES_OK get GameNormalView. The other tags queued by
            // doGroupNews, qianghongbao and qd_wendahongbao, fall through to GameQuestionView.
            if (_itemMsg.getMsgTag().equals("GM_SN_FINGER_OK") || _itemMsg.getMsgTag().equals("GM_SN_TOUCH_RIES_OK")) {
                mFlayContainer.addView(new GameNormalView(mContext, mFlayContainer, _itemMsg));
            } else {
                mFlayContainer.addView(new GameQuestionView(mContext, mFlayContainer, _itemMsg));
            }
            mNormalMsgList.remove(0);
        }
        if (mFlayContainer.getChildCount() == 0) {
            mRlayLogo.setVisibility(View.VISIBLE);
        } else {
            mRlayLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Adds at most one barrage per one-second tick and removes that item right after filling in
     * its text, name and avatar. The container is three screen widths wide.
     */
    private void addBarrageView() {
        if (mBarrageMsgList.size() > 0) {
            BarrageView _itemBarrage = new BarrageView(mContext, mFlayBarrageView);
            MsgItem _itemMsg = mBarrageMsgList.get(0);
            mFlayBarrageView.addView(_itemBarrage);
            _itemBarrage.getTvDesc().setText(_itemMsg.getContent());
            _itemBarrage.getTvName().setText(_itemMsg.getTargetName());
            UniversalImageLoaderUtil.create(mContext).displayForImage(_itemBarrage.getImageView(), _itemMsg.getTargetAvatar(), 0, 0, 0, true, 28);
            mBarrageMsgList.remove(0);
        }
    }

    @Override
    protected void initData() {
        // The lists are created here, before any handler tick or message callback reads them. The
        // static ones are replaced on each creation of this screen.
        RongIM.connect(TvGroupChatActivity.this, this);
        logoCount = 0;
        mContext = this;
        mPaList = new ArrayList<>();
        mNormalMsgList = new ArrayList<>();
        mBarrageMsgList = new ArrayList<>();
        mGiftList = new ArrayList<>();
        mAbordList = new ArrayList<>();
        setContentView(R.layout.activity_tv_group_chat);
        // Room id that getLatestMessages queries and that doGroupNews compares against each
        // message's target id.
        mGroupChatRoomId = UserDB.getRoomId(TvGroupChatActivity.this);
    }

    /**
     * This pages backwards through group history, 20 messages at a time, older than sentTime. Zero
     * means the newest. Only text, image and voice items are kept.
     */
    public void getLatestMessages(long sentTime) {
        RongIMClient.getInstance().getRemoteHistoryMessages(Conversation.ConversationType.GROUP, mGroupChatRoomId, sentTime, 20, new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
            @Override
            public void onSuccess(List<io.rong.imlib.model.Message> messages) {
                // Null or empty pages end the paging. Errors are only logged, so paging also stops
                // on failure.
                if (messages != null && messages.size() != 0) {
                    List<MsgItem> msgItems = MsgTools.formatMsg(TvGroupChatActivity.this, messages);
                    if (msgItems != null) {
                        for (MsgItem msgItem : msgItems) {
                            if (MsgType.MSGTYPE_OTHER_TEXT == msgItem.getItemType() || MsgType.MSGTYPE_OTHER_VOICE == msgItem.getItemType() || MsgType.MSGTYPE_OTHER_IMAGE == msgItem.getItemType()) {
                                msgItemList.add(msgItem);
                            }
                        }
                    }
                    // Keeps paging with the first returned message's sent time as the next cursor
                    // until at least 30 kept items exist. Pages whose items are all filtered out
                    // still count toward the next request.
                    if (msgItemList == null || msgItemList.size() < 30) {
                        getLatestMessages(messages.get(0).getSentTime());
                    }

                }

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.i("ln", errorCode.toString());
            }
        });
    }

    @Override
    protected void initView() {
        mFlayContainer = (FrameLayout) findViewById(R.id.lay_container);
        mFlayBarrageView = (RelativeLayout) findViewById(R.id.lay_barrage_view);
        // Barrage strip is three screen widths wide, so barrage views can start off screen.
        mFlayBarrageView.getLayoutParams().width = AppDB.getScreenWidth(this) * 3;
        mFlayPaView = (FrameLayout) findViewById(R.id.lay_pa_view);
        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mIvDefaultLight01 = (ImageView) findViewById(R.id.iv_default_light_1);
        mIvDefaultLight02 = (ImageView) findViewById(R.id.iv_default_light_2);
        mRlayLogo = (RelativeLayout) findViewById(R.id.lay_logo);
        mRlayShake = (RelativeLayout) findViewById(R.id.lay_shake);
        mRlSysPacketView = (RelativeLayout) findViewById(R.id.rl_sys_packet_view);
        mRlSysPacket = (RelativeLayout) findViewById(R.id.rl_packet_view);
        mRlSysPacketLine = (RelativeLayout) findViewById(R.id.rl_lin_view);
        mImgSysPacketBg = (ImageView) findViewById(R.id.img_sys_packet_bg);
        mImgQR = (ImageView) findViewById(R.id.img_qr_code);
        mImgTuProp1 = (ImageView) findViewById(R.id.img_tucao_prop1);
        mImgTuProp2 = (ImageView) findViewById(R.id.img_tucao_prop2);
        mImgTuProp3 = (ImageView) findViewById(R.id.img_tucao_prop3);
        mHlHua = (HeartLayout) findViewById(R.id.hl_hua);
        mHlLove = (HeartLayout) findViewById(R.id.hl_love);
        mHlZui = (HeartLayout) findViewById(R.id.hl_zui);
        mLlUpvote = (LinearLayout) findViewById(R.id.ll_upvote);
        mImgUpvote = (ImageView) findViewById(R.id.img_upvote);
        mTvCount = (TextView) findViewById(R.id.tv_upvote_count);
        mRlGift = (RelativeLayout) findViewById(R.id.rl_gift);
        mRlAbord = (RelativeLayout) findViewById(R.id.rl_abord);
        mRlAbordBg = (RelativeLayout) findViewById(R.id.rl_abord_bg);
        mImgAbord = (ImageView) findViewById(R.id.img_abord_bg);
        mImgAbord.getLayoutParams().width = AppDB.getScreenWidth(this);
        mRlAbord.getLayoutParams().width = AppDB.getScreenWidth(this) * 5;
        // Fragment is created here because bindData needs it for setAdapter, and the SHOW_MESSAGE
        // and live-message paths need it for onReceived.
        mMsgListFragment = MsgListFragment.newInstance(getSupportFragmentManager(), R.id.lay_tv_msg_list);
        // Starts the one-second drain loop and the three-second logo loop.
        mHandler.sendEmptyMessage(HANDLER_S);
        mHandler.sendEmptyMessage(HANDLER_LOGO);
        Glide.with(this).load(UserDB.getQRCode(this)).into(mImgQR);
        mImgSysPacketBg.setImageBitmap(ImgTools.readBitmap(this, R.mipmap.caidai));
        mIvDefaultLight01.setImageBitmap(ImgTools.readBitmap(this, R.mipmap.default_light_1));
    }

    @Override
    protected void bindData() {
        // Stamps receiveTime before starting the ISShowMsg poll, so the first replay waits a full
        // interval after the screen opens. The adapter also receives mHandler.
        initReceiver();
        getLatestMessages(0);
        showDefaultAnim();
        mGroupChatAdapter = new GroupChatAdapter(mContext,mHandler);
        mMsgListFragment.setAdapter(mGroupChatAdapter);
        SharedPrefsUtils.setPrefLong(this, "receiveTime", System.currentTimeMillis());
        mHandler.sendEmptyMessage(ISShowMsg);
    }

    /**
     * 摇晃控件
     *
     * @param view        要摇晃的控件
     * @param shakefactor 摇晃的大小
     * @return 摇晃动画
     */
    public static ObjectAnimator shakeView(View view, float shakefactor) {
        //X轴方向的缩放动画，先缩小到0.9f，再放大到1.1f，最后在1.0f的位置恢复为1f
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, 0.9f),
                Keyframe.ofFloat(.2f, 0.9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );
        //y轴方向的缩放
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, 0.9f),
                Keyframe.ofFloat(.2f, 0.9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );
        //Z轴方向的旋转角度   3.0f为顺时针旋转3度， -3.0f为逆时针旋转3度，.1f -.2f -.3f .....等都是每次拨动值的点，让其来回转
        PropertyValuesHolder pvhRotate =
                PropertyValuesHolder.ofKeyframe(View.ROTATION,
                        Keyframe.ofFloat(0f, 0f),
                        Keyframe.ofFloat(.1f, -3f * shakefactor),
                        Keyframe.ofFloat(.2f, -3f * shakefactor),
                        Keyframe.ofFloat(.3f, 3f * shakefactor),
                        Keyframe.ofFloat(.4f, -3f * shakefactor),
                        Keyframe.ofFloat(.5f, 3f * shakefactor),
                        Keyframe.ofFloat(.6f, -3f * shakefactor),
                        Keyframe.ofFloat(.7f, 3f * shakefactor),
                        Keyframe.ofFloat(.8f, -3f * shakefactor),
                        Keyframe.ofFloat(.9f, 3f * shakefactor),
                        Keyframe.ofFloat(1f, 0f)
                );

        // The returned animator is not started and has no duration set; the caller supplies both.
        // Rotation swings by 3 degrees times shakefactor, so a factor of 2 gives ±6 degrees.
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate);
    }

    /**
     * Light 1 runs an animation loaded from a resource. Light 2 grows from 0 to 1.3 times its size
     * about its centre every 5 seconds, repeating without end.
     */
    private void showDefaultAnim() {
        Animation _defultLight = AnimationUtils.loadAnimation(mContext, R.anim.light_anim);
        mIvDefaultLight01.setAnimation(_defultLight);
        _defultLight.start();
        //用ScaleAnimation定义一个缩放动画，前四个参数是控制控件缩放的起始位置倍数，后四个参数是控制缩放中心的,这里设置控件中心的X,Y轴中心点位置与控件自身的中心位置一致
        ScaleAnimation animation = new ScaleAnimation(0f, 1.3f, 0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(5000); // 播放时常
        animation.setRepeatCount(Animation.INFINITE);//设置循环
        mIvDefaultLight02.setAnimation(animation);
        animation.start();
    }

    @Override
    protected void setListener() {
        RongIMClient.setConnectionStatusListener(this);
    }

    /**
     * Only two statuses act: CONNECTED restarts the logo loop and KICKED_OFFLINE_BY_OTHER_CLIENT
     * triggers the login switch. Both go through mHandler rather than touching views from the
     * callback.
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        int val = connectionStatus.getValue();
        if (RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE.getValue() == val) {

        } else if (RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue() == val) {//连接成功
            mHandler.sendEmptyMessage(HANDLER_LOGO);
        } else if (RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING.getValue() == val) {

        } else if (RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.getValue() == val) {//断开连接

        } else if (RongIMClient.ConnectionStatusListener.ConnectionStatus.SERVER_INVALID.getValue() == val) {

        } else if (RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT.getValue() == val) {

        } else if (RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT.getValue() == val) {//在其他设备登录，此设备踢下线
            //跳转到登录页面
            mHandler.sendEmptyMessage(DOUBLE_ACCOUNT);
        }

    }

    /**
     * Only messages whose type equals the GROUP conversation name are handled. The item is
     * broadcast within this package, and doGroupNews is posted to mHandler, so all list and view
     * changes run on the handler's thread. Returns false.
     */
    @Override
    public boolean onReceived(io.rong.imlib.model.Message message, int leftCount) {
        final MsgItem msgItem = MsgTools.getMsgItem(message, mContext);
        String msgType = msgItem.getMsgType();
        if (Conversation.ConversationType.GROUP.name().equals(msgType)) {
            Intent msgIntent = new Intent("MSG_GROUP_ONRECEIVED_ACTION");
            msgIntent.setPackage(getPackageName());
            msgIntent.putExtra("msgItem", msgItem);
            sendBroadcast(msgIntent);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doGroupNews(msgItem);
                }
            });
        }
        return false;
    }

    /**
     * Registers MyReceiver; onDestroy unregisters it when it is non-null.
     */
    private void initReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mReceiver, filter);
    }

    /**
     * isReceive is set before the room check, so messages for other rooms also switch ISShowMsg to
     * its is2Diff check.
     */
    private void doGroupNews(MsgItem msgItem) {
        isReceive = true;
        if (mGroupChatRoomId.equals(msgItem.getTargetId())) {
            if (MsgType.MSGTYPE_OTHER_TEXT == msgItem.getItemType() || MsgType.MSGTYPE_OTHER_VOICE == msgItem.getItemType() || MsgType.MSGTYPE_OTHER_IMAGE == msgItem.getItemType()) {
                SharedPrefsUtils.setPrefLong(this, "receiveTime", System.currentTimeMillis());
                // Inserting at 0 shifts every index up by one, so the cursor is bumped to keep
                // pointing at the same item. Below 100 it can still reach the wrap limit of 99.
                msgItemList.add(0, msgItem);
                if (messageCount < 100) {
                    messageCount++;
                }
            }
            Message _showView = new Message();
            _showView.obj = msgItem;
            _showView.what = 112;
            mHandler.sendMessage(_showView);
            mMsgListFragment.onReceived(msgItem);
            String msgName = msgItem.getMsgTag();
            if (msgName != null) {
                if ("GM_SN_BARRAGE".equals(msgName)) {//弹幕
                    mBarrageMsgList.add(msgItem);
                } else if ("qianghongbao".equals(msgName) || "GM_SN_TOUCH_RIES_OK".equals(msgName) || "qd_wendahongbao".equals(msgName) || "GM_SN_FINGER_OK".equals(msgName)) {
                    mNormalMsgList.add(msgItem);
                } else if ("GM_SN_PA".equals(msgName)) {
                    msgItem.setBpType("1");
                    mPaList.add(msgItem);
                } else if ("GM_SN_PA_FOR_OTHER".equals(msgName)) {
                    msgItem.setBpType("2");
                    mPaList.add(msgItem);
                } else if ("room_pa_birthday".equals(msgName)) {//生日
                    msgItem.setBpType("3");
                    mPaList.add(msgItem);
                } else if ("room_pa_biaobai".equals(msgName)) {//表白
                    msgItem.setBpType("4");
                    mPaList.add(msgItem);
                } else if ("room_pa_tucao".equals(msgName)) {//吐槽
                    msgItem.setBpType("5");
                    mPaList.add(msgItem);
                } else if ("SEND_SYS_RED_MS".equals(msgName)) {//红包
                    final ScaleAnimation animation1 = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation1.setDuration(2500);
                    animation1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mImgSysPacketBg.clearAnimation();
                            animation1.cancel();
                            mImgSysPacketBg.startAnimation(animation1);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    mRlSysPacketView.setVisibility(View.VISIBLE);
                    mImgSysPacketBg.startAnimation(animation1);
                    mHandler.sendEmptyMessage(SYS_PACKET_ANIM);
                    mHandler.sendEmptyMessageDelayed(SYS_LINE_ANIM, 800);
                } else if ("GM_SN_PROP".equals(msgName)) {//打赏道具

                    // Props count only while a Pa view is on screen. Award types 1 to 3 apply to
                    // any head item except room_pa_tucao and also bump the upvote tally; types 4
                    // to 6 apply only to room_pa_tucao.
                    if (mFlayPaView.getChildCount() > 0 && mPaList.size() > 0 ) {
                        if ("1".equals(msgItem.getAwardType())) {
                            if (!mPaList.get(0).getMsgTag().equals("room_pa_tucao")) {
                                giveHua();
                                upvoteAnima();
                            }
                        } else if ("2".equals(msgItem.getAwardType())) {
                            if (!mPaList.get(0).getMsgTag().equals("room_pa_tucao")) {
                                giveLove();
                                upvoteAnima();
                            }
                        } else if ("3".equals(msgItem.getAwardType())) {
                            if (!mPaList.get(0).getMsgTag().equals("room_pa_tucao")) {
                                giveZui();
                                upvoteAnima();
                            }
                        } else if ("4".equals(msgItem.getAwardType())) {
                            if (mPaList.get(0).getMsgTag().equals("room_pa_tucao")) {
                                giveXigua();
                            }
                        } else if ("5".equals(msgItem.getAwardType())) {
                            if (mPaList.get(0).getMsgTag().equals("room_pa_tucao")) {
                                giveAgg();
                            }
                        } else if ("6".equals(msgItem.getAwardType())) {
                            if (mPaList.get(0).getMsgTag().equals("room_pa_tucao")) {
                                giveBann();
                            }
                        }
                    }

                } else if ("GM_SN_GIFT".equals(msgName)) {//礼物
                    // Queued on CallEventQueue3 under showGift; the task only posts 100004, which
                    // builds the view.
                    mGiftList.add(msgItem);
                    CallEventQueue3.getInstance().addTask(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(100004);
                        }
                    }, "showGift", false);
                } else if ("room_notice".equals(msgName)) {//公告
                    // Queued on CallEventQueue4 under showAbord. 100005 frees that tag after the
                    // notice's eleventh pass, so notices scroll one at a time.
                    mAbordList.add(msgItem);
                    CallEventQueue4.getInstance().addTask(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(100005);
                        }
                    }, "showAbord", false);
                }
            }
        }
    }

    /**
     * Each call adds one to the tally. Only the first call starts the pulse chain: 1.0 to 1.3 in
     * 200 ms, 1.3 to 1.4 in 100 ms, 1.4 to 1.0 in 300 ms, a 300 ms pause, then animation1 again.
     * isReceiveProp is never cleared, so the chain runs until onDestroy removes mHandler's pending
     * callbacks.
     */
    private void upvoteAnima() {

        count++;
        mLlUpvote.setVisibility(View.VISIBLE);
        mTvCount.setText(new StringBuffer("+").append(count));
        //首次收到道具时开始循环播放点赞缩放动画
        if (!isReceiveProp) {
            isReceiveProp = true;
            final ScaleAnimation animation1 = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation1.setFillAfter(true);
            animation1.setDuration(200);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    ScaleAnimation animation2 = new ScaleAnimation(1.3f, 1.4f, 1.3f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation2.setFillAfter(true);
                    animation2.setDuration(100);
                    mImgUpvote.startAnimation(animation2);
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            final ScaleAnimation animation2 = new ScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animation2.setDuration(300);
                            mImgUpvote.startAnimation(animation2);
                            animation2.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mImgUpvote.startAnimation(animation1);
                                        }
                                    }, 300);

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mImgUpvote.startAnimation(animation1);
        }
    }


    /**
     * Each give method adds a runnable under the same tag that its handler case later passes to
     * lastSyncTaskOver. hua and Xigua share CallEventQueue, love and Agg share CallEventQueue1,
     * zui and Bann share CallEventQueue2.
     */
    private void giveHua() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(100000);
            }
        }, "SHOWONPROP1", false);
    }

    private void giveLove() {
        CallEventQueue1.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(100001);
            }
        }, "SHOWONPROP2", false);
    }

    private void giveZui() {
        CallEventQueue2.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(100002);
            }
        }, "SHOWONPROP3", false);
    }

    /**
     * Xigua's obj "1" selects the first prop image view in case 100003.
     */
    private void giveXigua() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 100003;
                message.obj = "1";
                mHandler.sendMessage(message);
            }
        }, "SHOWONPROP1", false);
    }

    /**
     * Agg's obj "2" selects the second prop image view in case 100003.
     */
    private void giveAgg() {
        CallEventQueue1.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 100003;
                message.obj = "2";
                mHandler.sendMessage(message);
            }
        }, "SHOWONPROP2", false);
    }

    /**
     * Bann's obj "3" selects the third prop image view in case 100003.
     */
    private void giveBann() {
        CallEventQueue2.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = "3";
                message.what = 100003;
                mHandler.sendMessage(message);
            }
        }, "SHOWONPROP3", false);
    }

    /**
     * On back, sends the tvOutGroup request with the user id, without waiting for its reply. The
     * key still falls through to super, so default back handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Map<String, String> map = new HashMap<>();
            map.put("userId", UserDB.getUserId(TvGroupChatActivity.this));
            map.put("apiId", "8046");

            ApiUser.tvOutGroup(getClass().getSimpleName(), this, map, new FindingMeJsonCallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.i("ln","111");
                }

                @Override
                public void onError(VolleyError error) {
                }
            });

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removing every pending mHandler message stops all self-rescheduling loops. The five queues
     * and the four lists are then emptied, so a later instance starts with no leftover tasks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        CallEventQueue.getInstance().removeAllTask();
        CallEventQueue1.getInstance().removeAllTask();
        CallEventQueue2.getInstance().removeAllTask();
        CallEventQueue3.getInstance().removeAllTask();
        CallEventQueue4.getInstance().removeAllTask();
        mAbordList.clear();
        mBarrageMsgList.clear();
        mGiftList.clear();
        mPaList.clear();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Deserializes the MsgItem carried under "msgItem" and runs it through doGroupNews, the same
     * path as a directly received message.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null) {
                String action = data.getAction();
                if ("MSG_GROUP_ONRECEIVED_ACTION".equals(action)) {
                    MsgItem msgItem = (MsgItem) data.getSerializableExtra("msgItem");
                    doGroupNews(msgItem);
                }
            }
        }
    }
}
