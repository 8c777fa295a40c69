/*
 * Shows a custom-styled message dialog with a title, scrollable text content and either one button
 * or a left/right pair. A Builder stores the title, content, mode and button settings in an
 * AlertParams. create() constructs the dialog and shows it, so that onCreate inflates the layout
 * and binds the views, and then copies those settings in. The instance setters all write to views,
 * so they work only after show().
 */
package com.zalmeto.crm.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.hospital.entity.CRMCareproviderInfoEntity;
import com.zalmeto.crm.ui.tools.UiTools;

public class MyAlertDialog extends AlertDialog{
	
	
	private Context mContext;
	private View mDialogMain,mDialogSingleArea,mDialogDoubleArea;
	private TextView mTitleTv,mContentTv;
	private Button mLeftB,mRightB,mSingleB;
	private DialogModle dialogModle;
	/**
	 * singlebutton shows the single-button area; any other value, null included, shows the
	 * left/right pair.
	 */
	public static enum DialogModle {
		singlebutton,doublebutton
	}
	/**
	 * Holder filled by Builder; create() copies its fields into the dialog after showing it.
	 */
	public static class AlertParams {
		public Context mContext;
		public CharSequence mTitle;
		public CharSequence mContent;
		public DialogModle mDialogModle;
		public CharSequence mLeftButtonText;
		public CharSequence mRightButtonText;
		public CharSequence mSingleButtonText;
		public View.OnClickListener mLeftButtonListener;
		public View.OnClickListener mRightButtonListener;
		public View.OnClickListener mSingleButtonListener;
	}
	/**
	 * cancelable and cancelListener are not applied; the style is fixed and the mode stays null,
	 * giving the two-button layout.
	 */
	private MyAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.MyCustomDialog);
		mContext = context;
	}
	/**
	 * The theme argument is not used; R.style.MyCustomDialog is always applied.
	 */
	private MyAlertDialog(Context context, int theme) {
		super(context, R.style.MyCustomDialog);
		mContext = context;
	}

	/**
	 * The constructor Builder uses; the mode is applied later in initDialogModle, once the views
	 * exist.
	 */
	private MyAlertDialog(Context context, DialogModle dialogModle) {
		super(context, R.style.MyCustomDialog);
		mContext = context;
		this.dialogModle = dialogModle;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom layout replacing the dialog's content; the view fields stay null until initView
		// looks them up from it.
		View dialogView = UiTools.getLayoutInflater().inflate(R.layout.view_comm_dialog, null, false);
		super.setContentView(dialogView);
		initView();
	}
	private void initView() {
		mDialogMain = findViewById(R.id.dialog_main);
		mTitleTv = (TextView) findViewById(R.id.dialog_title);
		mContentTv = (TextView) findViewById(R.id.dialog_content);
		// Lets the content TextView scroll its own text when the text is longer than the view.
		mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		mLeftB = (Button) findViewById(R.id.dialog_leftbutton);
		mRightB = (Button) findViewById(R.id.dialog_rightbutton);
		mSingleB = (Button) findViewById(R.id.dialog_singlebutton);
		mDialogSingleArea = findViewById(R.id.dialog_single_bt);
		mDialogDoubleArea = findViewById(R.id.dialog_double_bt);
		initDialogModle();
		// Default single-button action, replaced only by a non-null listener passed to
		// setSingleButton.
		mSingleB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}
	
	/**
	 * The else branch covers both doublebutton and a null mode.
	 */
	private void initDialogModle() {
		if (dialogModle==DialogModle.singlebutton) {
			mDialogSingleArea.setVisibility(View.VISIBLE);
			mDialogDoubleArea.setVisibility(View.GONE);
		}else {
			mDialogSingleArea.setVisibility(View.GONE);
			mDialogDoubleArea.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * A null listener keeps the dismiss default; call this only after show(), once the views are
	 * bound.
	 */
	public void setSingleButton(int textId,final View.OnClickListener lis) {
		mSingleB.setText(textId);
		if (lis != null) {
			mSingleB.setOnClickListener(lis);
		}
	}
	public void setSingleButton(CharSequence text,final View.OnClickListener lis) {
		mSingleB.setText(text);
		if (lis != null) {
			mSingleB.setOnClickListener(lis);
		}
	}
	/**
	 * The listener is set even when null, leaving the right button without a click action.
	 */
	public void setRightButton(int textId, final View.OnClickListener lis) {
		mRightB.setText(textId);
		mRightB.setOnClickListener(lis);
	}
	
	
	public void setRightButton(CharSequence text, final View.OnClickListener lis) {
		mRightB.setText(text);
		mRightB.setOnClickListener(lis);
	}
	
	public void setLeftButton(int textId, final View.OnClickListener lis) {
		mLeftB.setText(textId);
		mLeftB.setOnClickListener(lis);
	}
	
	
	public void setLeftButton(CharSequence text, final View.OnClickListener lis) {
		mLeftB.setText(text);
		mLeftB.setOnClickListener(lis);
	}
	
	/**
	 * Targets the layout's title TextView rather than the framework title.
	 */
	@Override
	public void setTitle(int textId) {
		mTitleTv.setText(textId);
	}
	
	@Override
	public void setTitle(CharSequence text) {
		mTitleTv.setText(text);
	}

	/**
	 * Content text, which scrolls in place when long because of the movement method set in
	 * initView.
	 */
	public void setContent(int textId) {
		mContentTv.setText(textId);
	}
	
	public void setContent(CharSequence text) {
		mContentTv.setText(text);
	}
	
	public void initData(CRMCareproviderInfoEntity result) {
		
	}
	
	public static class Builder {
		private AlertParams p;
		/**
		 * Only the context and the mode are needed up front; everything else is optional.
		 */
		public Builder(Context context,DialogModle dialogModle) {
			p= new AlertParams();
			p.mContext = context;
			p.mDialogModle = dialogModle;
		}
		public Builder setSingleButton(int textId,final View.OnClickListener lis) {
			// The resource is resolved to text immediately with the builder's Context.
			p.mSingleButtonText = p.mContext.getText(textId);
			p.mSingleButtonListener = lis;
			return this;
		}
		public Builder setSingleButton(CharSequence text,final View.OnClickListener lis) {
			p.mSingleButtonText = text;
			p.mSingleButtonListener = lis;
			return this;
		}
		public Builder setRightButton(int textId, final View.OnClickListener lis) {
			p.mRightButtonText = p.mContext.getText(textId);
			p.mRightButtonListener = lis;
			return this;
		}
		
		
		public Builder setRightButton(CharSequence text, final View.OnClickListener lis) {
			p.mRightButtonText = text;
			p.mRightButtonListener = lis;
			return this;
		}
		
		public Builder setLeftButton(int textId, final View.OnClickListener lis) {
			p.mLeftButtonText = p.mContext.getText(textId);
			p.mLeftButtonListener = lis;
			return this;
		}
		
		public Builder setLeftButton(CharSequence text, final View.OnClickListener lis) {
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
		/**
		 * Resolved now with the builder's Context; create() always passes the content on, so unset
		 * content shows as empty.
		 */
		public Builder setContent(int textId) {
			p.mContent= p.mContext.getText(textId);
			return this;
		}
		
		public Builder setContent(CharSequence text) {
			p.mContent = text;
			return this;
		}
		
		/**
		 * show() runs first so that onCreate binds the views; the title, content and button
		 * setters after it would find null views otherwise.
		 */
		public MyAlertDialog create() {
			final MyAlertDialog dialog  = new MyAlertDialog(p.mContext, p.mDialogModle);
			dialog.show();
			dialog.setTitle(p.mTitle);
			dialog.setContent(p.mContent);
			// Any mode other than singlebutton fills the left and right buttons.
			if (p.mDialogModle==DialogModle.singlebutton) {
				dialog.setSingleButton(p.mSingleButtonText, p.mSingleButtonListener);
			}else {
				dialog.setLeftButton(p.mLeftButtonText, p.mLeftButtonListener);
				dialog.setRightButton(p.mRightButtonText, p.mRightButtonListener);
			}
			
			return dialog;
		}
		/**
		 * Returns the result of create(), which has already shown the dialog.
		 */
		public MyAlertDialog show() {
			MyAlertDialog dialog = create();
			return dialog;
		}
		
	}
	
}
