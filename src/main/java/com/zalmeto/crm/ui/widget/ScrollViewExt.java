/*
 * Reports every scroll offset change of a platform ScrollView to one optional listener, passing
 * the view with its new and old offsets.
 */
package com.zalmeto.crm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可监听滚动位置的ScrollView
 */
public class ScrollViewExt extends android.widget.ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
	}

	/**
	 * One listener at a time: a later setter call replaces it, and null stops the callbacks.
	 */
	private ScrollViewListener mScrollViewListener;

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		mScrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
