/*
 * Shows one message item as a full-screen overlay, picks one of three layouts from the item's bp
 * type, and runs a per-second countdown that removes the view once it reaches zero. The
 * constructor inflates the layout, binds its views and fills the branch for the type: "1"/"2" get
 * a photo layout, "3"/"4" a birthday/love layout with either a looping video or a hand-and-heart
 * animation chain, and any other value gets a custom layout with a two-stage scale-in. One Handler
 * runs all timed work: the countdown tick, repeated LoveImageView creation for type "4", the
 * delayed content fill for type "3" and the closing hand animations. At teardown it resets the
 * heart layouts and prop images that the host passed in, detaches the view from the host container
 * and drops the head of TvGroupChatActivity.mPaList.
 */
package com.miroro.findingmetv.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.miroro.findingmetv.R;
import com.miroro.findingmetv.db.AppDB;
import com.miroro.findingmetv.model.MsgItem;
import com.miroro.findingmetv.ry.TvGroupChatActivity;
import com.miroro.findingmetv.utils.CallEventQueue;
import com.miroro.findingmetv.utils.CallEventQueue1;
import com.miroro.findingmetv.utils.CallEventQueue2;
import com.miroro.findingmetv.utils.DisplayUtil;
import com.miroro.findingmetv.utils.ImgTools;
import com.miroro.findingmetv.utils.StringUtils;
import com.miroro.findingmetv.widget.propwidget.HeartLayout;

public class PaView extends FrameLayout {


    /**
     * Message code for the countdown tick, which posts itself again every mFSecond ms while
     * mSecond is at least 1.
     */
    private final int HANDLER_SECOND = 0x01;
    /**
     * Message code for the love tick, used only by type "4"; each tick builds a LoveImageView over
     * mRlBg and posts itself again every mFLove ms.
     */
    private final int HANDLER_LOVE = 0x02;

    /**
     * Host container that this view removes itself from when the countdown ends.
     */
    private ViewGroup mVgRoot;

    private MsgItem msgItem;
    private RelativeLayout mRlayPa1, mRlayBirPa;
    private ImageView mImgBg1;
    private Context context;
    /**
     * Remaining seconds, parsed from msgItem.getSeconds() in the constructor; each tick shows the
     * value first and then decrements it.
     */
    private int mSecond = 0;
    private TextView mTvSecond;
    private TextView mTvPaName;//昵称
    private TextView mTvPaContent;//内容
    private ImageView mIvPaPhoto;//图片
    private MyCircleImageView mCivUserHead;//头像
    private LinearLayout mLlBpForMine1, mLlBpForOther1;//自己的爬爬、对方的爬爬
    private MyCircleImageView mCivSendBpHead1, mCivGetBpHead1;
    private TextView mTvSendBpName1, mTvGetBPName1, mTvBpForOtherContent1;//发送者昵称，接收者昵称，内容

    private ImageView mIvBirPa;//图片
    private MyCircleImageView mCivBirUserHead;//发送人头像
    private TextView mTvBirPaName;//发送人昵称
    private TextView mTvBirPaContent;//内容
    private TextView mTvBirSecond;//倒计时
    private RelativeLayout mRlBirPa;


    //生日爬爬
    private ImageView mImgPhotoBg, mImgOnScreenType;
    /**
     * Countdown tick interval in milliseconds; the first tick is also posted with this delay at
     * the end of the constructor.
     */
    private int mFSecond = 1000;
    private int mFLove = 400;
    /**
     * Width-to-height ratio as text; it stays "1" when the item has none, and the type branches
     * run it through Double.parseDouble, so it must be numeric.
     */
    private String picRatio = "1";

    //爱爬爬
    private ImageView mImgLove, mImgHandL, mImgHandR;
    private RelativeLayout mRlHand;

    //birthday
    private VideoView videoView;
    private ImageView mImgBg;
    private RelativeLayout mRlBg;

