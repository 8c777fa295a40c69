/*
 * Wraps an inflated layout that holds an EditText and a TextView counter inside a FrameLayout.
 * Every constructor runs initView, which inflates and attaches the layout, looks up both children
 * and hooks a TextWatcher that rewrites the counter on each text change. Callers reach the inner
 * field through getEditText, or replace its text with setText.
 */
package com.zalmeto.crm.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalmeto.crm.R;

/**
 * 
 * @ClassName: MyEditText
 * @Description: 带最大输入长度，以及提示信息的文本输入框控件
 *
 */
public class MyEditText extends FrameLayout {
	
	private TextView mTextLength;
	private EditText mFeedbackProposal;
	private LayoutInflater mInflater;

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyEditText(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		mInflater = getLayoutInflater(context);
		// Inflated without a parent and attached afterwards, so the layout's root params are
		// replaced by MATCH_PARENT width and WRAP_CONTENT height.
		View layout = mInflater.inflate(R.layout.view_edittext, null, false);
		addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mFeedbackProposal = (EditText) layout.findViewById(R.id.edittext);
		mTextLength = (TextView) layout.findViewById(R.id.textlength);
		mFeedbackProposal.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Uses the new length and a literal 200, so typing a fifth character shows
				// "5/200"; setText also triggers this, so programmatic text updates the counter
				// too.
				mTextLength.setText(s.length() + "/" + 200);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	public static LayoutInflater getLayoutInflater(Context context){
		// Yields null for a null context instead of throwing.
		LayoutInflater layoutInflater = context != null ? (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) : null;
		return layoutInflater;
	}
	
	public EditText getEditText() {
		return mFeedbackProposal;
	}
	
	public void setText(String text){
		mFeedbackProposal.setText(text);
	}

}
