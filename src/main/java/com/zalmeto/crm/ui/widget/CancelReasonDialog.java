/*
 * A reusable dialog for entering a cancellation reason, with a title, an editable text field, and
 * either one button or a left/right pair. Callers go through the nested Builder. It stores values
 * in AlertParams, constructs the dialog, shows it, and only then copies the values onto the views.
 * Showing first matters because the layout is inflated in onCreate, which runs on the first show.
 * Until then every view field is null. The button mode is fixed at construction. It decides which
 * of the two button areas stays visible.
 */
package com.zalmeto.crm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.hospital.entity.CRMCareproviderInfoEntity;
import com.zalmeto.crm.ui.tools.UiTools;

public class CancelReasonDialog extends Dialog {

	private Context mContext;
	private PhysicalKeyBack mPhysicalKeyBack;
	private Button mLeftB;
	private Button mRightB;
	private Button mSingleB;
	private EditText mEditText;
	private TextView mTitleTv;
	private View mDialogMain;
	/**
	 * Only one of the two button areas is visible at a time; initDialogModle picks which one.
	 */
	private View mDialogSingleArea;
	private View mDialogDoubleArea;
	/**
	 * Null when built through either of the first two constructors, and null is handled like
	 * doublebutton.
	 */
	private DialogModle dialogModle;

	/**
	 * All three constructors are private and apply R.style.MyCustomDialog, so instances come from
	 * the Builder, which uses the DialogModle constructor.
	 */
	private CancelReasonDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, R.style.MyCustomDialog);
		mContext = context;
	}

	private CancelReasonDialog(Context context, int theme) {
		super(context, R.style.MyCustomDialog);
		mContext = context;
	}
	
	private CancelReasonDialog(Context context, DialogModle dialogModle) {
		super(context, R.style.MyCustomDialog);
		mContext = context;
		this.dialogModle = dialogModle;
	}

	/**
	 * On the back key, the optional callback runs first; the event still goes to Dialog's default
	 * handling afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mPhysicalKeyBack != null) {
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
		// Inflated with no parent, so the root's own layout params are not applied until
		// setContentView attaches it.
		View view = UiTools.getLayoutInflater().inflate(R.layout.view_comm_cancelreasondialog, null, false);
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
		// Must run after the area views are looked up, since it toggles their visibility.
		initDialogModle();

		// 手动取消按钮
		mSingleB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

	}

	private void initDialogModle() {
		// Anything other than singlebutton, including null, shows the two-button area.
		if (dialogModle == DialogModle.singlebutton) {
			mDialogSingleArea.setVisibility(View.VISIBLE);
			mDialogDoubleArea.setVisibility(View.GONE);
		} else {
			mDialogSingleArea.setVisibility(View.GONE);
			mDialogDoubleArea.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs mSingleB, so it only works after onCreate. A null listener keeps the dismiss-on-click
	 * default from initView.
	 */
	public void setSingleButton(int textId, final View.OnClickListener lis) {
		mSingleB.setText(textId);
		if(lis!=null){
			mSingleB.setOnClickListener(lis);
		}	
	}

	public void setSingleButton(CharSequence text, final View.OnClickListener lis) {
		mSingleB.setText(text);
		if(lis!=null){
			mSingleB.setOnClickListener(lis);
		}
	}

	public void setPhysicalKeyBack(PhysicalKeyBack mPhysicalKeyBack) {
		this.mPhysicalKeyBack = mPhysicalKeyBack;
	}
	
	/**
	 * Unlike the single button, the listener is always assigned, so passing null leaves the button
	 * without a click action.
	 */
	public void setRightButton(int textId, final View.OnClickListener lis){
		mRightB.setText(textId);
		mRightB.setOnClickListener(lis);
	}
	
	public void setRightButton(CharSequence text, final View.OnClickListener lis){
		mRightB.setText(text);
		mRightB.setOnClickListener(lis);
	}
	
	public void setLeftButton(int textId, final View.OnClickListener lis){
		mLeftB.setText(textId);
		mLeftB.setOnClickListener(lis);
	}
	
	public void setLeftButton(CharSequence text, final View.OnClickListener lis){
		mLeftB.setText(text);
		mLeftB.setOnClickListener(lis);
	}
	
	@Override
	public void setTitle(int textId){
		mTitleTv.setText(textId);
	}
	
	@Override
	public void setTitle(CharSequence text){
		mTitleTv.setText(text);
	}

	public void initData(CRMCareproviderInfoEntity result) {

	}
	
	/**
	 * The field the user types the reason into. It is null until onCreate has run, so callers read
	 * it after the Builder has shown the dialog.
	 */
	public EditText getEditText(){
		return mEditText;
	}

	/**
	 * Plain holder for the values collected by the Builder before any views exist.
	 */
	public static class AlertParams {
		public Context mContext;
		public CharSequence mTitle;
		public DialogModle mDialogModle;
		public CharSequence mSingleButtonText;
		public View.OnClickListener mSingleButtonListener;
		public CharSequence mLeftButtonText;
		public View.OnClickListener mLeftButtonListener;
		public CharSequence mRightButtonText;
		public View.OnClickListener mRightButtonListener;
		public CancelReasonDialog.PhysicalKeyBack mPhysicalKeyBack;

	}

	public static class Builder {

		private AlertParams p;

		/**
		 * The mode given here is passed to the dialog constructor and also decides which button
		 * setters create() applies.
		 */
		public Builder(Context context, DialogModle dialogModle) {
			p = new AlertParams();
			p.mContext = context;
			p.mDialogModle = dialogModle;

		}
		
		public Builder setPhysicalKeyBack(PhysicalKeyBack physicalKeyBack) {
			p.mPhysicalKeyBack = physicalKeyBack;
			return this;
		}

		public Builder setSingleButton(int textId, View.OnClickListener lis) {
			// Resolved through the stored context right away, so the Builder needs a non-null
			// context for the int overloads.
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

		public CancelReasonDialog create() {
			// Despite its name, create() also shows the dialog, so a Builder call never returns a
			// hidden dialog.
			CancelReasonDialog dialog = new CancelReasonDialog(p.mContext, p.mDialogModle);
			// show() triggers onCreate, which inflates the layout and finds the views. The setters
			// below would otherwise dereference null view fields.
			dialog.show();
			dialog.setTitle(p.mTitle);
			if (p.mPhysicalKeyBack != null) {
				dialog.setPhysicalKeyBack(p.mPhysicalKeyBack);
			}
			// Only the visible group is configured. For example, a singlebutton dialog ignores any
			// left/right text and listeners set on the Builder.
			if (p.mDialogModle == DialogModle.singlebutton) {
				dialog.setSingleButton(p.mSingleButtonText, p.mSingleButtonListener);
			} else {
				dialog.setLeftButton(p.mLeftButtonText, p.mLeftButtonListener);
				dialog.setRightButton(p.mRightButtonText, p.mRightButtonListener);
			}
			return dialog;
		}

		/**
		 * Same as create(), which has already shown the dialog.
		 */
		public CancelReasonDialog show() {
			CancelReasonDialog dialog = create();
			return dialog;
		}

	}

	/** 对话框的类型 **/
	public static enum DialogModle {
		singlebutton, doublebutton
	}

	/**物理返回键的监听**/
	public interface PhysicalKeyBack {
		void back();
	}
}
