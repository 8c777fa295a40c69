/*
 * Dialog with a title, an EditText and either one button or a left and right pair, chosen by
 * DialogModle. The constructors are private, so callers use Builder: it collects values in
 * AlertParams, and create builds the dialog, shows it and only then applies the title and buttons.
 * Showing runs onCreate, which inflates the layout and finds the views that those setters write
 * to, so the setters need that order. The back key is passed to an optional PhysicalKeyBack, and
 * the typed text is read through getEditText.
 */
package com.zalmeto.crm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.hospital.entity.CRMCareproviderInfoEntity;
import com.zalmeto.crm.ui.tools.UiTools;

/**
 * 
 * @ClassName: PasswordDialog
 * @Description: 自定义对话框（密码专用，数字、密码、字母）
 *
 */
public class PasswordDialog extends Dialog {

	
	/**
	 * singlebutton shows the single-button area; any other value, null included, shows the pair.
	 */
	public static enum DialogModle{
		singlebutton,
		doublebutton,
	}
	
	private Context mContext;
	private View mDialogMain;
	private View mDialogSingleArea;
	private View mDialogDoubleArea;
	private TextView mTitleTv;
	private EditText mEditText;
	private PhysicalKeyBack mPhysicalKeyBack;
	
	/**
	 * 响应返回键
	 */
	public void setPhysicalKeyBack(PhysicalKeyBack mPhysicalKeyBack) {
		this.mPhysicalKeyBack = mPhysicalKeyBack;
	}

	private Button mSingleB;
	private Button mRightB;
	private Button mLeftB;
	/**
	 * Stays null when one of the two constructors without this argument is used, which gives the
	 * two-button layout.
	 */
	private DialogModle dialogModle;

