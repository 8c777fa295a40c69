/*
 * Shows and edits user settings: six on/off toggles, a notification time window, and entries for
 * password change, feedback, version check, information pages and logout. When logged in, initData
 * loads the values from the server through UserManager, and each user toggle change is sent back
 * one setting at a time; turning the privacy switch off first needs a password check. When logged
 * out, values come from UserProfileManager, and tapping a toggle opens the login screen instead;
 * the "SETTINGS_REFRESH" event then reloads the data through recoverCurrentAction. The
 * isUserOperating flag is shared by all toggle listeners. It keeps programmatic setChecked calls
 * from being handled as user changes. Toggle states are written to the local profile in onDestroy,
 * and the notification time is written as soon as it is confirmed.
 */
package com.zalmeto.crm.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.annotation.SetOnclickToThis;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.service.UpgradeService;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.entity.CheckVersionEntity;
import com.zalmeto.crm.ui.user.entity.SettingsInfo;
import com.zalmeto.crm.ui.user.entity.SettingsTypeEnum;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.PasswordDialog;
import com.zalmeto.crm.ui.widget.TimePickerDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

/**
 * 设置功能的实现活动
 * 
 */
@ContentView(R.layout.layout_user_settings)
public class SettingsActivity extends BaseActivity implements View.OnClickListener,
		TimePickerDialog.ConfirmCallBack {

	@InjectView(R.id.titlebar)
	private TitleBarView mTitleBarView;

	/**
	 * Maps to the "higherSecurity" profile key and the HIGHER_SECURITY server setting; unlike the
	 * other toggles, switching it off asks for a password.
	 */
	@InjectView(R.id.settings_privacy)
	private ToggleButton mPrivacy;

	@InjectView(R.id.settings_news)
	private ToggleButton mNews;

	@InjectView(R.id.settings_exam)
	private ToggleButton mExam;

	@InjectView(R.id.settings_lis)
	private ToggleButton mLis;

	@InjectView(R.id.settings_consulting)
	private ToggleButton mConsulting;

	@InjectView(R.id.settings_quiz)
	private ToggleButton mQuiz;

	/** 提醒接收时间 */
	@InjectView(R.id.settings_notificationtime)
	@SetOnclickToThis
	private View mNotificationTime;

	/**
	 * Shows the notification window as one string, whose start and end parts are kept separately
	 * in currentStratTime and currentEndTime.
	 */
	@InjectView(R.id.settings_notificationtimetv)
	private TextView mNotificationTimeTv;

	@InjectView(R.id.settings_feedback)
	@SetOnclickToThis
	private View mFeedback;

	@InjectView(R.id.settings_checkupdate)
	@SetOnclickToThis
	private View mCheckUpdate;

	@InjectView(R.id.settings_versionno)
	private TextView mVersionNo;

	@InjectView(R.id.settings_introduction)
	@SetOnclickToThis
	private View mIntroduction;

	@InjectView(R.id.settings_agreement)
	@SetOnclickToThis
	private View mAgreement;

	@InjectView(R.id.settings_about)
	@SetOnclickToThis
	private View mAbout;

	@InjectView(R.id.settings_motifypwd)
	@SetOnclickToThis
	private View mMotifyPwd;

	@InjectView(R.id.settings_cancellation)
	@SetOnclickToThis
	private Button mCancellation;

	/**
	 * Made visible in initView only when the cached update indicator is true.
	 */
	@InjectView(R.id.settings_version_new_icon)
	private View mVersionNewIcon;

	private UserManager mUserManager;

	private UserProfileManager mUserProfileManager;

	private TimePickerDialog mTimePickerDialog;

	/**
	 * Start part of the notification window, cut before the "-" by initData and passed back to the
	 * time picker when it opens; it stays null until initData finds a stored time.
	 */
	private String currentStratTime;

	private String currentEndTime;

	/**
	 * When false, the toggle listeners ignore checked-state changes. It is set false around each
	 * block of setChecked calls made from loaded data or from a revert, because setChecked fires
	 * OnCheckedChangeListener whenever the state actually changes.
	 */
	private boolean isUserOperating = true;

	private PasswordDialog mPasswordDialog;

	// 记录当前选择动作
	private int viewId;

	// 记录ToggleButton的值
	private boolean isChecked;

	/**
	 * The user cancelled the progress dialog, so the request counter is reset and every pending
	 * UserManager request is dropped, leaving no result to reach the screen later.
	 */
	@Override
	protected void onProgressDialogCanceled() {
		this.resetRequestingCount();
		this.mUserManager.cancelAllTask();
	}

	@Override
	public void confirm(String currentTime) {
		mNotificationTimeTv.setText(currentTime);
		saveNotificationtime(currentTime);
		if (CommUtils.getAppContext().hasLogined()) {
			mUserManager
					.setSettingsInfo(
							new DefaultUICallback<CRMBaseEntity>() {
							},
							SettingsTypeEnum.RECIEVE_NOTICE_TIME, currentTime);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.settings_notificationtime:// 接收提醒时间
				// The guard stops a second tap from reopening a visible picker; the saved start
				// and end are passed in after show().
				if (!mTimePickerDialog.isShowing()) {
					mTimePickerDialog.show();
					mTimePickerDialog.setCurrentTime(currentStratTime,
							currentEndTime);
				}
				break;
			case R.id.settings_motifypwd:// 修改密码
				startActivity(ModifyPwdActivity.class);
				break;
			case R.id.settings_checkupdate:// 检查更新
				checkUpdate();
				break;
			case R.id.settings_feedback:// 意见反馈
				startActivity(FeedbackActivity.class);
				break;
			case R.id.settings_introduction:// 软件介绍
				startActivity(IntroductionActivity.class);
				break;
			case R.id.settings_agreement:// 协议条款
				startActivity(AgreementActivity.class);
				break;
			case R.id.settings_about:// 关于
				startActivity(AboutActivity.class);
				break;
			case R.id.settings_cancellation:// 注销
				// Logout asks for confirmation; only the right button runs cancellation() and then
				// closes this screen.
				mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton)
						.setTitle("提示")
						.setContent("您确定要注销吗")
						.setLeftButton("取消",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mAlertDialog.dismiss();
									}
								})
						.setRightButton("确认",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										cancellation();
										mAlertDialog.dismiss();
										finish();
									}
								}).show();
				break;
		}
	}

	/**
	 * Sends the platform tag and the hard-coded version "1.3.7" to the server. A forced update is
	 * checked before an optional one, so a response with both flags set gets the forced dialog;
	 * with neither set, a toast says the app is up to date.
	 */
	private void checkUpdate() {
		mUserManager.checkVersion(
				new DefaultUICallback<CheckVersionEntity>() {
					@Override
					public void onReceivedResult(CheckVersionEntity result) {
						super.onReceivedResult(result);
						if (result.forceUpdateInd) {
							showForceUpdateDialog(result.productName,
									result.versionNo, result.url);
						} else if (result.updateInd) {
							showUpdateDialog(result.productName,
									result.versionNo, result.url);
						} else {
							ToastUtil.showMessage("已是最新版本");
						}
					}
				}, "CHINA-ANDROID", "1.3.7");
	}

	/**
	 * Optional update: the cancel button only closes the dialog, while "更新" starts UpgradeService
	 * with the product name, version and download URL as intent extras.
	 */
	private void showUpdateDialog(final String productName,
			final String versionNo, final String url) {
		mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton).setTitle(
				"更新提示").setContent(
				"检查到新版本，请更新").setLeftButton(
				"取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				}).setRightButton("更新",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						Intent updateIntent = new Intent(SettingsActivity.this,
								UpgradeService.class);
						updateIntent.putExtra("productName", productName);
						updateIntent.putExtra("versionNo", versionNo);
						updateIntent.putExtra("url", url);
						startService(updateIntent);
					}
				}).show();
	}

	/**
	 * Forced update has a single button and no cancel path. It starts the same UpgradeService
	 * download, then calls UiTools.quit(), so the user cannot go on without updating.
	 */
	private void showForceUpdateDialog(final String productName,
			final String versionNo, final String url) {
		mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.singlebutton)
				.setTitle("更新提示")
				.setContent("您需要更新版本才能正常使用")
				.setSingleButton(
						"立即更新",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent updateIntent = new Intent(SettingsActivity.this,
										UpgradeService.class);
								updateIntent.putExtra("productName", productName);
								updateIntent.putExtra("versionNo", versionNo);
								updateIntent.putExtra("url", url);
								startService(updateIntent);
								mAlertDialog.dismiss();
								UiTools.quit();
							}
						}).show();
	}

	/**
	 * Writes all six toggle states under the same keys that the logged-out branch of initData
	 * reads back, then commits once. It runs from onDestroy, so toggle changes made while logged
	 * out reach local storage only when the screen is destroyed.
	 */
	private void saveUserProfile() {
		mUserProfileManager.put("higherSecurity", mPrivacy.isChecked());
		mUserProfileManager.put("pushNews", mNews.isChecked());
		mUserProfileManager.put("pushExamReport", mExam.isChecked());
		mUserProfileManager.put("pushLisReport", mLis.isChecked());
		mUserProfileManager.put("pushConsulting", mConsulting.isChecked());
		mUserProfileManager.put("pushQuiz", mQuiz.isChecked());
		mUserProfileManager.commit();
	}

	/**
	 * Committed right away, unlike the toggles, which are only saved in onDestroy.
	 */
	private void saveNotificationtime(String currentTime) {
		mUserProfileManager.put("recieveNoticeTime", currentTime);
		mUserProfileManager.commit();
	}

	@Override
	protected void initView() {
		// The managers and the time picker are created here because later callbacks (confirm,
		// onClick, initData) use them directly without null checks.
		mUserManager = new UserManager();
		mUserProfileManager = UserProfileManager.getInstance();
		mTimePickerDialog = new TimePickerDialog(this);
		mTimePickerDialog.setConfirmCallBack(SettingsActivity.this);

		mTitleBarView.setTitle("设置");
		mVersionNo.setText("1.3.7");
		// Password change and logout only make sense for a logged-in user, so both are hidden
		// otherwise.
		if (CommUtils.getAppContext().hasLogined()) {
			mMotifyPwd.setVisibility(View.VISIBLE);
			mCancellation.setVisibility(View.VISIBLE);
		} else {
			mMotifyPwd.setVisibility(View.GONE);
			mCancellation.setVisibility(View.GONE);
		}
		// getUpdateInd() returns a Boolean that can be null; the null check comes first so the
		// second call is not unboxed from null. When true, the label shows the cached newer
		// version number instead of "1.3.7".
		if (CacheUserProfileManager.getInstance().getUpdateInd() != null
				&& CacheUserProfileManager.getInstance().getUpdateInd()) {
			mVersionNewIcon.setVisibility(View.VISIBLE);
			mVersionNo.setText(CacheUserProfileManager.getInstance()
					.getVersionNo());
		}
		// All six listeners pass their own button to checkedChanged and ignore the isChecked
		// argument, which reads the button's current state again.
		mPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkedChanged(mPrivacy);
			}
		});
		mNews.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkedChanged(mNews);
			}
		});

		mExam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkedChanged(mExam);
			}

		});
		mLis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkedChanged(mLis);
			}
		});

		mConsulting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkedChanged(mConsulting);
			}
		});

		mQuiz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkedChanged(mQuiz);
			}
		});
		// Registered so that a login started from checkedChanged with the "SETTINGS_REFRESH" tag
		// leads back here and reloads the settings, now as a logged-in user.
		mEventManager.registerEvent("SETTINGS_REFRESH",
				new EventManager.EventListener() {

					@Override
					public void onEventReceived(Intent data) {
						recoverCurrentAction();
					}
				});
	}

	/**
	 * A change made by the user while logged in is sent to the server. When logged out, the switch
	 * is flipped back and the login screen is opened, so the toggle only changes after the user
	 * logs in.
	 */
	private void checkedChanged(ToggleButton button) {
		if (isUserOperating) {
			if (CommUtils.getAppContext().hasLogined()) {
				setInfo(button.getId(), button.isChecked());
			} else {
				button.setChecked(!button.isChecked());
				startActivity(LoginActivity.class,
						"SETTINGS_REFRESH");
			}
		}
	}
	
	/**
	 * Keeps the target view id and its value in the two fields above.
	 */
	private void recordCurrentAction(int viewId, boolean isChecked) {
		this.viewId = viewId;
		this.isChecked = isChecked;
	}

	@Override
	protected void recoverCurrentAction() {
		initData();
	}

	/**
	 * Maps a toggle's view id to its SettingsTypeEnum and sends the value as the string "true" or
	 * "false". Only the privacy switch has a guarded path; ids not listed do nothing.
	 */
	private void setInfo(final int viewId, final Boolean value) {
		switch (viewId) {
			case R.id.settings_privacy:
				// Turning privacy off asks for the password first, and the switch already shows
				// off while the dialog is open.
				if (!value) {
					mPasswordDialog = new PasswordDialog.Builder(mContext,
							PasswordDialog.DialogModle.doublebutton)
							.setTitle("请输入密码")
							.setLeftButton(
									"取消",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Cancelling puts the switch back to on with the
											// listeners paused, so that the revert does not start
											// this dialog again.
											isUserOperating = false;
											mPrivacy.setChecked(!value);
											isUserOperating = true;
											mPasswordDialog.dismiss();
										}
									})
							.setRightButton(
									"确定",
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// An empty entry only shows a toast; the dialog stays
											// open and no request is sent.
											if (TextUtils.isEmpty(mPasswordDialog.getEditText()
													.getText().toString())) {
												ToastUtil.showMessage("请输入密码");
												return;
											}
											mUserManager
													.validatePassword(
															new DefaultUICallback<CRMBaseEntity>() {
																@Override
																public void onReceivedResult(
																		CRMBaseEntity result) {
																	super.onReceivedResult(result);
																	// The privacy change is sent only after the password
																	// is accepted, and the dialog closes only after the
																	// change succeeds. A failure at either step leaves
																	// the dialog open.
																	mUserManager
																			.setSettingsInfo(
																					new DefaultUICallback<CRMBaseEntity>() {
																						@Override
																						public void onReceivedResult(
																								CRMBaseEntity result) {
																							super.onReceivedResult(result);
																							mPasswordDialog
																									.dismiss();
																						}
																					},
																					SettingsTypeEnum.HIGHER_SECURITY,
																					value.toString());
																}

																@Override
																public void onReceivedErrorResult(
																		CRMBaseEntity result) {
																	super.onReceivedErrorResult(result);
																	// On a wrong password the field is cleared for
																	// another try. The switch stays off, and the server
																	// is not told about the change.
																	mPasswordDialog
																			.getEditText()
																			.setText("");
																}
															},
															mPasswordDialog
																	.getEditText()
																	.getText()
																	.toString());
										}
									}).setPhysicalKeyBack(new PasswordDialog.PhysicalKeyBack() {

						@Override
						public void back() {
							// The back key behaves the same as the cancel button: the switch is
							// reverted and the dialog is closed.
							isUserOperating = false;
							mPrivacy.setChecked(!value);
							isUserOperating = true;
							mPasswordDialog.dismiss();
						}

					}).show();
				} else {
					// Turning privacy back on needs no password; the cached higher-security date
					// is cleared before the server is told.
					CacheUserProfileManager.getInstance().setHigherSecurityDate(null);
					mUserManager
							.setSettingsInfo(
									new DefaultUICallback<CRMBaseEntity>() {
									},
									SettingsTypeEnum.HIGHER_SECURITY,
									value.toString());	
				}
				break;
			case R.id.settings_news:
				mUserManager
						.setSettingsInfo(
								new DefaultUICallback<CRMBaseEntity>() {
								},
								SettingsTypeEnum.PUSH_NEWS, value.toString());
				break;
			case R.id.settings_exam:
				mUserManager.setSettingsInfo(new DefaultUICallback<CRMBaseEntity>() {
				}, SettingsTypeEnum.PUSH_EXAM_REPORT, value.toString());
				break;
			case R.id.settings_lis:
				mUserManager.setSettingsInfo(new DefaultUICallback<CRMBaseEntity>() {
				}, SettingsTypeEnum.PUSH_LIS_REPORT, value.toString());
				break;
			case R.id.settings_consulting:
				mUserManager.setSettingsInfo(new DefaultUICallback<CRMBaseEntity>() {
				}, SettingsTypeEnum.PUSH_CONSULTING, value.toString());
				break;
			case R.id.settings_quiz:
				mUserManager.setSettingsInfo(new DefaultUICallback<CRMBaseEntity>() {
				}, SettingsTypeEnum.PUSH_QUIZ, value.toString());
				break;
		}
	}

	@Override
	protected void initData() {
		// Logged-in users get values from the server; otherwise they come from the local profile,
		// using the keys saveUserProfile writes.
		if (CommUtils.getAppContext().hasLogined()) {
			mUserManager.getSettingsInfo(new DefaultUICallback<SettingsInfo>() {
				@Override
				public void onReceivedResult(SettingsInfo result) {
					super.onReceivedResult(result);
					// Listeners are paused while the server values are applied, so that loading
					// them does not send each one straight back.
					isUserOperating = false;
					mPrivacy.setChecked(result.higherSecurity);
					mNews.setChecked(result.pushNews);
					mExam.setChecked(result.pushExamReport);
					mLis.setChecked(result.pushLisReport);
					mConsulting.setChecked(result.pushConsulting);
					mQuiz.setChecked(result.pushQuiz);
					if (!TextUtils.isEmpty(result.recieveNoticeTime)) {
						mNotificationTimeTv.setText(result.recieveNoticeTime);
						// The stored window must contain a "-". For example, "08:00-22:00" gives
						// start "08:00" and end "22:00".
						currentStratTime = result.recieveNoticeTime.split("-")[0];
						currentEndTime = result.recieveNoticeTime.split("-")[1];
					} else {
						// An empty server value also clears any start and end kept from before.
						mNotificationTimeTv.setText("");
						currentStratTime = "";
						currentEndTime = "";
					}
					isUserOperating = true;
				}
			});
		} else {
			isUserOperating = false;
			mPrivacy.setChecked(mUserProfileManager
					.getUserProfileValueBoolean("higherSecurity"));
			mNews.setChecked(mUserProfileManager
					.getUserProfileValueBoolean("pushNews"));
			mExam.setChecked(mUserProfileManager
					.getUserProfileValueBoolean("pushExamReport"));
			mLis.setChecked(mUserProfileManager
					.getUserProfileValueBoolean("pushLisReport"));
			mConsulting.setChecked(mUserProfileManager
					.getUserProfileValueBoolean("pushConsulting"));
			mQuiz.setChecked(mUserProfileManager
					.getUserProfileValueBoolean("pushQuiz"));
			String noticeTime = mUserProfileManager
					.getUserProfileValue("recieveNoticeTime");
			mNotificationTimeTv.setText(noticeTime);
			// The label is set even when the stored value is empty. The start and end are only
			// updated when a value exists, so they stay as they were otherwise.
			if (!TextUtils.isEmpty(noticeTime)) {
				currentStratTime = noticeTime.split("-")[0];
				currentEndTime = noticeTime.split("-")[1];
			}
			isUserOperating = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Toggle states are saved before the superclass teardown, while the views are still
		// available to read.
		saveUserProfile();
		super.onDestroy();
	}

}
