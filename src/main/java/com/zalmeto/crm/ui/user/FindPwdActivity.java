/*
 * Drives a two-page password reset screen. The first page joins a mobile number and an optional
 * suffix of up to six characters into a user name, has the server validate it, then requests a
 * reset verification code. The second page collects that code and a new password and submits them.
 * currentUserName is shared across these requests. count, mHandler and a Timer run a 60-second
 * countdown on the get-code button. The title bar's back button returns from the second page to
 * the first before it finishes the activity.
 */
package com.zalmeto.crm.ui.user;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.annotation.SetOnclickToThis;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.entity.UserVerificationCodeInfo;
import com.zalmeto.crm.ui.user.entity.VerficationCodeTypeEnum;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.MyAlertDialog.DialogModle;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.layout_user_findpwd)
public class FindPwdActivity extends BaseActivity implements OnClickListener {

	@Inject
	UserManager mUserManager;

	@InjectView(R.id.pwd_et)
	private EditText mPwdEt;

	@InjectView(R.id.showpwd_cb)
	private CheckBox mShowPwdCb;

	@InjectView(R.id.mobile_et)
	private EditText mMobileEt;

	@InjectView(R.id.verify_code_et)
	private EditText mVerifyCodeEt;

	@InjectView(R.id.get_verify_code)
	@SetOnclickToThis
	private Button mGetVerifyCodeB;

	@InjectView(R.id.titlebar)
	private TitleBarView mTitleBarView;

	@InjectView(R.id.confirm)
	@SetOnclickToThis
	private Button mConfirmB;

	@InjectView(R.id.send)
	@SetOnclickToThis
	private Button mSendMessageB;

	@InjectView(R.id.sendmessaegpage)
	private View mSendMessagePage;

	@InjectView(R.id.confirmpage)
	private View mConfirmPage;

	@InjectView(R.id.prompt)
	private TextView mPromptTv;

	@InjectView(R.id.suffix_et)
	private EditText mSuffixEt;

