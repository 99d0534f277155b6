/*
 * Shows one floating heart. On construction it adds itself to the given parent, picks a random
 * image with a matching size and duration, and places itself at a random point on the screen. The
 * first phase scales up from a random pivot, fades in and turns almost one full circle. When it
 * ends, a second 4000 ms phase grows the heart to 1.4 times its size and fades it out. The view
 * then hides and removes itself from the parent.
 */
package com.miroro.findingmetv.widget;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miroro.findingmetv.R;
import com.miroro.findingmetv.db.AppDB;

import java.util.Random;

public class LoveImageView extends ImageView {

    /**
     * Indexed together with width, height and duration by the same random number, so all four
     * arrays must keep 7 entries; nextInt(7) is hard-coded to match.
     */
    private int[] imageIds = {R.mipmap.love5,R.mipmap.love2,R.mipmap.love4,
            R.mipmap.love5,R.mipmap.love6,R.mipmap.love7,R.mipmap.love9};

    private int[] width = {159,426,183,318,208,266,104};
    private int[] height = {148,396,170,296,194,244,97};
    private int[] duration = {4000,4500,5000,5500,6000,6500,7000};
    /**
     * Scale pivot used for both axes: 0 grows the heart out of its top-left corner, 0.5 from its
     * centre, 1 from its bottom-right.
     */
    private Float[] pivots = {0f,0.3f,0.5f,0.8f,1f};

    /**
     * The parent must be a RelativeLayout, since the default layout params it hands out are cast
     * to RelativeLayout.LayoutParams below.
     */
    public LoveImageView(Context context,ViewGroup parent) {
        super(context);
        initView(context,parent);
    }

    private void initView(Context context,final ViewGroup parent) {
        // Added first because getLayoutParams is null until the parent has assigned default
        // params.
        parent.addView(this);
        // One index picks image, size and duration together; for example, 1 gives love2 at 426 by
        // 396 px over 4500 ms, so that heart lives 4500 + 4000 = 8500 ms.
        int num = new Random().nextInt(7);
        setImageResource(imageIds[num]);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.width = width[num];
        params.height = height[num];

        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        this.measure(w, h);

        // The top-left corner lands anywhere from 0 to one less than the screen size, so a heart
        // can hang past the right or bottom edge; nextInt throws if a screen dimension is zero.
        int top = new Random().nextInt(AppDB.getScreenHeight(context));
        int left = new Random().nextInt(AppDB.getScreenWidth(context));
        params.topMargin = top;
        params.leftMargin = left;
        // Stores the left margin as an Integer tag.
        setTag(left);

        int pivotIndex = new Random().nextInt(5);

        AnimationSet set = new AnimationSet(true);
        // Keeps the grown, opaque, turned state between the end of this set and the start of the
        // fade-out.
        set.setFillAfter(true);
        Animation anim_scale = new ScaleAnimation(0,1,0,1,
                Animation.RELATIVE_TO_SELF, pivots[pivotIndex],Animation.RELATIVE_TO_SELF,pivots[pivotIndex]);
        Animation anim_alpha = new AlphaAnimation(0,1);
        Animation anim_rotate = new RotateAnimation(0,359,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        anim_scale.setDuration(duration[num]);
        anim_alpha.setDuration(duration[num]);
        anim_rotate.setDuration(duration[num]);
        set.addAnimation(anim_scale);
        set.addAnimation(anim_alpha);
        set.addAnimation(anim_rotate);

        startAnimation(set);

        // Registered after the start call but still fires, because the set only runs and ends
        // during later frames.
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second phase always lasts 4000 ms however long the first took, growing from
                // 1 to 1.4 about the centre while fading to 0.
                AnimationSet set1 = new AnimationSet(true);
                Animation scale = new ScaleAnimation(1,1.4f,1,1.4f,
                        Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                Animation alpha = new AlphaAnimation(1,0);
                scale.setDuration(4000);
                alpha.setDuration(4000);
                set1.addAnimation(scale);
                set1.addAnimation(alpha);
                startAnimation(set1);
                set1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        clearAnimation();
                        setVisibility(GONE);
                        // Removal is posted rather than done here, so the parent's children do not
                        // change while it is still inside this animation callback.
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                parent.removeView(LoveImageView.this);
                            }
                        });
                        LoveImageView.this.destroyDrawingCache();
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

}
