package com.miroro.findingmetv.listener;

import android.animation.Animator;

/** An Animator listener with empty methods; subclasses override the ones they need. */
public class AnimListener implements Animator.AnimatorListener {

	/**
	 * All four do nothing, so only overridden methods react.
	 */
	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
