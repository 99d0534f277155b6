/*
 * Shows a one-shot red-packet announcement for a MsgItem and then removes itself from the given
 * root layout. The constructor binds the views, and initData fills in the target's name and avatar
 * and picks images by message tag. A Handler runs showAnim1 10 ms later to slide the header pieces
 * in. For the question tag, showAnim2 follows 2 s later with the question-and-answer panel for 4 s
 * before HAND_ANIM_END removes the view. Every other tag goes to removal 2 s after showAnim1.
 */
package com.miroro.findingmetv.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miroro.findingmetv.R;
import com.miroro.findingmetv.model.MsgItem;

public class GameQuestionView extends FrameLayout {

    private MsgItem mMsgItem;
    private ViewGroup mVpRoot;
    /**
     * 全部布局
     */
    private LinearLayout mLayGame;
    /**
     * 哪种红包(图片)
     */
    private ImageView mIvHbType1;
    /**
     * 用户头像
     */
    private MyCircleImageView mCivUserHead;
    /**
     * 用户名字
     */
    private TextView mTvName;
    /**
     * 哪种红包(文字)
     */
    private ImageView mIvHbType2;
    /**
     * 默认图片
     */
    private ImageView mIvDefaultQiang;
    /**
     * 结果页父布局
     */
    private LinearLayout mLayResultRoot;
    /**
     * 回答参考
     */
    private RelativeLayout mRlayResultQuestion;
    /**
     * 回答结果
     */
    private RelativeLayout mRlayResultResult;
    /**
     * 回答参考 TV
     */
    private TextView mTvResultQuestion;
    /**
     * 回答结果 TV
     */
    private TextView mTvResultResult;

    /**
     * Message codes for mHandler: HAND_SHOW starts the header, HAND_TYPE_2 shows the answer panel,
     * and HAND_ANIM_END removes the view.
     */
    private final int HAND_ANIM_END = 0;
    private final int HAND_TYPE_2 = 1;
    private final int HAND_SHOW = 2;

    public GameQuestionView(Context context, ViewGroup vpGameRootLayout, MsgItem msgItem) {
        super(context);
        this.mVpRoot = vpGameRootLayout;
        this.mMsgItem = msgItem;
        inflate(context, R.layout.item_game_q, this);
        mLayGame = (LinearLayout) findViewById(R.id.lay_game);
        mIvHbType1 = (ImageView) findViewById(R.id.iv_hb_type1);
        mCivUserHead = (MyCircleImageView) findViewById(R.id.civ_user_head);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mIvHbType2 = (ImageView) findViewById(R.id.iv_hb_type2);
        mIvDefaultQiang = (ImageView) findViewById(R.id.iv_default_qiang);

        mLayResultRoot = (LinearLayout) findViewById(R.id.lay_result_root);
        mRlayResultQuestion = (RelativeLayout) findViewById(R.id.lay_q_question);
        mRlayResultResult = (RelativeLayout) findViewById(R.id.lay_q_result);
        mTvResultQuestion = (TextView) findViewById(R.id.tv_question);
        mTvResultResult = (TextView) findViewById(R.id.tv_result);

        initData();
    }

    /**
     * For qianghongbao only the two images change, and the question and answer text stays unset.
     * That panel is reached only by the question tag. A tag matching neither branch keeps the
     * layout's own images.
     */
    private void initData() {
        mTvName.setText(mMsgItem.getTargetName());
        if (mMsgItem.getMsgTag().equals("qd_wendahongbao")) {// 是问题红包
            mIvHbType1.setBackgroundResource(R.mipmap.hb_ask);
            mIvHbType2.setBackgroundResource(R.mipmap.title_ask);
            mTvResultQuestion.setText(mMsgItem.getContent());//问题题目
            mTvResultResult.setText(mMsgItem.getAnswer());//问题答案
        } else if(mMsgItem.getMsgTag().equals("qianghongbao")){
            mIvHbType1.setBackgroundResource(R.mipmap.hb_photo);
            mIvHbType2.setBackgroundResource(R.mipmap.title_zp);
        }
        Glide.with(getContext()).load(mMsgItem.getTargetAvatar()).into(mCivUserHead);
        // Delaying the header animation to a later message lets the constructor return first.
        mHandler.sendEmptyMessageDelayed(HAND_SHOW, 10);
    }

    /**
     * This field initializer runs before the constructor body, so mHandler exists when initData,
     * called from the constructor, posts HAND_SHOW.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HAND_ANIM_END:
                    // Pending messages are cleared and the handler nulled as the view leaves its
                    // root. Nothing may post to mHandler afterwards.
                    mHandler.removeCallbacksAndMessages(null);
                    mVpRoot.removeView(GameQuestionView.this);
                    GameQuestionView.this.destroyDrawingCache();
                    mHandler = null;
                    break;
                case HAND_TYPE_2:
                    showAnim2();
                    break;
                case HAND_SHOW:
                    showAnim1();
                    break;
            }
        }
    };

    private void showAnim1() {
        mIvHbType1.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.board_right_in));// 哪种红包(图片)
        mIvHbType2.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.board_right_in));// 哪种红包(文字)
        mCivUserHead.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.board_left_in));// 头像
        mTvName.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.board_right_in));// 用户名称
        mIvDefaultQiang.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.board_left_in));// 默认抢红包的动画


        mIvHbType1.setVisibility(View.VISIBLE);
        mIvHbType2.setVisibility(View.VISIBLE);
        mCivUserHead.setVisibility(View.VISIBLE);
        mTvName.setVisibility(View.VISIBLE);
        mIvDefaultQiang.setVisibility(View.VISIBLE);

        // Only the question tag shows the answer panel, for about 6 s in total. All other tags end
        // after about 2 s.
        if (mMsgItem.getMsgTag().equals("qd_wendahongbao")) {
            mHandler.sendEmptyMessageDelayed(HAND_TYPE_2, 2000);

        } else {
            mHandler.sendEmptyMessageDelayed(HAND_ANIM_END, 2000);
        }


    }


    /**
     * Swaps the header for the result panel. The question slides in from the left and the answer
     * from the right, then removal is scheduled 4 s later.
     */
    private void showAnim2() {
        mLayGame.setVisibility(GONE); // 全部布局

        mLayResultRoot.setVisibility(VISIBLE);// 回答父布局
        mRlayResultQuestion.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.board_left_in));// 问题布局
        mRlayResultResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.board_right_in));// 回答布局

        mRlayResultQuestion.setVisibility(VISIBLE);// 问题布局
        mRlayResultResult.setVisibility(VISIBLE);// 回答布局

        mHandler.sendEmptyMessageDelayed(HAND_ANIM_END, 4000);
    }
}
