/*
 * Builds a self-removing scrolling comment bubble. The constructor inflates the bubble layout and
 * paints its content area with a rounded background in one of four colors. It then places the
 * bubble at a random height and starts a 16 s linear slide from right to left across the screen.
 * When the slide ends, the listener posts removal of the bubble from the parent passed in. Callers
 * add the view to that same parent and fill it through the getters.
 */
package com.miroro.findingmetv.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.findingmetv.R;
import com.miroro.findingmetv.db.AppDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BarrageView extends FrameLayout {

    private TextView mTvDesc;
    private ImageView mCivHead;
    private TextView mTvName;
    private LinearLayout mLayContent;

    private List<String> mContentColorList;

    /**
     * The viewGroup is used only as the parent to remove this view from when the slide ends; the
     * constructor never adds the view itself.
     */
    public BarrageView(Context context, final ViewGroup viewGroup) {
        super(context);
        initView(context, viewGroup);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView(Context context, final ViewGroup viewGroup) {
        inflate(getContext(), R.layout.item_barrageview, this);
        mTvDesc = (TextView) findViewById(R.id.tv_barrage_desc);
        mTvName = (TextView) findViewById(R.id.tv_barrage_name);
        mCivHead = (ImageView) findViewById(R.id.iv_barrage_head);
        mLayContent = (LinearLayout) findViewById(R.id.lay_content);

        // Caps the description at three screen widths, e.g. 3240 px on a 1080 px wide screen.
        mTvDesc.setMaxWidth(AppDB.getScreenWidth(context) * 3);
        mContentColorList = new ArrayList<>();
        mContentColorList.add("#ff9000");
        mContentColorList.add("#c821ff");
        mContentColorList.add("#e01371");
        mContentColorList.add("#9012fe");

        GradientDrawable gd = new GradientDrawable();
        final int roundRadius = 28;
        // nextInt(4) yields an index from 0 to 3, so each bubble draws one of the four colors at
        // random.
        gd.setColor(Color.parseColor(mContentColorList.get(new Random().nextInt(mContentColorList.size()))));
        gd.setCornerRadius(roundRadius);
        mLayContent.setBackgroundDrawable(gd);

        // Measuring with unspecified specs before any layout pass fills getMeasuredHeight, which
        // the vertical placement below depends on.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(w, h);
        // The random top offset keeps the whole bubble on screen, e.g. a 1920 px screen and a 120
        // px bubble give 0 to 1799. nextInt throws if the bubble is at least as tall as the
        // screen.
        float pointY = new Random().nextInt(AppDB.getScreenHeight(context) - getMeasuredHeight());
        setY(pointY);


        // X runs from one screen width right of the view's own position to one width left, so a
        // bubble at x=0 enters at the right edge and leaves past the left.
        TranslateAnimation moveAnim = new TranslateAnimation(AppDB.getScreenWidth(context), -AppDB.getScreenWidth(context), 0f, 0f);
        moveAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted as a later message rather than done inside the animation
                // callback, which runs while the view is being drawn.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        viewGroup.removeView(BarrageView.this);
                    }
                });
                BarrageView.this.destroyDrawingCache();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        moveAnim.setDuration(16000);
        moveAnim.setInterpolator(new LinearInterpolator());
        moveAnim.setRepeatCount(0);
        startAnimation(moveAnim);
    }

    public TextView getTvDesc() {
        return mTvDesc;
    }

    public TextView getTvName() {
        return mTvName;
    }

    public ImageView getImageView() {
        return mCivHead;
    }


    private float dp2px(int dip, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        float px = dip * scale + 0.5f;
        return px;
    }


}
