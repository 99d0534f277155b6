/*
 * Plays a one-shot two-player game result card for a MsgItem and then removes itself from the
 * given root layout. A Handler chains the steps. HAND_SHOW fires 10 ms after construction and runs
 * showAnim0, which slides in both avatars, pops the VS mark and starts the frame animations.
 * HAND_RESULT fires 500 ms later and shows the final images. HAND_ANIM_01 fires 3 s after that and
 * switches to the winner panel. HAND_ANIM_02 fires 3 s later still and removes the view, about 6.5
 * s in all. The message tag selects the finger-game or dice images.
 */
package com.miroro.findingmetv.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miroro.findingmetv.R;
import com.miroro.findingmetv.listener.AnimListener;
import com.miroro.findingmetv.model.MsgItem;

public class GameNormalView extends FrameLayout {

    private MsgItem mMsgItem;
    private RelativeLayout mRlayGame;
    private ImageView mIvGameLeft;
    private ImageView mIvGameVs;
    private ImageView mIvGameRight;
    private MyCircleImageView mCivGameLeft;
    private MyCircleImageView mCivGameRight;
    private TextView mTvWin;
    private MyCircleImageView mCivWinHead;
    private TextView mTvWin1;
    private RelativeLayout mRlayWinChild;
    private LinearLayout mLayWinGame;
    private ViewGroup mVpRoot;

    /**
     * Message codes for mHandler. They fire in the order HAND_SHOW, HAND_RESULT, HAND_ANIM_01,
     * HAND_ANIM_02, not in numeric order.
     */
    private final int HAND_ANIM_01 = 0;
    private final int HAND_ANIM_02 = 1;
    private final int HAND_RESULT = 2;
    private final int HAND_SHOW = 3;

    public GameNormalView(Context context, ViewGroup vpGameRootLayout, MsgItem msgItem) {
        super(context);
        this.mMsgItem = msgItem;
        this.mVpRoot = vpGameRootLayout;
        initView(context);
    }


