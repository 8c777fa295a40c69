/*
 * Row of dot images, one per page, with the dot at the current position blue and the others grey.
 * setCount stores the count and draws page 0 as current, and generatePageControl rebuilds every
 * dot each time the position changes. A position outside 0 to count - 1 draws all dots grey.
 */
package com.zalmeto.crm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmeto.crm.R;

/**
 * 页码指示点，当前页为蓝点，其余为灰点
 */
public class PageControlView extends LinearLayout {

	private int mCount;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setCount(int count) {
		mCount = count;
		generatePageControl(0);
	}

	public void generatePageControl(int position) {
		// The old dots are removed first, so rebuilding never adds duplicates.
		removeAllViews();
		// 3 dp in pixels, rounded: density 2 gives 6.5, which becomes 6.
		int margin = (int) (getResources().getDisplayMetrics().density * 3 + 0.5f);
		for (int i = 0; i < mCount; i++) {
			ImageView point = new ImageView(getContext());
			point.setImageResource(i == position ? R.drawable.point_blue : R.drawable.point_grey);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			addView(point, lp);
		}
	}
}
