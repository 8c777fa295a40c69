/*
 * Handles JPush broadcasts. Registration and custom-message events are only logged, and a received
 * notification asks the foreground activity to refresh its message count. An opened notification
 * triggers a server lookup of the push detail, which is cached by notification id and then acted
 * on after a short delay. With no started activity, the app's launch screen is opened with the
 * detail. Otherwise the flow may prompt a login or a password re-check before opening the screen
 * for the message type. Instance fields carry the dialogs, the extras and a just-logged-in flag
 * across these asynchronous callbacks.
 */
package com.zalmeto.crm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.comm.manager.ActivityStackManager;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.booking.MyBookingDetailActivity;
import com.zalmeto.crm.ui.booking.entity.MyBookingInfoEntity;
import com.zalmeto.crm.ui.consult.DetailActivity;
import com.zalmeto.crm.ui.consult.entity.ConsultListEntity;
import com.zalmeto.crm.ui.main.CRMAppLaunchActivity;
import com.zalmeto.crm.ui.news.NewsDetailActivity;
import com.zalmeto.crm.ui.news.entity.NewsList;
import com.zalmeto.crm.ui.query.ExamLabResultActivity;
import com.zalmeto.crm.ui.query.entity.ExamListEntity;
import com.zalmeto.crm.ui.query.entity.LabListEntity;
import com.zalmeto.crm.ui.quiz.QuizManager;
import com.zalmeto.crm.ui.quiz.QuizStartActivity;
import com.zalmeto.crm.ui.quiz.entity.QuizDetailEntity;
import com.zalmeto.crm.ui.quiz.entity.QuizListEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.MessageActivity;
import com.zalmeto.crm.ui.user.UserManager;
import com.zalmeto.crm.ui.user.entity.PushDetailEntity;
import com.zalmeto.crm.ui.user.entity.UserLoginInfo;
import com.zalmeto.crm.ui.widget.LoginDialog;
import com.zalmeto.crm.ui.widget.PasswordDialog;

import java.util.Calendar;
import java.util.HashMap;

public final class CRMPushServiceReciver extends BroadcastReceiver {

	private static final String TAG = "CRMPushServiceReciver";

	private UserManager mUserManager = new UserManager();
	private QuizManager quizManager = new QuizManager();
	private LoginDialog mLoginDialog;
	/**
	 * Set when a notification is opened, and reused when the detail is requested again after a
	 * login.
	 */
	private CRMPushNotificatoinExtraEntity extras;
	/**
	 * Set after a successful login from the login dialog, so the next pass skips the password
	 * re-check and opens the content directly.
	 */
	private boolean isJustLogin;
	private PasswordDialog mPasswordDialog;
	/**
	 * Static, so delayed launches from separate receiver instances share one handler, bound to the
	 * looper of the thread that loaded the class.
	 */
	private static Handler mh = new Handler();

	/**
	 * Push details keyed by notification id. They are written by the detail request and read back
	 * by lauchNextActivity, a repeated id replaces the entry, and this class never removes
	 * entries.
	 */
	private static HashMap<Integer, PushDetailEntity> mPushNotificationMap = new HashMap<>();

