/*
 * Drop-down selector made of a LinearLayout holding a single Button. Tapping the button opens a
 * PopupWindow, as wide as the button and just below it, that holds a ListView. Picking a row
 * closes the popup and passes the click to the OnItemSeletedListener. setAdapter supplies the rows
 * and sets the button text from the chosen DropDownBo. Later picks do not change that text here,
 * so a listener that wants the text updated does it through getTopButton.
 */
package com.zalmeto.crm.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.tools.DropDownBo;

/**
 * 下拉选择框：顶部按钮显示当前项，点击后在按钮下方弹出列表
 */
public class CustomSinnper extends LinearLayout {

	public interface OnItemSeletedListener {
		void onItemSeleted(AdapterView<?> parent, View view, int position, long id);
	}

	private Button mTopButton;
	private ListView mListView;
	private PopupWindow mPopupWindow;
	private OnItemSeletedListener mOnItemSeletedListener;

	public CustomSinnper(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		mTopButton = new Button(context);
		mTopButton.setBackgroundResource(R.drawable.navigation_spinner_bg);
		mTopButton.setSingleLine(true);
		// The button fills the whole layout, so the widget's own size sets the button's size.
		addView(mTopButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mListView = new ListView(context);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed before the callback, so the listener runs with the list
				// already closed.
				mPopupWindow.dismiss();
				if (mOnItemSeletedListener != null) {
					mOnItemSeletedListener.onItemSeleted(parent, view, position, id);
				}
			}
		});

		// The last argument makes the popup focusable, so it takes touches and the back key while
		// open.
		mPopupWindow = new PopupWindow(mListView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopupWindow.setOutsideTouchable(true);

		mTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no adapter or no rows, tapping the button does nothing.
				if (mListView.getAdapter() == null || mListView.getAdapter().getCount() == 0) {
					return;
				}
				// The width is read at each tap because the button's width is known only after
				// layout.
				mPopupWindow.setWidth(mTopButton.getWidth());
				mPopupWindow.showAsDropDown(mTopButton);
			}
		});
	}

	public void setOnItemSeletedListener(OnItemSeletedListener listener) {
		mOnItemSeletedListener = listener;
	}

	public Button getTopButton() {
		return mTopButton;
	}

	/**
	 * 设置下拉列表，并把selected项的描述显示在顶部按钮上
	 */
	public void setAdapter(BaseAdapter adapter, int selected) {
		mListView.setAdapter(adapter);
		// A negative or out-of-range selected value still sets the adapter but leaves the button
		// text as it was.
		if (adapter != null && selected >= 0 && selected < adapter.getCount()) {
			mListView.setSelection(selected);
			Object item = adapter.getItem(selected);
			// Items that are not DropDownBo leave the button text unchanged.
			if (item instanceof DropDownBo) {
				mTopButton.setText(((DropDownBo) item).getNormalDesc());
			}
		}
	}
}
