/*
 * Base for spinner-like bars: a centred label with an arrow icon that opens a subclass-built popup
 * below the bar. Clicking shows the popup, marks the bar selected and turns the arrow up.
 * Dismissing the popup clears the selection and turns the arrow back down.
 */
package com.zalmeto.crm.ui.query;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.tools.UiTools;

public abstract class BaseSpinner extends LinearLayout {

	/**
	 * Created by createPopupWindow during init, so every subclass must assign it there.
	 */
	protected PopupWindow popupWindow;

	protected TextView spinnerTextView;

	/**
	 * Offsets passed to showAsDropDown, which subclasses can change before the bar is clicked.
	 */
	protected int popupXOff = 0;
	protected int popupYOff = 0;

	public BaseSpinner(Context context) {
		super(context);
		init();
	}

	public BaseSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化
	 */
	protected void init() {
		// Runs from every constructor, so it executes inside the superclass constructor, before
		// any subclass field initializers.
		setGravity(Gravity.CENTER);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.query_datebar_item_bg));
		// 设置文字
		spinnerTextView = new TextView(getContext());
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = UiTools.dip2px(getContext(), 8);
		layoutParams.rightMargin = UiTools.dip2px(getContext(), 8);
		addView(spinnerTextView, layoutParams);
		spinnerTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		spinnerTextView.setTextSize(14);

		XmlResourceParser xrp = getResources().getXml(R.drawable.query_datebar_item_textcolor);
		try {
			ColorStateList csl;
			// A parse failure is swallowed and the label keeps its default text color.
			csl = ColorStateList.createFromXml(getResources(), xrp);
			spinnerTextView.setTextColor(csl);
		} catch (Exception e) {
		}
		spinnerTextView.setCompoundDrawablePadding(UiTools.dip2px(getContext(), 5));
		// 设置小图标
		setIcon(false);

		// Runs while the subclass is still being constructed, so its own fields are not yet set.
		// popupWindow must be non-null afterwards or the next line throws.
		createPopupWindow();
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(BaseSpinner.this, popupXOff, popupYOff);
					BaseSpinner.this.setSelected(true);
					setIcon(true);
				}
			}
		});// 点击

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				BaseSpinner.this.setSelected(false);
				setIcon(false);
			}
		});
	}

	/**
	 * 创建弹出窗口
	 */
	abstract protected void createPopupWindow();

	/**
	 * 设置图标
	 */
	private void setIcon(boolean isExpand) {
		Drawable icon = getResources().getDrawable(isExpand ? R.drawable.icon_arrowup_white : R.drawable.icon_arrowdown_gray);
		// setCompoundDrawables draws using the drawable's own bounds, so they are set here to 14
		// by 8 dp.
		icon.setBounds(0, 0, UiTools.dip2px(getContext(), 14), UiTools.dip2px(getContext(), 8));
		spinnerTextView.setCompoundDrawables(null, null, icon, null);
	}
}
