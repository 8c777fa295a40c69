/*
 * Shows a custom-styled dialog with a title, a user name label, a text input, and either one
 * button or a left/right pair. A Builder gathers settings into an AlertParams. create() builds the
 * dialog with the chosen mode and shows it, so that onCreate inflates the layout and binds the
 * views. It then applies the title, user name, back-key callback and button settings. Callers read
 * the typed text through getEditText(), and a PhysicalKeyBack callback, if set, is told of each
 * hardware back key-down.
 */
package com.zalmeto.crm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.hospital.entity.CRMCareproviderInfoEntity;
import com.zalmeto.crm.ui.tools.UiTools;

public class LoginDialog extends Dialog{
	
	
	private Context mContext;
	private View mDialogMain,mDialogSingleArea,mDialogDoubleArea;
	private TextView mTitleTv;
	private Button mLeftB,mRightB,mSingleB;
	private EditText mEditText;
	private TextView mUserName;
	private DialogModle dialogModle;
	private PhysicalKeyBack mPhysicalKeyBack;
	/**
	 * Only two modes exist: singlebutton shows the single-button area, and any other value, null
	 * included, shows the left/right pair.
	 */
	public static enum DialogModle {
		singlebutton,doublebutton
	}
	/**
	 * Holder filled by Builder before the dialog exists; create() reads every field except the
	 * button texts of the mode not chosen.
	 */
	public static class AlertParams {
		public Context mContext;
		public CharSequence mTitle;
		public String mUserName;
		public DialogModle mDialogModle;
		public CharSequence mLeftButtonText;
		public CharSequence mRightButtonText;
		public CharSequence mSingleButtonText;
		public View.OnClickListener mLeftButtonListener;
		public View.OnClickListener mRightButtonListener;
		public View.OnClickListener mSingleButtonListener;
		public PhysicalKeyBack mPhysicalKeyBack;
	}
	/**
	 * cancelable and cancelListener are not applied; the style is fixed and the mode stays null,
	 * which initDialogModle treats as the two-button layout.
	 */
	private LoginDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.MyCustomDialog);
		mContext = context;
	}
	/**
	 * The theme argument is not used; the style is always R.style.MyCustomDialog and the mode is
	 * left null.
	 */
	private LoginDialog(Context context, int theme) {
		super(context, R.style.MyCustomDialog);
		mContext = context;
	}

	/**
	 * The constructor Builder uses; the mode waits here until onCreate, when the button areas can
	 * be shown or hidden.
	 */
	private LoginDialog(Context context, DialogModle dialogModle) {
		super(context, R.style.MyCustomDialog);
		mContext = context;
		this.dialogModle = dialogModle;
	}
	/**
	 * Runs the PhysicalKeyBack callback on a back key-down, then still passes the event to
	 * Dialog.onKeyDown, so the default back handling is not suppressed; other keys go straight to
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mPhysicalKeyBack !=null) {
				mPhysicalKeyBack.back();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom layout replaces the dialog's content; all view fields come from it in
		// initView and stay null until then.
		View dialogView = UiTools.getLayoutInflater().inflate(R.layout.view_comm_logindialog, null, false);
		super.setContentView(dialogView);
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
		mUserName = (TextView) findViewById(R.id.dialog_username);
		// Button visibility is fixed here, before create() sets any button text or listener.
		initDialogModle();
		// Default single-button action, kept unless setSingleButton receives a non-null listener.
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
	 * A null listener keeps the dismiss default; the views must already exist, so call this only
	 * after show().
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
	 * The listener is set even when null, which leaves the right button without a click action.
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
	
	/**
	 * Replaces any earlier callback; null stops onKeyDown from calling back.
	 */
	public void setPhysicalKeyBack(PhysicalKeyBack mPhysicalKeyBack) {
		this.mPhysicalKeyBack = mPhysicalKeyBack;
	}
	public void setLeftButton(CharSequence text, final View.OnClickListener lis) {
		mLeftB.setText(text);
		mLeftB.setOnClickListener(lis);
	}
	
	/**
	 * Targets the layout's title TextView, so this needs onCreate to have run first.
	 */
	@Override
	public void setTitle(int textId) {
		mTitleTv.setText(textId);
	}
	
	@Override
	public void setTitle(CharSequence text) {
		mTitleTv.setText(text);
	}

	

	public void initData(CRMCareproviderInfoEntity result) {
		
	}
	
	public static class Builder {
		private AlertParams p;
		/**
		 * No adapter is involved here; only the context and the mode are required up front.
		 */
		public Builder(Context context,DialogModle dialogModle) {
			p= new AlertParams();
			p.mContext = context;
			p.mDialogModle = dialogModle;
		}
		/**
		 * Optional; create() hands it to the dialog only when it is non-null.
		 */
		public Builder setPhysicalKeyBack(PhysicalKeyBack physicalKeyBack) {
			p.mPhysicalKeyBack = physicalKeyBack;
			return this;
		}
		public Builder setSingleButton(int textId,final View.OnClickListener lis) {
			// The resource is resolved to text now with the builder's Context.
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
		 * Stored as given; create() always passes it on, so an unset name leaves the label empty.
		 */
		public Builder setUserName(String userName) {
			this.p.mUserName = userName;
			return this;
		}
		/**
		 * show() must come first, because it runs onCreate and binds the views that every
		 * following setter writes to.
		 */
		public LoginDialog create() {
			final LoginDialog dialog  = new LoginDialog(p.mContext, p.mDialogModle);
			dialog.show();
			dialog.setTitle(p.mTitle);
			dialog.setUserName(p.mUserName);
			// Skipped when unset, which leaves the dialog's callback null so that onKeyDown calls
			// nothing.
			if (p.mPhysicalKeyBack !=null) {
				dialog.setPhysicalKeyBack(p.mPhysicalKeyBack);
			}
				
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
		 * Returns the result of create(); the dialog is already shown by then.
		 */
		public LoginDialog show() {
			LoginDialog dialog = create();
			return dialog;
		}
		
	}
	
	/**
	 * @return the mEditText
	 */
	public EditText getEditText() {
		// The input field from the custom layout; it is null until show() has run onCreate, and
		// reading its text is left to the caller.
		return mEditText;
	}
	
	/**
	 * Writes to the user name label, so it is valid only after show().
	 */
	public void setUserName(String userName) {
		mUserName.setText(userName);
	}
	/**
	 * Notified from onKeyDown on each back key-down, before the dialog's default back handling.
	 */
	public interface PhysicalKeyBack {
		public void back();
	}
	
}