    //自定义
    private RelativeLayout mRlTucao;
    private ImageView mImgTucaoBg, mImgTucao;
    private RelativeLayout mRlTucaoTime;
    private TextView mTvTucaoTime, mTvTucaoContent;
    private LinearLayout mLlTucao;
    private MyCircleImageView mCivTucao;
    private TextView mTvTucaoName;

    // 点赞道具
    private HeartLayout mHlHua, mHlLove, mHlZui;
    private ImageView mImgTuProp1, mImgTuProp2, mImgTuProp3;
    /**
     * Created and wired only in the type "4" branch; animationListener tells them apart by
     * equals() in onAnimationEnd.
     */
    private Animation animation1, animation2, animation3, animation14, animation4, animation15, animation9, animation10,
            animation11;
    private AnimationSet set2, set3;
    /**
     * Raw-resource URI of the birthday video, kept in a field so the completion listener can
     * restart the same clip.
     */
    private Uri uri;
    private LinearLayout mLlUpvote;

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the view and all four message codes run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_SECOND:
                    // Removing pending ticks before reposting keeps a single tick chain alive even
                    // if the code was posted twice.
                    removeMessages(HANDLER_SECOND);
                    // Example with seconds "3": ticks at 1 s, 2 s and 3 s show 3", 2" and 1", and
                    // the tick at 4 s finds mSecond at 0 and tears the view down.
                    if (mSecond >= 1) {
                        // All three countdown labels are updated whichever layout is visible, so
                        // each branch shows the same count.
                        mTvSecond.setText(mSecond + "\"");
                        mTvBirSecond.setText(mSecond + "\"");
                        mTvTucaoTime.setText(mSecond + "\"");
                        mHandler.sendEmptyMessageDelayed(HANDLER_SECOND, mFSecond);
                        mSecond--;
                    } else {
                        // Teardown first resets the host-owned heart layouts and prop images,
                        // which were passed in through the first constructor and outlive this
                        // view.
                        mHlHua.clearAnimation();
                        mHlLove.clearAnimation();
                        mHlZui.clearAnimation();
                        mImgTuProp1.setVisibility(GONE);
                        mImgTuProp1.setImageResource(0);
                        mImgTuProp1.setBackgroundResource(0);
                        mImgTuProp1.setImageBitmap(null);
                        mImgTuProp1.clearAnimation();
                        mImgTuProp2.setVisibility(GONE);
                        mImgTuProp2.setImageResource(0);
                        mImgTuProp2.setBackgroundResource(0);
                        mImgTuProp2.setImageBitmap(null);
                        mImgTuProp2.clearAnimation();
                        mImgTuProp3.setVisibility(GONE);
                        mImgTuProp3.setImageResource(0);
                        mImgTuProp3.setBackgroundResource(0);
                        mImgTuProp3.setImageBitmap(null);
                        mImgTuProp3.clearAnimation();
                        mLlUpvote.setVisibility(GONE);
                        // Clears the three shared CallEventQueue singletons along with this view's
                        // own visuals.
                        CallEventQueue.getInstance().removeAllTask();
                        CallEventQueue1.getInstance().removeAllTask();
                        CallEventQueue2.getInstance().removeAllTask();
                        // Removing the children of mRlBg drops any LoveImageView content added by
                        // love ticks.
                        mRlBg.removeAllViews();
                        // Detaches this view from the host container passed to the constructor.
                        mVgRoot.removeView(PaView.this);
                        // Drops pending love ticks so no more LoveImageViews are created after the
                        // view is detached.
                        mHandler.removeMessages(HANDLER_LOVE);
                        mHandler = null;
                        // Drops the head of the activity's static list, guarded so an empty list
                        // is left alone.
                        if (TvGroupChatActivity.mPaList.size() > 0) {
                            TvGroupChatActivity.mPaList.remove(0);
                        }
                        destroyDrawingCache();
                    }
                    break;
                case HANDLER_LOVE:
                    removeMessages(HANDLER_LOVE);
                    new LoveImageView(context, mRlBg);
                    sendEmptyMessageDelayed(HANDLER_LOVE, mFLove);
                    break;
                // Posted 2500 ms after construction for type "3": the photo frame is shown only
                // when the item has a picture URL, then the content, name and avatar are filled.
                case 0x03:
                    removeMessages(0x03);
                    if (!StringUtils.isEmpty(msgItem.getPicUrl())) {
                        mRlBirPa.setVisibility(VISIBLE);
                        Glide.with(context).load(msgItem.getPicUrl()).centerCrop().into
                                (mIvBirPa);
                    } else {
                        mRlBirPa.setVisibility(GONE);
                    }
                    mTvBirSecond.setVisibility(VISIBLE);
                    mTvBirPaContent.setText(msgItem.getContent());
                    mTvBirPaName.setText(msgItem.getTargetName());
                    mImgPhotoBg.setImageResource(R.mipmap.tx_bg);
                    mImgOnScreenType.setImageResource(R.mipmap.pic_birthday);
                    mCivBirUserHead.setBackgroundResource(R.drawable.c_ava_bg_shape);
                    Glide.with(context).load(msgItem.getTargetAvatar()).into(mCivBirUserHead);
                    break;
                // Posted 2000 ms after set3 ends; the ends of these three animations hide the
                // hands and then the whole hand container through animationListener.
                case 11:
                    removeMessages(11);
                    mImgHandL.startAnimation(animation9);
                    mImgHandR.startAnimation(animation10);
                    mImgLove.startAnimation(animation11);
                    break;
            }
        }
    };

    /**
     * Host-facing constructor: it delegates first, so these host views are still null while the
     * main constructor body runs; only the teardown tick uses them, and that tick comes at least
     * mFSecond ms later.
     */
    public PaView(Context context, MsgItem msgItem, ViewGroup vp
            , HeartLayout h, HeartLayout h1, HeartLayout h2,
                  ImageView mImgTuProp1, ImageView mImgTuProp2, ImageView mImgTuProp3, LinearLayout mLlUpvote) {
        this(context, null, msgItem, vp);
        this.mHlHua = h;
        this.mHlLove = h1;
        this.mHlZui = h2;
        this.mImgTuProp1 = mImgTuProp1;
        this.mImgTuProp2 = mImgTuProp2;
        this.mImgTuProp3 = mImgTuProp3;
        this.mLlUpvote = mLlUpvote;
    }

    public PaView(Context context, AttributeSet attrs, MsgItem msgItem, ViewGroup vp) {
        this(context, attrs, 0, msgItem, vp);
    }

    /**
     * Main constructor: binds every view, then chooses the layout from msgItem.getBpType() and
     * finally starts the countdown; getSeconds() must parse as an int, or Integer.parseInt throws.
     */
    public PaView(Context context, AttributeSet attrs, int defStyleAttr, MsgItem msgItem, ViewGroup vp) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.msgItem = msgItem;
        this.mVgRoot = vp;

        inflate(context, R.layout.layout_pa, this);
        mRlayPa1 = (RelativeLayout) findViewById(R.id.lay_pa1);
        mImgBg1 = (ImageView) findViewById(R.id.iv_pa_01_bg);
        mRlayBirPa = (RelativeLayout) findViewById(R.id.rl_birthday_bp);

        mTvSecond = (TextView) findViewById(R.id.tv_pa_second);
        mTvPaName = (TextView) findViewById(R.id.tv_for_mine_name1);
        mTvPaContent = (TextView) findViewById(R.id.tv_for_mine_content1);
        mIvPaPhoto = (ImageView) findViewById(R.id.iv_pa_photo);
        mCivUserHead = (MyCircleImageView) findViewById(R.id.civ_for_mine_ava1);
        mLlBpForMine1 = (LinearLayout) findViewById(R.id.ll_bp_for_mine_bp1);
        mLlBpForOther1 = (LinearLayout) findViewById(R.id.ll_bp_for_other_bp1);
        mCivSendBpHead1 = (MyCircleImageView) findViewById(R.id.civ_bp_for_other_ava_mine1);
        mCivGetBpHead1 = (MyCircleImageView) findViewById(R.id.civ_bp_for_other_ava_other1);
        mTvSendBpName1 = (TextView) findViewById(R.id.tv_bp_for_other_name_mine1);
        mTvGetBPName1 = (TextView) findViewById(R.id.tv_bp_for_other_name_other1);
        mTvBpForOtherContent1 = (TextView) findViewById(R.id.tv_bp_for_other_content1);

        mIvBirPa = (ImageView) findViewById(R.id.img_bir_photo);
        mCivBirUserHead = (MyCircleImageView) findViewById(R.id.civ_bp_birthday);
        mTvBirPaName = (TextView) findViewById(R.id.tv_bp_birthday_name);
        mTvBirPaContent = (TextView) findViewById(R.id.tv_bp_birthday_content);
        mTvBirSecond = (TextView) findViewById(R.id.tv_bp_birthday_time);
        mRlBirPa = (RelativeLayout) findViewById(R.id.rl_birthday_photo);

        mImgPhotoBg = (ImageView) findViewById(R.id.img_photo_bg);
        mImgOnScreenType = (ImageView) findViewById(R.id.img_onscreen_type);

        mSecond = Integer.parseInt(msgItem.getSeconds());

        mImgLove = (ImageView) findViewById(R.id.img_love);
        mRlHand = (RelativeLayout) findViewById(R.id.rl_hand);
        mImgHandL = (ImageView) findViewById(R.id.img_hand_l);
        mImgHandR = (ImageView) findViewById(R.id.img_hand_r);
        videoView = (VideoView) findViewById(R.id.video_view);
        mImgBg = (ImageView) findViewById(R.id.img_bg);
        mRlBg = (RelativeLayout) findViewById(R.id.rl_bg);
        // Sizes the background container to the screen width and height reported by AppDB.
        mRlBg.getLayoutParams().width = AppDB.getScreenWidth(context);
        mRlBg.getLayoutParams().height = AppDB.getScreenHeight(context);

        // 自定义爬爬
        mRlTucao = (RelativeLayout) findViewById(R.id.rl_tucao);
        mImgTucaoBg = (ImageView) findViewById(R.id.img_tucao_bg);
        mImgTucao = (ImageView) findViewById(R.id.img_tucao);
        mRlTucaoTime = (RelativeLayout) findViewById(R.id.rl_tucao_time);
        mTvTucaoTime = (TextView) findViewById(R.id.tv_tucao_time);
        mTvTucaoContent = (TextView) findViewById(R.id.tv_tucao_content);
        mLlTucao = (LinearLayout) findViewById(R.id.ll_tucap);
        mCivTucao = (MyCircleImageView) findViewById(R.id.civ_tucao);
        mTvTucaoName = (TextView) findViewById(R.id.tv_tucao_name);

        // An empty ratio keeps the default "1", so the type "1"/"2" photo becomes screen height by
        // screen height.
        if (!StringUtils.isEmpty(msgItem.getPicRatio())) {
            picRatio = msgItem.getPicRatio();
        }


        // Types "1" and "2" share the photo layout; the photo height is the screen height and its
        // width follows picRatio.
        if ("1".equals(msgItem.getBpType()) || "2".equals(msgItem.getBpType())) {
            mRlayPa1.setVisibility(VISIBLE);
            mRlayBirPa.setVisibility(GONE);
            mRlTucao.setVisibility(GONE);
            mImgBg1.setImageBitmap(ImgTools.readBitmap(context, R.mipmap.pa_bg));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvPaPhoto.getLayoutParams();
            layoutParams.height = AppDB.getScreenHeight(context);
            // A ratio of 0 or below falls back to a square; otherwise width is height times ratio,
            // e.g. height 1080 and ratio "1.5" give width 1620.
            if (Double.parseDouble(picRatio) <= 0) {
                layoutParams.width = AppDB.getScreenHeight(context);
            } else {
                layoutParams.width = (int) (AppDB.getScreenHeight(context) * Double
                        .parseDouble(picRatio));
            }
            Glide.with(context).load(msgItem.getPicUrl()).centerCrop().into(mIvPaPhoto);
            // Type "1" shows one block with the target's name and avatar, while type "2" shows
            // both sender and receiver.
            if ("1".equals(msgItem.getBpType())) {
                mLlBpForMine1.setVisibility(VISIBLE);
                mLlBpForOther1.setVisibility(GONE);
                // Empty content hides the text view instead of leaving a blank line.
                if (StringUtils.isEmpty(msgItem.getContent())) {
                    mTvPaContent.setVisibility(GONE);
                } else {
                    mTvPaContent.setVisibility(VISIBLE);
                    mTvPaContent.setText(msgItem.getContent());
                }
                mTvPaName.setText(msgItem.getTargetName());
                Glide.with(context).load(msgItem.getTargetAvatar()).into(mCivUserHead);
            } else {
                //自己发给对方
                mLlBpForMine1.setVisibility(GONE);
                mLlBpForOther1.setVisibility(VISIBLE);
                //发送人头像
                Glide.with(context).load(msgItem.getUserAvatar()).into(mCivSendBpHead1);
                //接收人头像
                Glide.with(context).load(msgItem.getTargetAvatar()).into(mCivGetBpHead1);
                //发送人昵称
                mTvSendBpName1.setText(msgItem.getUserName());
                //接收人昵称
                mTvGetBPName1.setText(msgItem.getTargetName());
                if (StringUtils.isEmpty(msgItem.getContent())) {
                    mTvBpForOtherContent1.setVisibility(GONE);
                } else {
                    mTvBpForOtherContent1.setVisibility(VISIBLE);
                    mTvBpForOtherContent1.setText(msgItem.getContent());
                }
            }
        } else if ("3".equals(msgItem.getBpType()) || "4".equals(msgItem.getBpType())) {
            mRlayPa1.setVisibility(GONE);
            mRlTucao.setVisibility(GONE);
            mRlayBirPa.setVisibility(VISIBLE);
            mTvBirPaContent.setTextColor(Color.parseColor("#ffffff"));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIvBirPa.getLayoutParams();
            //适配手机屏幕
            if (Double.parseDouble(picRatio) > 1) {
                lp.width = AppDB.getScreenWidth(context) / 2 - 100;
                lp.height = (int) (lp.width / (Double
                        .parseDouble(picRatio)));
            } else {
                lp.height = AppDB.getScreenWidth(context) / 2 - 100;
                lp.width = (int) (lp.height * Double
                        .parseDouble(picRatio));
            }
            // Type "3" plays the birthday video behind the content and defers filling text and
            // avatar to message 0x03.
            if ("3".equals(msgItem.getBpType())) {
                mTvBirSecond.setVisibility(GONE);
                mRlHand.setVisibility(GONE);
                mImgBg.setImageBitmap(ImgTools.readBitmap(context, R.mipmap.pic_birthday2));
                // Builds the raw-resource URI from the package name and the raw id of the birthday
                // clip.
                uri = Uri.parse("android.resource://com.miroro.findingmetv/" + R.raw.birthday);
                videoView.setVideoURI(uri);
                videoView.start();
                // Once the video is prepared, the static background fades out over 300 ms and is
                // hidden at the end so the video shows through.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                        alphaAnimation.setDuration(300);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mImgBg.setVisibility(GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        mImgBg.startAnimation(alphaAnimation);
                    }
                });
                // Restarting the same URI on completion loops the video for as long as the view
                // lives.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoView.setVideoURI(uri);
                        videoView.start();
                    }
                });
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImgPhotoBg.getLayoutParams();
                layoutParams.width = (int) DisplayUtil.dip2px(context, 405);
                layoutParams.height = (int) DisplayUtil.dip2px(context, 309);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mTvBirPaContent
                        .getLayoutParams();
                linearParams.topMargin = -(int) DisplayUtil.dip2px(context, 30);
                // With a picture, the text is smaller (66) and has no side margins; without one it
                // grows to 75 with 40 dp side margins.
                if (!StringUtils.isEmpty(msgItem.getPicUrl())) {
                    mTvBirPaContent.setTextSize(66);
                    linearParams.leftMargin = 0;
                    linearParams.rightMargin = 0;
                } else {
                    mTvBirPaContent.setTextSize(75);
                    linearParams.leftMargin = (int) DisplayUtil.dip2px(context, 40);
                    linearParams.rightMargin = (int) DisplayUtil.dip2px(context, 40);
                }
                // Content fill is delayed 2500 ms while the countdown tick already runs from the
                // end of the constructor.
                mHandler.sendEmptyMessageDelayed(0x03, 2500);
            } else {
                // Type "4": the hands slide in, a heart grows and settles, and love ticks keep
                // adding LoveImageViews until teardown.
                mImgBg.setImageBitmap(ImgTools.readBitmap(context, R.mipmap.birthday_bg));
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mTvBirPaContent
                        .getLayoutParams();
                linearParams.topMargin = (int) DisplayUtil.dip2px(context, 20);
                if (!StringUtils.isEmpty(msgItem.getPicUrl())) {
                    mRlBirPa.setVisibility(VISIBLE);
                    mTvBirPaContent.setTextSize(66);
                    linearParams.leftMargin = 0;
                    linearParams.rightMargin = 0;
                    Glide.with(context).load(msgItem.getPicUrl()).centerCrop().into
                            (mIvBirPa);
                } else {
                    mRlBirPa.setVisibility(GONE);
                    mTvBirPaContent.setTextSize(75);
                    linearParams.leftMargin = (int) DisplayUtil.dip2px(context, 40);
                    linearParams.rightMargin = (int) DisplayUtil.dip2px(context, 40);
                }
                mTvBirPaContent.setTextColor(Color.parseColor("#f4c705"));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImgPhotoBg.getLayoutParams();
                layoutParams.width = (int) DisplayUtil.dip2px(context, 282);
                layoutParams.height = (int) DisplayUtil.dip2px(context, 178);
                layoutParams.topMargin = (int) DisplayUtil.dip2px(context, 60);
                layoutParams.leftMargin = (int) DisplayUtil.dip2px(context, 75);

                mRlHand.setVisibility(VISIBLE);
                mImgHandR.setVisibility(VISIBLE);
                mImgHandL.setVisibility(VISIBLE);

                // Chain: animation1 and animation2 move the hands; the end of animation1 starts
                // set2 (heart scales 0 to 1.4 and fades in over 800 ms), then set3 (1.4 to 1 over
                // 500 ms), then message 11 two seconds later.
                animation1 = AnimationUtils.loadAnimation(context, R.anim.split_screen_out);
                animation2 = AnimationUtils.loadAnimation(context, R.anim.split_screen_in);
                animation3 = new ScaleAnimation(0, 1.4f, 0, 1.4f, Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animation14 = new AlphaAnimation(0, 1);

                animation4 = new ScaleAnimation(1.4f, 1f, 1.4f, 1f, Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                // An alpha of 1 to 1 holds the heart fully opaque while it is paired with the
                // shrink in set3.
                animation15 = new AlphaAnimation(1, 1);
                animation9 = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
                animation10 = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
                animation11 = new ScaleAnimation(1f, 1.8f, 1f, 1.8f, Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                animation3.setDuration(800);
                animation4.setDuration(500);
                animation11.setDuration(800);
                animation14.setDuration(800);
                animation15.setDuration(800);

                // The true argument makes each set's animations share the set's interpolator.
                set2 = new AnimationSet(true);
                set3 = new AnimationSet(true);

                set2.addAnimation(animation3);
                set2.addAnimation(animation14);

                set3.addAnimation(animation4);
                set3.addAnimation(animation15);

                // One listener serves the whole chain and tells the animations apart by identity;
                // animation2 gets no listener, so the chain moves on when animation1 ends.
                set2.setAnimationListener(animationListener);
                set3.setAnimationListener(animationListener);
                animation1.setAnimationListener(animationListener);
                animation9.setAnimationListener(animationListener);
                animation10.setAnimationListener(animationListener);
                animation11.setAnimationListener(animationListener);

                mImgHandL.startAnimation(animation1);
                mImgHandR.startAnimation(animation2);

                mImgPhotoBg.setImageResource(R.mipmap.photo_bg_bb);
                mImgOnScreenType.setImageResource(R.mipmap.pic_love);
                mTvBirPaContent.setText(msgItem.getContent());
                mTvBirPaName.setText(msgItem.getTargetName());
                mCivBirUserHead.setBackgroundResource(R.drawable.c_ava_bg_shape);
                Glide.with(context).load(msgItem.getTargetAvatar()).into(mCivBirUserHead);
                // Starts the love ticks, which repeat every mFLove ms until teardown removes them.
                mHandler.sendEmptyMessageDelayed(HANDLER_LOVE, mFLove);
            }
        } else {
            //自定义爬爬
            mRlTucao.setVisibility(VISIBLE);
            mImgTucaoBg.setVisibility(VISIBLE);
            mRlayPa1.setVisibility(GONE);
            mRlayBirPa.setVisibility(GONE);

            // Pivot at (1, 1) relative to the view makes the background grow out of its
            // bottom-right corner over one second.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
                    1, Animation.RELATIVE_TO_SELF, 1);
            scaleAnimation.setDuration(1000);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Second stage: the time block scales from its centre and fades in while
                    // avatar, name, picture and content are loaded only now.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(1000);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(1000);
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(alphaAnimation);
                    mRlTucaoTime.setVisibility(VISIBLE);
                    mLlTucao.setVisibility(VISIBLE);
                    mRlTucaoTime.startAnimation(animationSet);
                    Glide.with(context).load(msgItem.getTargetAvatar()).into(mCivTucao);
                    mTvTucaoName.setText(msgItem.getTargetName());
                    Glide.with(context).load(msgItem.getPicUrl()).into(mImgTucao);
                    mTvTucaoContent.setText(msgItem.getContent());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mImgTucaoBg.startAnimation(scaleAnimation);
        }
        // Starts the countdown for every type; the first tick comes after mFSecond ms.
        mHandler.sendEmptyMessageDelayed(HANDLER_SECOND, mFSecond);
    }

    /**
     * Shared end handler that moves the type "4" animation chain along.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // When the hand slide ends, both hand animations are stopped and cleared before the
            // heart starts growing with set2.
            if (animation1.equals(animation)) {
                animation1.cancel();
                animation2.cancel();
                mImgHandR.clearAnimation();
                mImgHandL.clearAnimation();
                mImgLove.setVisibility(VISIBLE);
                mImgLove.startAnimation(set2);
            } else if (set2.equals(animation)) {
                set2.cancel();
                mImgLove.startAnimation(set3);
            } else if (set3.equals(animation)) {
                set3.cancel();
                // Holds the settled heart for two seconds before message 11 plays the exit
                // animations.
                mHandler.sendEmptyMessageDelayed(11, 2000);
            } else if (animation9.equals(animation)) {
                // The ends of animation9 and animation10 hide each hand, and the end of
                // animation11 hides the whole hand container.
                mImgHandL.setVisibility(GONE);
            } else if (animation10.equals(animation)) {
                mImgHandR.setVisibility(GONE);
            } else if (animation11.equals(animation)) {
                mRlHand.setVisibility(GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


}
