/*
 * Animates one line view per instance: it inflates the view, adds it to the group, places it at a
 * random x, and moves it from the screen height up to -300 px over three seconds. When the
 * animation ends, the view is removed and its x is freed. The static existMarginValues set, shared
 * by all instances, holds the x of every line still on screen. New lines use it to stay clear of
 * those positions.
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

public class ShowSysLineAnim {

	/**
	 * This is static and shared across all instances. A value is added when a line takes its x,
	 * and removed in onAnimationEnd.
	 */
	public static Set<Integer> existMarginValues = new HashSet<Integer>();

	private Random random = new Random();

	private View convertView;

	private int mScreenHeight;
	private int mViewWidth;
	private int mVgWidth;
	private Animation moveAnim;
	/**
	 * Counts this instance's rejected x candidates. It is never reset, which is enough because
	 * getRandomPointX runs only once per instance, from initView.
	 */
	private int mRetries;

	public ShowSysLineAnim(Context context, ViewGroup viewGroup) {

		mScreenHeight = AppDB.getScreenHeight(context);

		initView(context, viewGroup);
	}

	private void initView(Context pContext, final ViewGroup viewGroup) {

		convertView = LayoutInflater.from(pContext).inflate(
				R.layout.item_system_line, null);

		viewGroup.addView(convertView);

		// Measuring with UNSPECIFIED specs gives natural widths before layout, and getRandomPointX
		// needs those widths for its range.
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
		// The tag keeps the chosen x so the end listener frees exactly the value that was added to
		// the set.
		convertView.setTag(_pointX);

		// Starts the line at the screen height (below the visible area) and ends it at -300 px,
		// moving at constant speed.
		moveAnim = new TranslateAnimation(0, 0, mScreenHeight, -300);
		moveAnim.setDuration(3000);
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

				int _pointX = (Integer)convertView.getTag();
				existMarginValues.remove(_pointX);
			}
		});

		convertView.startAnimation(moveAnim);

	}

	/**
	 * Picks an x position, uniform in [0, group width - view width).
	 * nextInt throws if the view is as wide as the group or wider.
	 */
	private int getRandomPointX() {

		boolean ishave = false;

		int _pointX = random.nextInt(mVgWidth - mViewWidth);

		for (int value : existMarginValues) {
			// A candidate is rejected if it lies within 10 view widths of any taken x. For
			// example, with width 20 and taken x 100, 250 gives -150 > -200 and is rejected, while
			// 301 gives -201 and is accepted.
			if ((value > _pointX) && (value - _pointX) < (mViewWidth * 10)) {
				ishave = true;
				break;
			} else if ((value < _pointX)
					&& ((value - _pointX) > (-mViewWidth * 10))) {
				ishave = true;
				break;
			}
			if (value == _pointX) {
				ishave = true;
				break;
			}
		}

		if (!ishave || ++mRetries > 100) {
			// After 100 misses the line takes this x anyway, so a crowded group still gets it.
			existMarginValues.add(_pointX);
		} else {
			// Retries with a new random x; each retry adds a stack frame.
			_pointX = getRandomPointX();
		}

		return _pointX;
	}
}
