/*
 * Login screen that lists recently used accounts in a cover flow, fills the mobile and suffix
 * fields from the chosen entry, checks the input and logs in with the mobile followed by the
 * suffix as the username. initView creates the cover-flow adapter and wires every listener, and
 * initData fills mUserList and hands it to that adapter, so initData must run after initView. The
 * selection listener indexes mUserList by position, relying on initData keeping it in the
 * adapter's order. On success the profile is cached, any held broadcast action is sent, the screen
 * finishes and settings are fetched and saved; destroying the screen always sends two refresh
 * events.
 */
package com.zalmeto.crm.ui.user;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.dao.UserDao;
import com.zalmeto.crm.entity.User;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.adapter.UserCoverFlowAdapter;
import com.zalmeto.crm.ui.user.entity.SettingsInfo;
import com.zalmeto.crm.ui.user.entity.UserLoginInfo;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ContentView(R.layout.layout_user_login)
public class LoginActivity extends BaseActivity {

	@Inject
	private UserManager mUserManager;
	@InjectView(R.id.titlebar)
	private TitleBarView mTitleBarView;
	@InjectView(R.id.user_fcfl)
	private FancyCoverFlow mNavigationFcf;
	@InjectView(R.id.mobile)
	private EditText mMobileEt;
	@InjectView(R.id.suffix)
	private EditText mSuffixEt;
	@InjectView(R.id.password)
	private EditText mPasswordEt;
	@InjectView(R.id.find_pwd)
	private TextView mForgetPwdTv;
	@InjectView(R.id.auto_login)
	private CheckBox mAutoLoginCheckBox;
	@InjectView(R.id.showpwd_cb)
	private CheckBox mShowPwdCb;
	@InjectView(R.id.login)
	private Button mLoginBtn;
	@InjectView(R.id.dottedline)
	private View mDottedLine;
	@InjectView(R.id.edite_bg)
	private View mEditeArea;

	private List<User> mUserList;
	private UserCoverFlowAdapter mCoverFlowAdapter;
	private UserDao mUserDao;

	private boolean isUserOperating = true;// 在 onTextChanged 中截断文本时, 防止 setText 重复触发提示

	@Override
	protected void onProgressDialogCanceled() {
		// Cancelling the progress dialog resets the request counter and cancels every task started
		// through mUserManager.
		resetRequestingCount();
		mUserManager.cancelAllTask();
	}