	/**
	 * Set by the suffix field's beforeTextChanged on every edit and cleared by
	 * SuffixOnKeyListener. A delete key that actually removed a character therefore does not also
	 * move focus.
	 */
	private boolean hasTextChange;
	private boolean isUserOperating = true;// 判断是否是用户输入文本框还是限制输入粘贴限制字符数改变文本
	/**
	 * The mobile number followed by the suffix, set only when the send button passes the phone
	 * check. Later requests read it from here because the input fields are cleared once a code
	 * arrives.
	 */
	private String currentUserName;
	/**
	 * Seconds left in the countdown. The handler writes it on the main thread and the timer thread
	 * reads it.
	 */
	private int count;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			if (checkInputInfo()) {
				// Uses the stored name, not the mobile field, since that field was emptied after
				// the code request succeeded.
				String userName =currentUserName;
				String verifyCode = mVerifyCodeEt.getText().toString();
				String newPwd = mPwdEt.getText().toString();
				mUserManager.findPassword(new DefaultUICallback<CRMBaseEntity>() {
					@Override
					public void onReceivedResult(CRMBaseEntity result) {
						super.onReceivedResult(result);
						mAlertDialog = new MyAlertDialog.Builder(mContext,
								DialogModle.singlebutton)
								.setTitle("成功")
								.setContent("恭喜您，新密码已成功修改，请牢记新密码。")
								.setSingleButton("确定", new OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								}).show();
					}
				}, userName, verifyCode, newPwd);
			}
			break;
		case R.id.get_verify_code:
			requestGetFicationCode();
			break;
		case R.id.send:
			if (UiTools.checkPhoneNo(mMobileEt.getText().toString())) {
				// For example, "12345678901" plus suffix "ab" gives "12345678901ab". Only the
				// mobile part is checked here; the suffix is limited only by the six-character
				// watcher.
				this.currentUserName = mMobileEt.getText().toString() + mSuffixEt.getText().toString();
				mUserManager.validateUsername(new DefaultUICallback<CRMBaseEntity>() {
					@Override
					public void onReceivedResult(CRMBaseEntity result) {
						super.onReceivedResult(result);
						// The code is requested only after the server has accepted the user name.
						requestGetFicationCode();
					}
				}, currentUserName);
			} else {
				ToastUtil.showMessage(R.string.user_prompt);
			}
			break;
		}
	}

	/**
	 * Checks the code first, then the password, and shows only the first failing message. It
	 * returns true only when both pass.
	 */
	private boolean checkInputInfo() {
		if (TextUtils.isEmpty(mVerifyCodeEt.getText().toString())) {
			ToastUtil.showMessage("请输入验证码");
		} else if (!UiTools.isValidatePassword(mPwdEt.getText().toString())) {
			ToastUtil.showMessage("请输入6-16位新密码");
		} else {
			return true;
		}
		return false;
	}

	private void requestGetFicationCode() {
		mUserManager.getVerficationCode(new DefaultUICallback<UserVerificationCodeInfo>() {

			@Override
			public void onReceivedResult(UserVerificationCodeInfo result) {
				super.onReceivedResult(result);
				// A false status leaves the first page showing and starts no countdown.
				if (result.status) {
					showVerificationCode(result.verificationCode);
					mSendMessagePage.setVisibility(View.GONE);
					mConfirmPage.setVisibility(View.VISIBLE);
					mGetVerifyCodeB.setEnabled(false);
					countDown();
					// 添加验证码倒计时
					mMobileEt.setText("");
					mSuffixEt.setText("");
				}
			}

			@Override
			public void onReceivedErrorResult(UserVerificationCodeInfo result) {
				// Without a super call this path decrements the requesting count itself. It still
				// switches to the confirm page and shows the server's message.
				decreaseRequestingCount();
				mSendMessagePage.setVisibility(View.GONE);
				mConfirmPage.setVisibility(View.VISIBLE);
				ToastUtil.showMessage(result.errorMessage, Toast.LENGTH_LONG);
			}

		}, currentUserName,
				"", VerficationCodeTypeEnum.VCT_RESET_PWD);
	}

	@Override
	protected void onProgressDialogCanceled() {
		// Resets the request counter and cancels every pending UserManager task when the user
		// dismisses the progress dialog.
		resetRequestingCount();
		mUserManager.cancelAllTask();
	}

	@Override
	protected void initView() {

		mTitleBarView.setTitle("找回密码");
		mTitleBarView.setLeftBtnClickLis(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back clears the code and password but keeps currentUserName until the next
				// send.
				if (mConfirmPage.getVisibility() == View.VISIBLE) {
					mConfirmPage.setVisibility(View.GONE);
					mVerifyCodeEt.setText("");
					mPwdEt.setText("");
					mSendMessagePage.setVisibility(View.VISIBLE);
				} else {
					finish();
				}
			}
		});

		mMobileEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (UiTools.checkPhoneNo(mMobileEt.getText().toString())) {
						showPromptMessage(2);
					} else {
						showPromptMessage(1);
					}
				}

			}
		});

		mSuffixEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Pasting "abcdefgh" gives length 8, so the text is cut to "abcdef". The flag is
				// cleared around setText because setText fires this watcher again.
				if ( isUserOperating && s.length()  > 6 ) {
					ToastUtil.showMessage("标识不能超过6个字符");
					isUserOperating = false;
					mSuffixEt.setText(mSuffixEt.getText().subSequence(0, 6));
					// Places the cursor after the last kept character.
					mSuffixEt.setSelection(mSuffixEt.getText().length());
					isUserOperating = true;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mMobileEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Moves focus to the suffix field once the number reaches 11 characters.
				if (s.length() == 11) {
					mSuffixEt.requestFocus();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		suffixEtDelKeyEvent();

		// Created on the main thread, so the label updates posted by the timer thread run on the
		// UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Post-decrement shows the current value and then lowers it, so the labels run
				// "60s" down to "1s". After "1s" count is 0 and the button is re-enabled with its
				// original text.
				mGetVerifyCodeB.setText(String.valueOf(count--) + "s");
				if (count == 0) {
					mGetVerifyCodeB.setEnabled(true);
					mGetVerifyCodeB.setText("获取验证码");
				}
			}
		};
		mShowPwdCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Checked shows the password as plain text; unchecked restores the masked
					// password input type.
					mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}

	/**
	 * 显示验证码.
	 */
	private void showVerificationCode(String code) {
		// A non-empty code is shown directly in a dialog. An empty code means an SMS was sent, and
		// a masked number is shown instead.
		if (!TextUtils.isEmpty(code)) {
			mPromptTv.setVisibility(View.GONE);
			mAlertDialog = new MyAlertDialog.Builder(mContext, DialogModle.singlebutton)
				.setTitle("验证码")
				.setContent("您的验证码是:" + code + ", 请尽快完成找回密码。")
				.setSingleButton("确认", null)
				.show();
		}
		else {
			String phoneNo = this.currentUserName;
			StringBuffer str = new StringBuffer();
			// Keeps characters 0-1 and 9-10 of the user name, so "12345678901ab" shows as
			// "12*******01". It needs at least 11 characters.
			str.append(phoneNo.substring(0, 2)).append("*******").append(phoneNo.substring(9, 11));
			this.mPromptTv.setText(String.format("已向您的手机%s发送含有数字验证码的短信", str.toString()));
			mPromptTv.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 获取验证码，倒计时
	 */
	private void countDown() {
		final Timer timer = new Timer();
		// Reset before scheduling. The first tick runs immediately and later ticks follow with a
		// one-second delay.
		count = 60;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The timer thread never changes count itself; it stops once the handler has
				// brought count to 0.
				if (count == 0) {
					timer.cancel();
				} else {
					Message message = Message.obtain();
					mHandler.sendMessage(message);
				}
			}
		}, 0, 1000);
	}

	/**
	 * 根据情况，显示提示信息.
	 */
	private void showPromptMessage(int promptnum) {
		// Every value reaches the default branch, so nothing is shown for either argument.
		switch (promptnum) {
			default:
				break;
		}
	}

	@Override
	protected void initData() {
	}

	/**
	 * 后缀标识输入文本框,删除按钮功能.
	 */
	private void suffixEtDelKeyEvent() {
		mSuffixEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Marks that this edit really changes the text, before the key listener sees the
				// key.
				hasTextChange = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		this.mSuffixEt.setOnKeyListener(new SuffixOnKeyListener());
	}
	/**
	 * 后缀标识输入文本框,删除按钮事件.
	 */
	class SuffixOnKeyListener implements OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Called for each key event, so a delete press can arrive both as a down and an up
			// event.
			switch (keyCode) {
			case KeyEvent.KEYCODE_DEL:
				// A delete that changed text only clears the flag. A delete on an already empty
				// suffix moves focus back to the mobile field, so backspace carries on across the
				// two fields.
				if (hasTextChange) {
					hasTextChange = false;
				} else {
					if (mSuffixEt.getText().toString() != null && mSuffixEt.getText().toString().length() == 0) {
						mMobileEt.requestFocus();
					}
				}
				break;
			default:
				break;
			}
			// Returning false lets the EditText still handle the key normally.
			return false;
		}
	}
}
