/*
 * Animates one packet view per instance: it inflates the view, adds it without focus to the group,
 * gives it a random scale, x and speed, and moves it from the screen height up to -300 px. When
 * the animation ends, the view is removed and its x is freed. Once the group has no children left,
 * the root view is hidden. The static existMarginValues set, shared by all instances, holds the x
 * of packets still on screen.
 */
package com.miroro.findingmetv.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.miroro.findingmetv.R;
import com.miroro.findingmetv.db.AppDB;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class ShowSysPacketAnim {

	public static Set<Integer> existMarginValues = new HashSet<Integer>();

	private Random random = new Random();

	private View convertView;

	private int mScreenHeight;

	private int mViewWidth;

	private int mVgWidth;

	private Animation moveAnim;

	/**
	 * Durations in milliseconds. nextInt(3) picks only from the first three entries.
	 */
	private int[] mSpeedFactors = { 3000, 4500, 5000, 6000 };

	private float[] mScaleFactors = { 0.6f, 0.8f, 1.0f, 1.2f, 1.4f };

	public ShowSysPacketAnim(Context context, ViewGroup viewGroup, View root) {

		mScreenHeight = AppDB.getScreenHeight(context);

		initView(context, viewGroup, root);
	}

	private void initView(Context pContext, final ViewGroup viewGroup,
			final View root) {

		convertView = LayoutInflater.from(pContext).inflate(
				R.layout.item_system_packet, null);

		viewGroup.addView(convertView);

		convertView.setFocusable(false);
		convertView.setFocusableInTouchMode(false);

		// nextInt(3) yields 0 to 2, so the scale is 0.6, 0.8 or 1.0. Scaling does not change the
		// measured width used below for the x range.
		float f = mScaleFactors[random.nextInt(3)];
		convertView.setScaleX(f);
		convertView.setScaleY(f);

		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		convertView.measure(w, h);
		viewGroup.measure(w, h);
		mViewWidth = convertView.getMeasuredWidth();
		mVgWidth = viewGroup.getMeasuredWidth();

		int _pointX = getRandomPointX();

		convertView.setX(_pointX);
		convertView.setTag(_pointX);

		moveAnim = new TranslateAnimation(0, 0, mScreenHeight, -300);
		// The duration is 3000, 4500 or 5000 ms.
		moveAnim.setDuration(mSpeedFactors[random.nextInt(3)]);
		moveAnim.setInterpolator(new LinearInterpolator());
		moveAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				convertView.clearAnimation();
				viewGroup.removeView(convertView);

				int _pointX = (Integer) convertView.getTag();
				existMarginValues.remove(_pointX);

				// When the last packet leaves, the root is hidden. This relies on the group
				// holding only packet views.
				if (viewGroup.getChildCount() == 0) {
					root.setVisibility(View.GONE);
				}
			}
		});

		convertView.startAnimation(moveAnim);

	}

	private int getRandomPointX() {

		boolean ishave = false;

		// The result falls in [0, group width - view width). nextInt throws
		// IllegalArgumentException when the view is at least as wide as the group.
		int _pointX = random.nextInt(mVgWidth - mViewWidth);

		// Only an exact duplicate x is rejected. Neighbours may overlap, and the method draws
		// again until it finds an unused value.
		for (int value : existMarginValues) {
			if (value == _pointX) {
				ishave = true;
				break;
			}
		}

		if (!ishave) {
			existMarginValues.add(_pointX);
		} else {
			_pointX = getRandomPointX();
		}

		return _pointX;
	}
}