	@Override
	public void onReceive(final Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

			Log.d(TAG, "接收到推送下来的通知");
			getExtraEntity(bundle);
			bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			// 如果应用在前台直接刷新Message count
			if (ActivityStackManager.getInstance().getActivityStackCounts() > 0) {
				// Casts the top of the stack, so every activity tracked there must be a
				// BaseActivity.
				BaseActivity mActivity = (BaseActivity) ActivityStackManager.getInstance().getTopActivity();
				mActivity.getEventManager().sendEvent("MAIN_PERSONAL_MESSAGE_COUNT_REFRESH", null);
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			extras = getExtraEntity(bundle);

			// Only a payload with an ext object leads to a detail request, because the pushId
			// comes from ext.
			if (extras != null && extras.ext != null) {
				requestPushDetail(context, notifactionId, extras);
			}
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Asks the server for the push detail by pushId. Success and error results are both cached
	 * under the notification id and go on to the launch step. Exceptions and cancellations end the
	 * flow silently.
	 */
	private void requestPushDetail(Context context, int notifactionId, CRMPushNotificatoinExtraEntity extras) {
		mUserManager.getPushDetail(new BaseManager.UICallback<PushDetailEntity>() {
			@Override
			public void onPreTask() {
			}
			@Override
			public void onReceivedResult(final PushDetailEntity result) {
				mPushNotificationMap.put(notifactionId, result);
				lauchNextActivity(context, notifactionId, extras.ext.pushId);
			}
			@Override
			public void onReceivedErrorResult(PushDetailEntity result) {
				mPushNotificationMap.put(notifactionId, result);
				lauchNextActivity(context, notifactionId, extras.ext.pushId);
			}
			@Override
			public void onException(Exception exceptions) {
			}
			@Override
			public void onCanceled() {
			}

		}, extras.ext.pushId);
	}

	/**
	 * Does nothing if no detail is cached for the id. Otherwise it waits 200 ms and then chooses a
	 * path from the current activity state and the detail's status.
	 */
	private void lauchNextActivity(final Context context, final int notifactionId, final String pushId) {
		PushDetailEntity mPushDetailEntity = mPushNotificationMap.get(notifactionId);
		// The application context is used to start the launch screen from outside an activity,
		// which is why openApp sets FLAG_ACTIVITY_NEW_TASK.
		final Context mContext = context.getApplicationContext();
		if (mPushDetailEntity != null) {
			mh.postDelayed(new Runnable() {

				@Override
				public void run() {
					// If no activity is tracked, or the top one is not started, the app is brought
					// up through the launch screen instead of showing dialogs.
					if (ActivityStackManager.getInstance().getActivityStackCounts() > 0) {
						final BaseActivity mActivity = (BaseActivity) ActivityStackManager.getInstance().getTopActivity();
						if (mActivity.isStarted()) {
							// A false status with a push user name shows a login dialog for that
							// user. A successful login refreshes the main screens, sets
							// isJustLogin and requests the detail again, so this runnable runs a
							// second time with the new status.
							if (!mPushDetailEntity.status && !TextUtils.isEmpty(mPushDetailEntity.pushUserName)) {
								mLoginDialog = new LoginDialog.Builder(mActivity, LoginDialog.DialogModle.doublebutton).setTitle("登录")
										.setUserName(mPushDetailEntity.pushUserName).setLeftButton("取消", new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												mLoginDialog.dismiss();
											}
										}).setRightButton("确定", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// A blank or whitespace-only password gets a prompt
												// and sends no request; the trimmed text is what is
												// sent.
												if (TextUtils.isEmpty(mLoginDialog.getEditText().getText().toString().trim())) {
													ToastUtil.showMessage("请输入密码");
												} else {
													mUserManager.login(mActivity.new DefaultUICallback<UserLoginInfo>() {
														@Override
														public void onReceivedResult(UserLoginInfo result) {
															super.onReceivedResult(result);
															mLoginDialog.dismiss();
															mActivity.getEventManager().sendEvent("MAIN_HOSPITAL_AND_PERSONAL_REFRESH", null);

															mActivity.getEventManager().sendEvent("MAIN_PERSONAL_MESSAGE_COUNT_REFRESH", null);

															isJustLogin = true;
															requestPushDetail(context, notifactionId, extras);
														}

														@Override
														public void onReceivedErrorResult(UserLoginInfo result) {
															super.onReceivedErrorResult(result);
															// On a failed login the dialog stays open with the
															// field cleared for another try.
															mLoginDialog.getEditText().setText("");
														}

													}, mPushDetailEntity.pushUserName, mLoginDialog.getEditText().getText().toString().trim());
												}
											};
										}).show();
							} else {
								// Right after a login the password re-check is skipped once, and
								// then the flag is reset.
								if (isJustLogin) {
									doNextLogic(mActivity, mPushDetailEntity);
									isJustLogin = false;
								} else {
									isNeedHigherSecurity(mContext, mActivity, mPushDetailEntity);
								}
							}
						} else {
							openApp(mContext, mPushDetailEntity, pushId);
						}
					} else {
						openApp(mContext, mPushDetailEntity, pushId);
					}
				}

			}, 200);
		}

	}

	/**
	 * News messages never need a password. Other types need one when the higherSecurity profile
	 * flag is on and either no verification time is cached or it is more than 1000*60*5 = 300000
	 * ms old. For example, a check made 6 minutes ago re-prompts, while one made 4 minutes ago
	 * goes straight on. The && and || order means the cached date is only read when it is non-null
	 * or when the first clause is already false.
	 */
	private void isNeedHigherSecurity(Context mContext, final BaseActivity mActivity, final PushDetailEntity mPushDetailEntity) {
		if (!"MST_NEWS".equals(mPushDetailEntity.messageType)) {
			if (UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity")
					&& CacheUserProfileManager.getInstance().getHigherSecurityDate() == null
					|| UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity")
							&& Calendar.getInstance().getTime().getTime() - CacheUserProfileManager.getInstance().getHigherSecurityDate().getTime() > 1000 * 60 * 5) {
				// While a password dialog is already showing, nothing new is created, so repeated
				// opens do not stack prompts.
				if (mPasswordDialog == null || !mPasswordDialog.isShowing()) {
					mPasswordDialog = new PasswordDialog.Builder(mActivity, PasswordDialog.DialogModle.doublebutton).setTitle("请输入密码").setLeftButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mPasswordDialog.dismiss();
						}
					}).setRightButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(mPasswordDialog.getEditText().getText().toString())) {
								ToastUtil.showMessage("请输入密码");
							} else {
								// A correct password dismisses the dialog and opens the content. A
								// wrong one clears the field and keeps the dialog up.
								mUserManager.validatePassword(mActivity.new DefaultUICallback<CRMBaseEntity>() {
									@Override
									public void onReceivedResult(CRMBaseEntity result) {
										super.onReceivedResult(result);
										mPasswordDialog.dismiss();
										doNextLogic(mActivity, mPushDetailEntity);
									}

									@Override
									public void onReceivedErrorResult(CRMBaseEntity result) {
										super.onReceivedErrorResult(result);
										mPasswordDialog.getEditText().setText("");
									}

								}, mPasswordDialog.getEditText().getText().toString());
							}
						};
					}).setPhysicalKeyBack(new PasswordDialog.PhysicalKeyBack() {

						@Override
						public void back() {
							mPasswordDialog.dismiss();
						}
					}).show();
				}

			} else {
				doNextLogic(mActivity, mPushDetailEntity);
			}
		} else {
			doNextLogic(mActivity, mPushDetailEntity);
		}
	}

	/**
	 * Opens the screen that matches messageType, using fields parsed from extendParamJson. Nothing
	 * happens when that payload is empty or the type matches none of the branches.
	 */
	private void doNextLogic(BaseActivity mActivity, PushDetailEntity mPushDetailEntity) {
		if (!TextUtils.isEmpty(mPushDetailEntity.extendParamJson)) {
			if ("MST_NEWS".equals(mPushDetailEntity.messageType)) {
				NewsList.News news = CRMJsonParser.getInstance().parserJsonFromData(mPushDetailEntity.extendParamJson, NewsList.News.class);
				NewsDetailActivity.lauchFrom(mActivity, news.newsId, news.followInd, null);
			} else if ("MST_CONSULTING".equals(mPushDetailEntity.messageType)) {
				ConsultListEntity.Consult consult = CRMJsonParser.getInstance().parserJsonFromData(mPushDetailEntity.extendParamJson, ConsultListEntity.Consult.class);
				Intent intent = new Intent(mActivity, DetailActivity.class);
				intent.putExtra("consultingId", consult.consultingId);
				mActivity.startActivity(intent);
			} else if ("MST_QUIZ".equals(mPushDetailEntity.messageType)) {
				QuizListEntity.QuizEntity quizEntity = CRMJsonParser.getInstance().parserJsonFromData(mPushDetailEntity.extendParamJson, QuizListEntity.QuizEntity.class);
				// Quiz messages fetch the quiz first instead of opening a screen directly.
				answer(mActivity, quizEntity.quizPublishDetailId);
			} else if ("MST_EXAM".equals(mPushDetailEntity.messageType)) {
				ExamListEntity.ExamEntity examEntity = CRMJsonParser.getInstance().parserJsonFromData(mPushDetailEntity.extendParamJson, ExamListEntity.ExamEntity.class);
				Intent intent = new Intent(mActivity, ExamLabResultActivity.class);
				// The exam and lab branches pass the raw JSON and the parsed org id to the same
				// activity, differing only in the extra key used for the JSON.
				intent.putExtra("EXTRA_EXAMENTITY", mPushDetailEntity.extendParamJson);
				intent.putExtra("EXTRA_ORG_ID", examEntity.orgId);
				mActivity.startActivity(intent);
			} else if ("MST_LAB".equals(mPushDetailEntity.messageType)) {
				LabListEntity.LabEntity labEntity = CRMJsonParser.getInstance().parserJsonFromData(mPushDetailEntity.extendParamJson, LabListEntity.LabEntity.class);
				Intent intent = new Intent(mActivity, ExamLabResultActivity.class);
				intent.putExtra("EXTRA_LABENTITY", mPushDetailEntity.extendParamJson);
				intent.putExtra("EXTRA_ORG_ID", labEntity.orgId);
				mActivity.startActivity(intent);
			} else if ("MST_BOOKING_CONFIRM".equals(mPushDetailEntity.messageType) || "MST_BOOKING_CANCEL".equals(mPushDetailEntity.messageType)) {
				MyBookingInfoEntity mybookingInfo = CRMJsonParser.getInstance().parserJsonFromData(mPushDetailEntity.extendParamJson, MyBookingInfoEntity.class);
				Intent intent = new Intent(mActivity, MyBookingDetailActivity.class);
				intent.putExtra("regnBookingId", mybookingInfo.regnBookingId);
				mActivity.startActivity(intent);
			}

			// Blacklist messages open the message list without reading the payload, but still only
			// when extendParamJson is non-empty.
			if ("MST_BK_BLKLIST_ALERT".equals(mPushDetailEntity.messageType) || "MST_BK_BLKLIST_ENTER".equals(mPushDetailEntity.messageType)
					|| "MST_BK_BLKLIST_LEFT".equals(mPushDetailEntity.messageType)) {
				Intent intent = new Intent(mActivity, MessageActivity.class);
				mActivity.startActivity(intent);
			}

		}
	}

	/**
	 * Starts the launch activity in a new task, handing over the push detail and pushId under
	 * push_data and push_id with from_push set. putExtra needs the detail to be Serializable or
	 * Parcelable.
	 */
	private void openApp(Context mContext, PushDetailEntity mPushDetailEntity, String pushId) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, CRMAppLaunchActivity.class);
		intent.putExtra("from_push", true);
		intent.putExtra("push_data", mPushDetailEntity);
		intent.putExtra("push_id", pushId);

		mContext.startActivity(intent);
	}

	/**
	 * Puts each extra on its own line for logging. The notification id is read as an int and every
	 * other key as a string, so non-string values log as null.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null when the extra field is missing or empty. Otherwise it unescapes nested JSON
	 * sent as a quoted string: a raw value of {"ext":"{\"pushId\":\"7\"}"} becomes
	 * {"ext":"{"pushId":"7"}"}, then {"ext":{"pushId":"7"}"}, then {"ext":{"pushId":"7"}}, which
	 * Gson can map onto ext.
	 */
	private CRMPushNotificatoinExtraEntity getExtraEntity(Bundle pushBundle) {
		String extras = pushBundle.getString(JPushInterface.EXTRA_EXTRA);
		if (TextUtils.isEmpty(extras)) {
			return null;
		}
		extras = extras.replace("\\\"", "\"");
		extras = extras.replace("\"{", "{");
		extras = extras.replace("}\"", "}");

		Gson g = new GsonBuilder().create();
		CRMPushNotificatoinExtraEntity pne = g.fromJson(extras, CRMPushNotificatoinExtraEntity.class);
		return pne;
	}

	/**
	 * Loads the quiz by its publish detail id and opens the answering screen in answer mode. A
	 * quiz without questions only shows a toast, and error, exception and cancel results are
	 * ignored.
	 */
	private void answer(final Context context, String quizPublishDetailId) {
		quizManager.answer(new BaseManager.UICallback<QuizDetailEntity>() {
			@Override
			public void onPreTask() {
			}
			@Override
			public void onReceivedResult(QuizDetailEntity result) {
				if (result.questionList == null || result.questionList.size() == 0) {
					ToastUtil.showMessage("无效问卷，问卷内没有任何问题！");
				} else {
					Intent intent = new Intent();
					intent.putExtra("EXTRA_QUIZDETAILENTITY", result);
					intent.putExtra("EXTRA_QUIZMODE", "EXTRA_QUIZMODE_ANSWER");
					UiTools.startActivity(context, intent, QuizStartActivity.class);
				}
			}
			@Override
			public void onReceivedErrorResult(QuizDetailEntity result) {
			}
			@Override
			public void onException(Exception exceptions) {
			}
			@Override
			public void onCanceled() {
			}

		}, quizPublishDetailId);
	}
}