	private PasswordDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.MyCustomDialog);
		mContext = context;
	}

	private PasswordDialog(Context context, int theme) {
		super(context, R.style.MyCustomDialog);
		mContext = context;
	}
	
	private PasswordDialog(Context context, DialogModle dialogModle) {
		super(context, R.style.MyCustomDialog);
		mContext = context;
		this.dialogModle = dialogModle;
	}

	/**
	 * Returns super's result, so after the callback the dialog still handles back in the usual
	 * way.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(mPhysicalKeyBack != null){
				mPhysicalKeyBack.back();
			}
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = UiTools.getLayoutInflater();
		View view = inflater.inflate(R.layout.view_comm_passworddialog, null,
				false);
		super.setContentView(view);
		initView();
	}
	private void initView() {
		mDialogMain = findViewById(R.id.dialog_main);
		mTitleTv = (TextView) findViewById(R.id.dialog_title);
		mEditText = (EditText) findViewById(R.id.dialog_edittext);
		mLeftB = (Button) findViewById(R.id.dialog_leftbutton);
		mRightB = (Button) findViewById(R.id.dialog_rightbutton);
		mSingleB = (Button) findViewById(R.id.dialog_singlebutton);
		mDialogSingleArea = findViewById(R.id.dialog_single_bt);
		mDialogDoubleArea = findViewById(R.id.dialog_double_bt);
		// Picks the button area before any button text or listener is applied.
		initDialogModle();

		// Default action; setSingleButton replaces it only when given a non-null listener, so a
		// single button with a null listener still dismisses.
		mSingleB.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	private void initDialogModle() {
		if (dialogModle == DialogModle.singlebutton) {
			mDialogSingleArea.setVisibility(View.VISIBLE);
			mDialogDoubleArea.setVisibility(View.GONE);
		} else {
			mDialogSingleArea.setVisibility(View.GONE);
			mDialogDoubleArea.setVisibility(View.VISIBLE);
		}
	}
	public void setSingleButton(int textId,
			android.view.View.OnClickListener lis) {
		mSingleB.setText(textId);
		if (lis != null) {
			mSingleB.setOnClickListener(lis);
		}
	}

	public void setSingleButton(CharSequence text,
			android.view.View.OnClickListener lis) {
		mSingleB.setText(text);
		if (lis != null) {
			mSingleB.setOnClickListener(lis);
		}
	}

	public void setRightButton(int textId, android.view.View.OnClickListener lis) {
		mRightB.setText(textId);
		// Unlike setSingleButton, a null listener is passed through and clears this button's click
		// handler.
		mRightB.setOnClickListener(lis);
	}

	public void setRightButton(CharSequence text,
			android.view.View.OnClickListener lis) {
		mRightB.setText(text);
		mRightB.setOnClickListener(lis);
	}

	public void setLeftButton(int textId, android.view.View.OnClickListener lis) {
		mLeftB.setText(textId);
		mLeftB.setOnClickListener(lis);
	}

	public void setLeftButton(CharSequence text,
			android.view.View.OnClickListener lis) {
		mLeftB.setText(text);
		mLeftB.setOnClickListener(lis);
	}

	public void setTitle(int textId) {
		mTitleTv.setText(textId);
	}

	public void setTitle(CharSequence text) {
		mTitleTv.setText(text);
	}

	public void initData(CRMCareproviderInfoEntity result) {
		
	}

	public EditText getEditText() {
		return mEditText;
	}

	/**
	 * 弹出框参数
	 */
	public static class AlertParams {
		public Context mContext;
		public CharSequence mSingleButtonText;
		public View.OnClickListener mSingleButtonListener;
		public CharSequence mRightButtonText;
		public View.OnClickListener mRightButtonListener;
		public CharSequence mLeftButtonText;
		public View.OnClickListener mLeftButtonListener;
		public DialogModle mDialogModle;
		public CharSequence mTitle;
		public PhysicalKeyBack mPhysicalKeyBack;
	}

	public static class Builder {
		private AlertParams p;

		public Builder(Context context, DialogModle dialogModle) {
			// This context resolves the int text overloads and is used to construct the dialog.
			p = new AlertParams();
			p.mContext = context;
			p.mDialogModle = dialogModle;
		}
		
		public Builder setPhysicalKeyBack(PhysicalKeyBack physicalKeyBack){
			p.mPhysicalKeyBack = physicalKeyBack;
			return this;
		}
		
		public Builder setSingleButton(int textId, View.OnClickListener lis) {
			// Resolved at once to a CharSequence, since create only calls the CharSequence
			// setters.
			p.mSingleButtonText = p.mContext.getText(textId);
			p.mSingleButtonListener = lis;
			return this;
		}
		
		public Builder setSingleButton(CharSequence text, View.OnClickListener lis) {
			p.mSingleButtonText = text;
			p.mSingleButtonListener = lis;
			return this;
		}

		public Builder setRightButton(int textId, View.OnClickListener lis) {
			p.mRightButtonText = p.mContext.getText(textId);
			p.mRightButtonListener = lis;
			return this;
		}

		public Builder setRightButton(CharSequence text, View.OnClickListener lis) {
			p.mRightButtonText = text;
			p.mRightButtonListener = lis;
			return this;
		}

		public Builder setLeftButton(int textId, View.OnClickListener lis) {
			p.mLeftButtonText = p.mContext.getText(textId);
			p.mLeftButtonListener = lis;
			return this;
		}

		public Builder setLeftButton(CharSequence text, View.OnClickListener lis) {
			p.mLeftButtonText = text;
			p.mLeftButtonListener = lis;
			return this;
		}

		public Builder setTitle(int textId) {
			p.mTitle = p.mContext.getText(textId);
			return this;
		}

		public Builder setTitle(CharSequence text) {
			p.mTitle = text;
			return this;
		}

		public PasswordDialog create() {
			PasswordDialog dialog = new PasswordDialog(p.mContext, p.mDialogModle);
			
			// Must come before the setters below, because the views they touch exist only after
			// show runs onCreate.
			dialog.show();
			// Always applied; if no title was set, the TextView gets null and shows empty text.
			dialog.setTitle(p.mTitle);
			if(p.mPhysicalKeyBack != null){
				dialog.setPhysicalKeyBack(p.mPhysicalKeyBack);
			}
			// Only the chosen mode's buttons are filled in; the others keep the layout's text.
			if (p.mDialogModle == DialogModle.singlebutton) {
				dialog.setSingleButton(p.mSingleButtonText,
						p.mSingleButtonListener);
			} else {
				dialog.setLeftButton(p.mLeftButtonText, p.mLeftButtonListener);
				dialog.setRightButton(p.mRightButtonText, p.mRightButtonListener);
			}
			return dialog;
		}

		/**
		 * create already shows the dialog, so each call of create or show builds and shows a new
		 * one.
		 */
		public PasswordDialog show() {
			PasswordDialog dialog =  create();
			return dialog;
		}

	}
	public static interface PhysicalKeyBack {
		/**
		 * Called from onKeyDown when the back key is pressed.
		 */
		void back();// 返回键点击
	}
}
