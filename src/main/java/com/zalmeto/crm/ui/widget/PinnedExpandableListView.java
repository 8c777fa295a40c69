/*
 * Draws a pinned group header over an ExpandableListView, chosen by the group of the first visible
 * row. The adapter must implement PinnedListView.PinnedHeaderAdapter. The header view is measured
 * and laid out with the rows but never added as a child. After each row draw,
 * PinnedListView.configureHeaderView fills and positions it, and it is drawn last so it sits above
 * the rows. Call setPinnedHeaderView before layout so the header gets measured.
 */
package com.zalmeto.crm.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 顶部悬浮Section标题的ExpandableListView，header按第一个可见项所在的group配置
 */
public class PinnedExpandableListView extends ExpandableListView {

	/**
	 * Set by setPinnedHeaderView; while it is null no header is measured, laid out or drawn.
	 */
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// Turning off the fading edge keeps the list's top fade from being drawn across the
			// pinned header.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with the list's own specs, so the header can be as wide as the list.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ExpandableListAdapter adapter = getExpandableListAdapter();
		mHeaderViewVisible = false;
		if (adapter instanceof PinnedListView.PinnedHeaderAdapter && getChildCount() > 0) {
			// 平铺位置转换为group序号
			PinnedListView.PinnedHeaderAdapter pinnedAdapter = (PinnedListView.PinnedHeaderAdapter) adapter;
			int firstPosition = getFirstVisiblePosition();
			// Flat positions count group and child rows alike, and the packed value gives the
			// owning group. For example, with group 0 expanded over two children, flat position 3
			// is group 1.
			long packed = getExpandableListPosition(firstPosition);
			if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_NULL) {
				int groupPosition = ExpandableListView.getPackedPositionGroup(packed);
				int state = pinnedAdapter.getPinnedHeaderState(groupPosition);
				// 展开的group下面还有子项时，下一个Section还没到顶部，不推header
				if (state == PinnedListView.PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP) {
					long nextPacked = getExpandableListPosition(firstPosition + 1);
					// Only when the next row is a group header, or nothing, does the pushed-up
					// slide remain.
					if (ExpandableListView.getPackedPositionType(nextPacked) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
						state = PinnedListView.PinnedHeaderAdapter.PINNED_HEADER_VISIBLE;
					}
				}
				mHeaderViewVisible = PinnedListView.configureHeaderView(this, mHeaderView, pinnedAdapter,
						groupPosition, state, mHeaderViewWidth, mHeaderViewHeight);
			}
		}
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
