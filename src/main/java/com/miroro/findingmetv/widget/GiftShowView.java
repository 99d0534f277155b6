/*
 * Plays a one-shot gift announcement for the first entry of TvGroupChatActivity's shared gift
 * list, then detaches itself from the given parent. The stages are chained through animation ends
 * and handler messages. The glow grows in, then message 1 reveals the eleven stars one at a time,
 * each pulsing in a loop. Message 2 then flies the gift picture up, and its end bounces the gift
 * and slides in both avatars. Two seconds later, message 3 drops the item from the shared list,
 * reports the task over to CallEventQueue3 and removes the view. Each instance runs this sequence
 * once, because the star list it drains is never refilled.
 */
package com.miroro.findingmetv.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miroro.findingmetv.R;
import com.miroro.findingmetv.db.AppDB;
import com.miroro.findingmetv.model.MsgItem;
import com.miroro.findingmetv.ry.TvGroupChatActivity;
import com.miroro.findingmetv.utils.CallEventQueue3;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GiftShowView extends RelativeLayout{
    private MyCircleImageView mImgSendGiftAva,mImgGetGiftAva;
    private ImageView mImgGuang;
    private ImageView mImgStar1,mImgStar2,mImgStar3,mImgStar4,mImgStar5,mImgStar6,mImgStar7,mImgStar8,mImgStar9,mImgStar10,mImgStar11;
    private TextView mTvSendGiftName,mTvGetGiftName,mTvGift;
    private ImageView mImgGift;

    private LinearLayout mLlOtherGift;
    private RelativeLayout mRlAva;

    private Animation scaleAnim,alphaAnim;
    private Animation guangAnima;
    private AnimationSet guangSet,giftSet;

    private Context context;
    private ViewGroup mRoot;
    private MsgItem msgItem;

    /**
     * Paired with duration by index: a star whose random index is 0 pulses between alpha 0.1 and 1
     * taking 1600 ms each way, while index 4 pulses between 0.6 and 1 in 500 ms, so both arrays
     * must keep the same length.
     */
    private Float[] alp = {0.1f,0.15f,0.2f,0.4f,0.6f};
    private int[] duration = {1600,1400,1100,800,500};
    /**
     * Holds the stars not yet revealed; message 1 removes one per run, and emptying it is what
     * moves the sequence on to message 2.
     */
    private List<ImageView> starList = new ArrayList<>();

    /**
     * viewGroup is the parent that message 3 removes this view from when the sequence ends.
     */
    public GiftShowView(Context context, ViewGroup viewGroup) {
        super(context);
        this.context = context;
        this.mRoot = viewGroup;
        // Always shows the head of the shared gift list, so the list must be non-empty when this
        // is built; the same item is removed from the list by message 3.
        this.msgItem = TvGroupChatActivity.mGiftList.get(0);
        // The listener and handler fields are already set here, because Java runs field
        // initializers before the constructor body, so initView can start the first animation at
        // once.
        initView();
    }

    private void initView() {
        inflate(context, R.layout.layout_gift_anima_view,this);
        mImgGuang = (ImageView) findViewById(R.id.img_bg_guang);

        mImgStar1 = (ImageView) findViewById(R.id.img_star1);
        mImgStar2 = (ImageView) findViewById(R.id.img_star2);
        mImgStar3 = (ImageView) findViewById(R.id.img_star3);
        mImgStar4 = (ImageView) findViewById(R.id.img_star4);
        mImgStar5 = (ImageView) findViewById(R.id.img_star5);
        mImgStar6 = (ImageView) findViewById(R.id.img_star6);
        mImgStar7 = (ImageView) findViewById(R.id.img_star7);
        mImgStar8 = (ImageView) findViewById(R.id.img_star8);
        mImgStar9 = (ImageView) findViewById(R.id.img_star9);
        mImgStar10 = (ImageView) findViewById(R.id.img_star10);
        mImgStar11 = (ImageView) findViewById(R.id.img_star11);

        mImgGift = (ImageView) findViewById(R.id.img_gift);
        mRlAva = (RelativeLayout) findViewById(R.id.rl_avatal);
        mTvGift = (TextView) findViewById(R.id.tv_gift);
        mImgSendGiftAva = (MyCircleImageView) findViewById(R.id.img_send_gift);
        mImgGetGiftAva = (MyCircleImageView) findViewById(R.id.img_get_gift);
        mLlOtherGift = (LinearLayout) findViewById(R.id.ll_other_gift);
        mTvSendGiftName = (TextView) findViewById(R.id.tv_send_gift);
        mTvGetGiftName = (TextView) findViewById(R.id.tv_get_gift);

        starList.add(mImgStar1);
        starList.add(mImgStar2);
        starList.add(mImgStar3);
        starList.add(mImgStar4);
        starList.add(mImgStar5);
        starList.add(mImgStar6);
        starList.add(mImgStar7);
        starList.add(mImgStar8);
        starList.add(mImgStar9);
        starList.add(mImgStar10);
        starList.add(mImgStar11);

        // The two avatars and the gift picture load through Glide, while the names and gift text
        // are set straight from the message item.
        Glide.with(context).load(msgItem.getUserAvatar()).into(mImgSendGiftAva);
        Glide.with(context).load(msgItem.getTargetAvatar()).into(mImgGetGiftAva);
        Glide.with(context).load(msgItem.getPicUrl()).into(mImgGift);
        mTvSendGiftName.setText(msgItem.getUserName());
        mTvGetGiftName.setText(msgItem.getTargetName());
        mTvGift.setText(msgItem.getContent());

        // guangAnima is the glow's follow-on animation, started only once the grow-in set ends.
        guangAnima = AnimationUtils.loadAnimation(context,R.anim.light_animation);
        scaleAnim = new ScaleAnimation(0,1,0,1,
                Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        alphaAnim = new AlphaAnimation(0,1);
        scaleAnim.setDuration(500);
        alphaAnim.setDuration(500);
        // Both sets share one listener, which tells them apart by identity; giftSet stays empty
        // until message 2 fills it.
        guangSet = new AnimationSet(true);
        giftSet = new AnimationSet(true);
        guangSet.addAnimation(scaleAnim);
        guangSet.addAnimation(alphaAnim);
        guangSet.setAnimationListener(listener);
        giftSet.setAnimationListener(listener);
        mImgGuang.setVisibility(VISIBLE);
        mImgGuang.startAnimation(guangSet);
    }

    private Animation.AnimationListener listener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // When the glow's grow-in ends, the glow switches to its loaded animation and the star
            // reveal starts 100 ms later.
            if (guangSet.equals(animation)) {
                guangSet.cancel();
                mImgGuang.startAnimation(guangAnima);
                mHandler.sendEmptyMessageDelayed(1,100);

            } else if (giftSet.equals(animation)) {
                giftSet.cancel();
                //设置一个y轴的反弹动画
                ObjectAnimator yBouncer = ObjectAnimator.ofFloat( mImgGift, "y", mImgGift.getY(), mImgGift.getY()+50 );
                yBouncer.setDuration( 300 );
                yBouncer.setInterpolator( new BounceInterpolator());
                yBouncer.start();
                mRlAva.setVisibility(VISIBLE);
                // The avatars slide 150 px in from either side to where the layout placed them.
                final Animation sendAvaAnim = new TranslateAnimation(-150,0,0,0);
                final Animation getAvaAnim = new TranslateAnimation(150,0,0,0);
                sendAvaAnim.setDuration(300);
                getAvaAnim.setDuration(300);
                mImgSendGiftAva.startAnimation(sendAvaAnim);
                mImgGetGiftAva.startAnimation(getAvaAnim);
                // Only the sender's slide has a listener; both slides last 300 ms and start
                // together, so its end marks both finished.
                sendAvaAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sendAvaAnim.cancel();
                        getAvaAnim.cancel();
                        mImgSendGiftAva.clearAnimation();
                        mImgGetGiftAva.clearAnimation();
                        // Last visible stage: the gift row stays on screen for 2000 ms before
                        // message 3 tears the view down.
                        mLlOtherGift.setVisibility(VISIBLE);
                        mHandler.sendEmptyMessageDelayed(3,2000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Built with Handler(), so messages are handled on the Looper of the thread that creates the
     * view; that thread must have one.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Drops any queued duplicate so only one reveal chain runs at a time.
                    removeMessages(1);
                    // Picks from the stars still hidden, and removing the pick means each of the
                    // 11 stars is shown exactly once.
                    int num = new Random().nextInt(starList.size());
                    final ImageView image = starList.get(num);
                    image.setVisibility(VISIBLE);
                    starList.remove(num);

                    final int alphaIndex = new Random().nextInt(alp.length);
                    final Animation anima = new AlphaAnimation(alp[alphaIndex],1);
                    anima.setDuration(duration[alphaIndex]);
                    // The fade up and this fade back down restart each other on end, so the star
                    // keeps pulsing for as long as the view animates.
                    anima.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation a = new AlphaAnimation(1,alp[alphaIndex]);
                            a.setDuration(duration[alphaIndex]);
                            a.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    image.startAnimation(anima);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            image.startAnimation(a);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    image.startAnimation(anima);
                    // With 11 stars this runs 11 times about 50 ms apart, then hands over to the
                    // gift after 100 ms.
                    if(starList.size()>0){
                        mHandler.sendEmptyMessageDelayed(1,50);
                    }
                    else {
                        mHandler.sendEmptyMessageDelayed(2,100);
                    }

                    break;
                case 2:
                    removeMessages(2);
                    mImgGift.setVisibility(VISIBLE);
                    // Moves in from one screen height below to where the layout placed the gift.
                    TranslateAnimation animation = new TranslateAnimation(0,0, AppDB.getScreenHeight(context),0);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);

                    // Message 2 is sent only when the star list first empties, so the set is
                    // filled once; setDuration on the set makes both parts last 600 ms.
                    giftSet.addAnimation(animation);
                    giftSet.addAnimation(alphaAnimation);
                    giftSet.setDuration(600);

                    mImgGift.setVisibility(VISIBLE);
                    mImgGift.startAnimation(giftSet);

                    break;
                case 3:
                    removeMessages(3);
                    // Removed before the queue is told the task is over, so a GiftShowView built
                    // after that call reads the next gift at index 0 rather than this one.
                    TvGroupChatActivity.mGiftList.remove(msgItem);
                    CallEventQueue3.getInstance().lastSyncTaskOver("showGift");
                    mRoot.removeView(GiftShowView.this);
                    GiftShowView.this.destroyDrawingCache();
                    break;
            }
        }
    };
}