	@Override
	protected void initView() {
		mCoverFlowAdapter = new UserCoverFlowAdapter(mContext);
		mNavigationFcf.setAdapter(mCoverFlowAdapter);

		mTitleBarView.setTitle(R.string.user_login);

		mMobileEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing the eleventh character of the mobile number moves focus to the suffix
				// field.
				if (s.length() == 11) {
					mSuffixEt.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mSuffixEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Input longer than 6 characters is cut back to its first 6, e.g. pasting 8
				// characters keeps the first 6 with one toast. The flag is cleared around setText
				// because setText runs this watcher again, and the re-entrant call must not repeat
				// the toast.
				if (isUserOperating && s.length() > 6) {
					ToastUtil.showMessage("标识不能超过6个字符");
					isUserOperating = false;
					mSuffixEt.setText(mSuffixEt.getText().subSequence(0, 6));
					// Puts the cursor after the last kept character.
					mSuffixEt.setSelection(mSuffixEt.getText().length());
					isUserOperating = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// Registered after the length watcher, so the truncating setText also reaches the
		// backspace watcher and sets hasTextChange.
		suffixEtDelKeyEvent();

		// Sets the mobile field's width to what UiTools.getTextWidth gives for 11 characters at
		// size 15.
		mMobileEt.setLayoutParams(new LinearLayout.LayoutParams(UiTools
				.getTextWidth(mContext, 11, 15), LinearLayout.LayoutParams.FILL_PARENT));

		mNavigationFcf
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// An entry with empty mobile and suffix is the placeholder that initData
						// appends, and choosing it unlocks both fields for a new account. A stored
						// account locks them and hides the suffix field and dotted line when it
						// has no suffix. The password is cleared on every selection.
						User user = mUserList.get(position);
						mMobileEt.setText(user.mobile);
						mSuffixEt.setText(user.suffix);
						mPasswordEt.setText("");
						if (TextUtils.isEmpty(user.mobile)
								&& TextUtils.isEmpty(user.suffix)) {
							mMobileEt.setEnabled(true);
							mSuffixEt.setEnabled(true);
							mSuffixEt.setVisibility(View.VISIBLE);
							mDottedLine.setVisibility(View.VISIBLE);
							mEditeArea
									.setBackgroundResource(R.drawable.user_login_edite_bg);
						} else {
							mMobileEt.setEnabled(false);
							mSuffixEt.setEnabled(false);
							mEditeArea
									.setBackgroundResource(R.drawable.user_login_edite_disable_bg);
							if (TextUtils.isEmpty(user.suffix)) {
								mSuffixEt.setVisibility(View.GONE);
								mDottedLine.setVisibility(View.GONE);
							} else {
								mSuffixEt.setVisibility(View.VISIBLE);
								mDottedLine.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		mTitleBarView.setRightBtn(R.string.user_register,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A held broadcast action is passed on to registration when present, so
						// that screen can fire it after registering.
						if (hasHoldBroadcastAction()) {
							startActivityHoldBroadcastAction(RegisterActivity.class);
						} else {
							startActivity(RegisterActivity.class);
						}
					}
				});
		mForgetPwdTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(FindPwdActivity.class);
			}
		});
		mAutoLoginCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Every toggle is committed at once, independent of whether a login
						// follows.
						UserProfileManager.getInstance().putAndCommit(
								"auto_login", isChecked);
					}
				});
		mShowPwdCb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows the password as visible text; unchecked restores text
						// class with the password variation.
						if (isChecked) {
							mPasswordEt
									.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							mPasswordEt
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
		mLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String moblie = mMobileEt.getText().toString();
				String suffix = mSuffixEt.getText().toString();
				// Checks run in order: empty mobile, then UiTools.checkPhoneNo, then empty
				// password, and the first failure toasts and stops. The username is the mobile
				// with the suffix appended, e.g. "12345678901" and "ab" give "12345678901ab"; an
				// empty suffix leaves just the mobile.
				if (TextUtils.isEmpty(moblie)) {
					ToastUtil.showMessage("手机号不能为空");
				} else if (!UiTools.checkPhoneNo(moblie)) {
					ToastUtil.showMessage("请输入正确的手机号");
				} else {
					String username = new StringBuilder(moblie).append(suffix)
							.toString();
					String password = mPasswordEt.getText().toString();
					if (TextUtils.isEmpty(password)) {
						ToastUtil.showMessage("请输入密码");
					} else {
						mUserManager.login(
								new DefaultUICallback<UserLoginInfo>() {

									@Override
									public void onReceivedResult(
											UserLoginInfo result) {
										super.onReceivedResult(result);
										CacheUserProfileManager
												.getInstance()
												.setUserProfile(result.name,
														result.mobilePhoneNo,
														result.sexDesc,
														result.birthdate,
														result.idTypeDesc,
														result.idNo,
														result.mioNo,
														result.activeInd);
										// A waiting screen that handed over a broadcast action
										// receives it only after the profile has been cached.
										if (hasHoldBroadcastAction()) {
											mEventManager.sendEvent(
													getHoldBroadcastAction(),
													null);
										}
										finish();
										// Writes true only when the box is checked; an unchecked
										// box leaves whatever the checkbox listener last
										// committed.
										if (mAutoLoginCheckBox.isChecked()) {
											UserProfileManager userProfile = UserProfileManager
													.getInstance();
											userProfile.put(
													"auto_login",
													true);
											userProfile.commit();
										}
										// 获取缓存设置, 登录后获取后重新存缓存
										mUserManager
												.getSettingsInfo(new BaseManager.UICallback<SettingsInfo>() {

													// Only a successful settings result is saved; the
													// error, exception and cancel callbacks do nothing.
													@Override
													public void onReceivedResult(
															SettingsInfo result) {
														UiTools.saveUserProfile(result);
													}

													@Override
													public void onReceivedErrorResult(
															SettingsInfo result) {

													}

													@Override
													public void onPreTask() {

													}

													@Override
													public void onException(
															Exception exceptions) {

													}

													@Override
													public void onCanceled() {

													}
												});
									}
								}, username, password);
					}
				}

			}
		});
	}

	@Override
	protected void initData() {
		mUserDao = new UserDao(this);
		// The stored accounts are reversed, then one extra entry is appended: a blank User when
		// none exist, otherwise a User named "other account". Selection starts at size-2, the last
		// stored account. Example: queryLast gives [A, B, C], the list becomes [C, B, A, other]
		// and index 2 (A) is selected. With no history the list is just the blank entry and no
		// selection is set.
		List<User> list = mUserDao.queryLast();
		mUserList = new ArrayList<User>();
		if (list != null && list.size() > 0) {
			Collections.reverse(list);
			mUserList.addAll(list);
		}
		if (mUserList.size() == 0) {
			mUserList.add(new User());
		} else {
			User user = new User();
			user.nickname = "其他账号";
			mUserList.add(user);
		}

		mCoverFlowAdapter.setList(mUserList);
		mCoverFlowAdapter.notifyDataSetChanged();

		if (mUserList.size() > 1) {
			mNavigationFcf.setSelection(mUserList.size() - 2);
		}
	}

	/**
	 * 发送通知到首页刷新个人中心, 首页和个人资料
	 */
	@Override
	protected void onDestroy() {
		// Sent on every destroy, whether or not a login succeeded.
		mEventManager.sendEvent("MAIN_HOSPITAL_AND_PERSONAL_REFRESH", null);
		mEventManager.sendEvent("MAIN_PERSONAL_MESSAGE_COUNT_REFRESH", null);
		super.onDestroy();

	}
	
	/**
	 * 后缀EditText 退格键事件
	 */
	private boolean hasTextChange;//用于Text有变更时退格键事件
	/**
	 * beforeTextChanged sets hasTextChange on every edit of the suffix. A DEL key event that finds
	 * the flag set only clears it; one that finds it clear while the suffix is empty moves focus
	 * back to the mobile field.
	 */
	private void suffixEtDelKeyEvent(){
		mSuffixEt.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				hasTextChange = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mSuffixEt.setOnKeyListener(new SuffixOnKeyListener());
	}

	class SuffixOnKeyListener implements View.OnKeyListener{

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// The key action is not checked, so both down and up events of DEL reach this code.
			// Returning false lets the EditText still handle the key.
			switch(keyCode){
			case KeyEvent.KEYCODE_DEL:
				if(hasTextChange){
					hasTextChange = false;
					break;
				}
				if (mSuffixEt.getText().toString() != null && 
						mSuffixEt.getText().toString().length() == 0) {
					mMobileEt.requestFocus();
				}
				break;
			}
			return false;
		}
	}
}
