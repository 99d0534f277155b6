/*
 * Idle placeholder animation. The constructor starts a frame animation on the main picture and
 * endless twinkle animations on two stars and a light. A Handler then pauses the frames at random
 * moments. DELAY_TYPE_1 stops the frames and schedules DELAY_TYPE_2 500 ms later. DELAY_TYPE_2
 * restarts them and schedules the next pause 0 to 6999 ms ahead. Detaching clears all pending
 * messages, and attaching schedules a new pause.
 */
package com.miroro.findingmetv.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miroro.findingmetv.R;

import java.util.Random;

public class GameNullView extends FrameLayout {

    private ImageView mIvNullPic;
    private ImageView mIvStarA;
    private ImageView mIvStarB;
    private ImageView mIvLight;

    private final int DELAY_TYPE_1 = 0;
    private final int DELAY_TYPE_2 = 1;
    /**
     * Upper bound in ms for the random wait before each pause; nextInt gives 0 to 6999.
     */
    private final int RANDOM_TIME = 7000;

    public GameNullView(Context context) {
        super(context);
        inflate(context, R.layout.layout_null_game, this);
        mIvNullPic = (ImageView) findViewById(R.id.iv_null_pic);
        mIvStarA = (ImageView) findViewById(R.id.iv_star_a);
        mIvStarB = (ImageView) findViewById(R.id.iv_star_b);
        mIvLight = (ImageView) findViewById(R.id.iv_light);
        mIvNullPic.setBackgroundResource(R.drawable.null_anim_list);
        ((AnimationDrawable) (mIvNullPic.getDrawable())).start();


        // Three separate Animation instances let each view keep its own duration: 2 s for each
        // star and 4 s for the light.
        Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.light_anim);
        Animation anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.light_anim);
        Animation anim3 = AnimationUtils.loadAnimation(getContext(), R.anim.light_anim);
        // These repeat forever and never stop on their own.
        anim1.setRepeatCount(Animation.INFINITE);
        anim2.setRepeatCount(Animation.INFINITE);
        anim3.setRepeatCount(Animation.INFINITE);
        anim1.setDuration(2000);
        anim2.setDuration(2000);
        anim3.setDuration(4000);

        mIvStarA.startAnimation(anim1);
        mIvStarB.startAnimation(anim2);
        mIvLight.startAnimation(anim3);

        mHandler.sendEmptyMessageDelayed(DELAY_TYPE_1, new Random().nextInt(RANDOM_TIME));
    }

    /**
     * As a field initializer this exists before the constructor body runs, so the constructor can
     * schedule the first pause.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELAY_TYPE_1:
                    // Dropping any other queued pause keeps a single stop/restart cycle running.
                    // Both the constructor and onAttachedToWindow schedule one, so two could be
                    // queued.
                    mHandler.removeMessages(DELAY_TYPE_1);
                    AnimationDrawable ad = (AnimationDrawable)mIvNullPic.getDrawable();
                    ad.stop();
                    mHandler.sendEmptyMessageDelayed(DELAY_TYPE_2, 500);
                    break;
                case DELAY_TYPE_2:
                    ((AnimationDrawable) (mIvNullPic.getDrawable())).start();
                    // Rescheduling here keeps the loop going while the view is attached;
                    // onDetachedFromWindow cancels it.
                    mHandler.sendEmptyMessageDelayed(DELAY_TYPE_1, new Random().nextInt(RANDOM_TIME));
                    break;
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach schedules a pause, so the loop resumes after a detach has cleared it.
        mHandler.sendEmptyMessageDelayed(DELAY_TYPE_1, new Random().nextInt(RANDOM_TIME));
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
