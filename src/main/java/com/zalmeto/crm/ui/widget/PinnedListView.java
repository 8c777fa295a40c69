/*
 * Pins a section header at the top of a ListView. For the first visible position, the adapter
 * reports a state, and configureHeaderView lets the adapter fill the header and moves it to match.
 * The header is measured and laid out by the list but never added as a child, and it is drawn
 * after the rows so it covers them.
 */
package com.zalmeto.crm.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部悬浮Section标题的ListView
 */
public class PinnedListView extends ListView {

	/**
	 * getPinnedHeaderState: 0 不显示，1 显示，2 被下一个Section推上去
	 */
	public interface PinnedHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * Asked on every draw. PinnedExpandableListView passes a group position here rather than a
		 * flat one, and any value other than VISIBLE or PUSHED_UP hides the header.
		 */
		int getPinnedHeaderState(int position);

		/**
		 * alpha runs from 0 to MAX_ALPHA and falls as the header is pushed off the top.
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	static final int MAX_ALPHA = 255;

	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			// Starts at the top at full size; configureHeaderView shifts it later while it is
			// being pushed.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		if (adapter instanceof PinnedHeaderAdapter && getChildCount() > 0) {
			PinnedHeaderAdapter pinnedAdapter = (PinnedHeaderAdapter) adapter;
			int position = getFirstVisiblePosition();
			mHeaderViewVisible = configureHeaderView(this, mHeaderView, pinnedAdapter, position,
					pinnedAdapter.getPinnedHeaderState(position), mHeaderViewWidth, mHeaderViewHeight);
		} else {
			mHeaderViewVisible = false;
		}
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/**
	 * 按第一个可见项配置header的内容和位置，返回是否要画header。PinnedExpandableListView共用。
	 */
	static boolean configureHeaderView(ViewGroup list, View header, PinnedHeaderAdapter adapter,
			int position, int state, int width, int height) {
		// Without a header there is nothing to draw, and the adapter is never asked to configure
		// one.
		if (header == null) {
			return false;
		}
		switch (state) {
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			adapter.configurePinnedHeader(header, position, MAX_ALPHA);
			// Layout is redone only when the header has moved, so a still frame costs no layout.
			if (header.getTop() != 0) {
				header.layout(0, 0, width, height);
			}
			return true;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = list.getChildAt(0);
			int y = 0;
			int alpha = MAX_ALPHA;
			// Checking height > 0 keeps the alpha division from dividing by zero before the header
			// has been measured.
			if (firstView != null && height > 0) {
				int bottom = firstView.getBottom();
				// The header follows the first row's bottom edge upward and fades in step. Height
				// 40 and bottom 30 give y = -10 and alpha = 255 * 30 / 40 = 191 by integer
				// division.
				if (bottom < height) {
					y = bottom - height;
					alpha = MAX_ALPHA * (height + y) / height;
				}
			}
			adapter.configurePinnedHeader(header, position, alpha);
			if (header.getTop() != y) {
				header.layout(0, y, width, height + y);
			}
			return true;
		default:
			return false;
		}
	}
}
