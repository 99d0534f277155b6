/*
 * Adds an ImageView heart at the bottom centre and moves it for three seconds along the path
 * BezierCurve.bezier gives for four random points, fading it as it rises. Each call owns its own
 * heart and animator, and the end listener removes that heart from the layout.
 */
package com.miroro.findingmetv.widget.propwidget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miroro.findingmetv.listener.AnimListener;
import com.miroro.findingmetv.widget.BezierCurve;

import java.util.Random;

/** Hearts float up from the bottom centre along a random curve, fade out and are removed. */
public class HeartLayout extends RelativeLayout {

	private final Random mRandom = new Random();

	public HeartLayout(Context context) {
		super(context);
	}

	public HeartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeart(int resId) {
		final ImageView heart = new ImageView(getContext());
		heart.setImageResource(resId);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		addView(heart, lp);

		// Clamped to at least 1 because Random.nextInt needs a positive bound, which a layout with
		// size 0 would not give.
		int w = Math.max(getWidth(), 1);
		int h = Math.max(getHeight(), 1);
		final PointF start = new PointF(0, 0);
		// Points are offsets from the heart's laid-out spot: x lies within half the width either
		// side, and y rises by a third, two thirds and then the full height; e.g. width 300 gives
		// x in [-150, 149].
		final PointF c1 = new PointF(mRandom.nextInt(w) - w / 2f, -h / 3f);
		final PointF c2 = new PointF(mRandom.nextInt(w) - w / 2f, -h * 2 / 3f);
		final PointF end = new PointF(mRandom.nextInt(w) - w / 2f, -h);
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(3000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				PointF p = BezierCurve.bezier(t, start, c1, c2, end);
				heart.setTranslationX(p.x);
				heart.setTranslationY(p.y);
				heart.setAlpha(1 - t);
			}
		});
		animator.addListener(new AnimListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				removeView(heart);
			}
		});
		animator.start();
	}
}
