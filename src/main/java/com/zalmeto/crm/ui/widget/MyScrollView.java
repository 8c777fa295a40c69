/*
 * ScrollView that tells a listener whether the scroll offset has reached mOriginTop, so that a
 * pinned bar can be shown or hidden. It reports only on a change: mPinnerVisiable remembers the
 * last state, and null makes the next check report whatever it finds. After every layout the
 * listener's setOriginTop callback runs first, giving it the chance to pass a fresh value through
 * setOriginTop(int) before the check.
 */
package com.zalmeto.crm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滚动到originTop时通知显示/隐藏悬浮栏
 */
public class MyScrollView extends android.widget.ScrollView {

	public interface PinnerVisiableListener {
		void setOriginTop();

		void visiable();

		void inVisiable();
	}

	private PinnerVisiableListener mPinnerVisiableListener;

	private int mOriginTop;

	// null: 还未通知过
	private Boolean mPinnerVisiable;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnerVisiableListener(PinnerVisiableListener listener) {
		mPinnerVisiableListener = listener;
		// Reset so that the new listener is told the current state on the next check.
		mPinnerVisiable = null;
	}

	public void setOriginTop(int originTop) {
		mOriginTop = originTop;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mPinnerVisiableListener != null) {
			mPinnerVisiableListener.setOriginTop();
			// Checked at the current scroll position, because a layout can move the threshold
			// without any scrolling.
			checkPinner(getScrollY());
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkPinner(t);
	}

	private void checkPinner(int scrollY) {
		if (mPinnerVisiableListener == null) {
			return;
		}
		// With mOriginTop 300, scrollY 299 reports hidden and 300 reports visible.
		boolean visiable = scrollY >= mOriginTop;
		if (mPinnerVisiable != null && mPinnerVisiable == visiable) {
			return;
		}
		mPinnerVisiable = visiable;
		if (visiable) {
			mPinnerVisiableListener.visiable();
		} else {
			mPinnerVisiableListener.inVisiable();
		}
	}
}
