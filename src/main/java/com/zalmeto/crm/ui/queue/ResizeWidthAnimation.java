/*
 * Animation that moves a view's layout width in steps from its width at construction to a target
 * width.
 */
package com.zalmeto.crm.ui.queue;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 把View的宽度从当前值渐变到目标宽度
 */
public class ResizeWidthAnimation extends Animation {

	private View mView;
	private int mStartWidth;
	private int mWidth;

	public ResizeWidthAnimation(View view, int width) {
		mView = view;
		mWidth = width;
		// Captured at construction, so build the animation after layout; before layout getWidth
		// returns 0.
		mStartWidth = view.getWidth();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Going from 50 to 250, time 0.25 sets 50 + 50 = 100; requestLayout makes the new width
		// take effect on each frame.
		mView.getLayoutParams().width = mStartWidth + (int) ((mWidth - mStartWidth) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