    /**
     * Replaces the running frame animations with the final image for each side, then starts the 3
     * s wait before the winner panel.
     */
    private void showResult() {
        if (mMsgItem.getMsgTag().equals("GM_SN_FINGER_OK")) {
            // In this branch the user's key sets the right image and the target's key sets the
            // left; the dice branch below does the reverse. Keys outside 1 to 3 leave the
            // animation background from showAnim0 in place. Integer.valueOf throws
            // NumberFormatException on a non-numeric key.
            switch (Integer.valueOf(mMsgItem.getShowKey())) {
                case 1:
                    mIvGameRight.setBackgroundResource(R.mipmap.pic_bu_1);
                    break;
                case 2:
                    mIvGameRight.setBackgroundResource(R.mipmap.pic_bu_2);
                    break;
                case 3:
                    mIvGameRight.setBackgroundResource(R.mipmap.pic_bu_3);
                    break;
            }
            // 对方
            switch (Integer.valueOf(mMsgItem.getTargetShowKey())) {
                case 1:
                    mIvGameLeft.setBackgroundResource(R.mipmap.pic_bu_1);
                    break;
                case 2:
                    mIvGameLeft.setBackgroundResource(R.mipmap.pic_bu_2);
                    break;
                case 3:
                    mIvGameLeft.setBackgroundResource(R.mipmap.pic_bu_3);
                    break;
            }
        } else if (mMsgItem.getMsgTag().equals("GM_SN_TOUCH_RIES_OK")) {
            // Dice keys 1 to 6 each map to a face image; any other number keeps the rolling
            // animation background.
            switch (Integer.valueOf(mMsgItem.getShowKey())) {
                case 1:
                    mIvGameLeft.setBackgroundResource(R.mipmap.sz1);
                    break;
                case 2:
                    mIvGameLeft.setBackgroundResource(R.mipmap.sz2);
                    break;
                case 3:
                    mIvGameLeft.setBackgroundResource(R.mipmap.sz3);
                    break;
                case 4:
                    mIvGameLeft.setBackgroundResource(R.mipmap.sz4);
                    break;
                case 5:
                    mIvGameLeft.setBackgroundResource(R.mipmap.sz5);
                    break;
                case 6:
                    mIvGameLeft.setBackgroundResource(R.mipmap.sz6);
                    break;
            }
            switch (Integer.valueOf(mMsgItem.getTargetShowKey())) {
                case 1:
                    mIvGameRight.setBackgroundResource(R.mipmap.sz1);
                    break;
                case 2:
                    mIvGameRight.setBackgroundResource(R.mipmap.sz2);
                    break;
                case 3:
                    mIvGameRight.setBackgroundResource(R.mipmap.sz3);
                    break;
                case 4:
                    mIvGameRight.setBackgroundResource(R.mipmap.sz4);
                    break;
                case 5:
                    mIvGameRight.setBackgroundResource(R.mipmap.sz5);
                    break;
                case 6:
                    mIvGameRight.setBackgroundResource(R.mipmap.sz6);
                    break;
            }
        }

        // This slides in the winner line on the game panel as the result appears, whatever tag the
        // message carried.
        mTvWin1.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.board_right_in));
        mHandler.sendEmptyMessageDelayed(HAND_ANIM_01,3 * 1000);
    }

    /**
     * The Glide loads start asynchronous image fetches into the avatar views. The result panel's
     * head is chosen here, well before that panel is shown.
     */
    private void initView(Context context) {
        inflate(context, R.layout.item_game, this);
        mRlayGame = (RelativeLayout) findViewById(R.id.lay_game);
        // game
        mCivGameLeft = (MyCircleImageView) findViewById(R.id.civ_game_left);// 左头像
        mCivGameRight = (MyCircleImageView) findViewById(R.id.civ_game_right);// 右头像
        mIvGameVs = (ImageView) findViewById(R.id.iv_vs);// VS标志
        mIvGameLeft = (ImageView) findViewById(R.id.iv_game_left);// 左侧 出拳的手势
        mIvGameRight = (ImageView) findViewById(R.id.iv_game_right);// 右侧 出拳的手势

        mTvWin1 = (TextView) findViewById(R.id.tv_game_01_win);// 胜利信息2

        mLayWinGame = (LinearLayout) findViewById(R.id.lay_win_root);
        mRlayWinChild = (RelativeLayout) findViewById(R.id.lay_win_child);
        mCivWinHead = (MyCircleImageView) findViewById(R.id.civ_win_head);
        mTvWin = (TextView) findViewById(R.id.tv_win_name);// 胜利信息1

        Glide.with(context).load(mMsgItem.getUserAvatar()).into(mCivGameLeft);
        Glide.with(context).load(mMsgItem.getTargetAvatar()).into(mCivGameRight);

        String winner = "";
        // Only an exact match of winner id to user id makes the user the winner; every other
        // value, including the target id, names the target.
        if (mMsgItem.getWinnerId().equals(mMsgItem.getUserId())) {
            winner = mMsgItem.getUserName();
            Glide.with(context).load(mMsgItem.getUserAvatar()).into(mCivWinHead);
        } else {
            winner = mMsgItem.getTargetName();
            Glide.with(context).load(mMsgItem.getTargetAvatar()).into(mCivWinHead);
        }

        // The same winner text goes to both labels. mTvWin1 shows on the game panel at the result,
        // and mTvWin shows on the winner panel afterwards.
        mTvWin.setText(Html.fromHtml(winner + "<font color='#ff00a1'>获胜</font>"));
        mTvWin1.setText(Html.fromHtml(winner + "<font color='#ff00a1'>获胜</font>"));
        // The 10 ms delay makes the sequence start on a later message, after the constructor has
        // returned.
        mHandler.sendEmptyMessageDelayed(HAND_SHOW,10);
    }

    /**
     * As a field initializer this runs before the constructor body, so mHandler already exists
     * when initView schedules HAND_SHOW. The no-argument Handler binds to the looper of the thread
     * creating the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HAND_ANIM_01:
                    showAnim2();
                    break;
                case HAND_ANIM_02:
                    // This is the last step: it detaches the view, drops every pending message and
                    // nulls the handler. Nothing may post to mHandler after this.
                    mVpRoot.removeView(GameNormalView.this);
                    GameNormalView.this.destroyDrawingCache();
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                    break;
                case HAND_RESULT:
                    showResult();
                    break;
                case HAND_SHOW:
                    showAnim0();
                    break;
            }
        }
    };


    /**
     * First step of the sequence: it starts the avatar slide, the VS pop and both hand or dice
     * frame animations, then schedules the result.
     */
    private void showAnim0() {
        if (mMsgItem.getMsgTag().equals("GM_SN_FINGER_OK")) {
            // The casts to AnimationDrawable further down require these backgrounds to be frame
            // animations.
            mIvGameLeft.setBackgroundResource(R.drawable.jian_anim_2);
            mIvGameRight.setBackgroundResource(R.drawable.jian_anim_1);
        } else if (mMsgItem.getMsgTag().equals("GM_SN_TOUCH_RIES_OK")) {
            mIvGameLeft.setBackgroundResource(R.drawable.sz_anim_2);
            mIvGameRight.setBackgroundResource(R.drawable.sz_anim_1);
        }

        // One Animation instance is shared by both avatars, so they slide in together. Its start
        // callback makes both avatars visible.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.board_top_in);
        mCivGameLeft.setAnimation(animation);
        mCivGameRight.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mCivGameLeft.setVisibility(VISIBLE);
                mCivGameRight.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mCivGameLeft.startAnimation(animation);
        mCivGameRight.startAnimation(animation);

        // The VS mark grows from 0.5 to 1.3 of its size over 300 ms on both axes. Starting the X
        // scale reveals the VS mark and both hand images.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleHeadX = ObjectAnimator.ofFloat(mIvGameVs, SCALE_X, 0.5f, 1.3f);
        ObjectAnimator scaleHeadY = ObjectAnimator.ofFloat(mIvGameVs, SCALE_Y, 0.5f, 1.3f);
        scaleHeadX.addListener(new AnimListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mIvGameVs.setVisibility(VISIBLE);
                mIvGameLeft.setVisibility(VISIBLE);
                mIvGameRight.setVisibility(VISIBLE);
            }
        });

        animatorSet.setDuration(300);
        animatorSet.play(scaleHeadX).with(scaleHeadY);
        animatorSet.start();
        ((AnimationDrawable) (mIvGameLeft.getBackground())).start();
        ((AnimationDrawable) (mIvGameRight.getBackground())).start();
        mHandler.sendEmptyMessageDelayed(HAND_RESULT, 500);// 延迟出结果
    }

    /**
     * Hides the game panel and shows the winner panel with the avatar dropping in and the text
     * rising in. Removal follows 3 s later.
     */
    private void showAnim2() {
        mRlayGame.setVisibility(GONE);
        mLayWinGame.setVisibility(VISIBLE);

        mRlayWinChild.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.board_top_in));// 头像
        mTvWin.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.board_bottom_in));// 获胜

        mRlayWinChild.setVisibility(VISIBLE);
        mTvWin.setVisibility(VISIBLE);
        mHandler.sendEmptyMessageDelayed(HAND_ANIM_02, 3 * 1000);
    }
}
