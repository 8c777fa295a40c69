/*
 * Animation that moves a view's layout height in steps from its height at construction to a target
 * height.
 */
package com.zalmeto.crm.ui.queue;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 把View的高度从当前值渐变到目标高度
 */
public class ResizeHeightAnimation extends Animation {

	private View mView;
	private int mStartHeight;
	private int mHeight;

	public ResizeHeightAnimation(View view, int height) {
		mView = view;
		mHeight = height;
		// Captured at construction, so build the animation after layout; before layout getHeight
		// returns 0.
		mStartHeight = view.getHeight();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in interpolatedTime: going from 100 to 300, time 0.5 sets 200. Writing the layout
		// params and requesting layout changes the real bounds, not just the drawn image.
		mView.getLayoutParams().height = mStartHeight + (int) ((mHeight - mStartHeight) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
