/*
 * Base for the app's FragmentActivity screens. onCreate registers the activity with the shared
 * ActivityStackManager and runs InjectTool field and view injection around super.onCreate. It then
 * builds the progress dialog and hands off to the subclass's initView and initData; onDestroy
 * removes the stack entry and the event registrations. Network calls made through BaseManager
 * report back through the inner callback classes, and DefaultUICallback drives a per-activity
 * request counter that decides when the loading dialog is shown or hidden. Launches through
 * startActivity(Intent) tag the intent with the launching class, so the next screen can ask
 * isLaunchFrom.
 */
package com.zalmeto.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zalmeto.crm.comm.manager.ActivityStackManager;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.exception.ServerBusinessException;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.InjectTool;
import com.zalmeto.crm.tools.Logger;
import com.zalmeto.crm.tools.TimeAnalysisTool;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.widget.NSCustomDialog;

/**
 * 根类Activity
 * 
 */

public abstract class BaseActivity extends FragmentActivity implements
		DialogInterface.OnCancelListener {

	/**
	 * True only between onStart and onStop, as read by isStarted.
	 */
	private boolean isStarted;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	private ActivityStackManager mActivityStackManager = ActivityStackManager
			.getInstance();

	protected Handler mHandler = new Handler();

	private Dialog mProgressDialog;

	protected EventManager mEventManager;

	protected AlertDialog mAlertDialog;

	protected Activity mContext = this;

	/**
	 * Number of requests still running; the loading dialog is kept visible while it is above zero
	 * and hidden at zero.
	 */
	private int mRequestingCount = 0;
	
	/**
	 * -1 means no action is recorded; recordCurrentAction sets it and recoverCurrentAction puts it
	 * back to -1.
	 */
	protected int mActionId = -1;
	
	protected Bundle mData;
	
	protected Bundle savedInstanceState;
	

	/**
	 * Read by callers through isManagedByStack; disableStackManagement is its only writer.
	 */
	private boolean mIsManagedByStack = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		TimeAnalysisTool.startAnalysis(this.getClass().getSimpleName() + " onCreate()");
		// add to activity stack
		mActivityStackManager.pushActivity(this);

		// AnnotationService - inject fields not view when oncreate
		if (isInjectable()) {
			InjectTool.injectFieldsNotView(this);
		}

		// 必须在 AnnotationService之后调用
		super.onCreate(savedInstanceState);

		// Created after super.onCreate and before initView and initData, so subclasses can
		// register events in those hooks; onDestroy unregisters everything it holds.
		mEventManager = new EventManager(this);

		// AnnotationService - inject view
		if (isInjectable()) {
			// The content view is injected before injectViews, so the views to bind already exist.
			InjectTool.injectCotentView(this);
		}
		if (isInjectable()) {
			InjectTool.injectViews(this);
		}
		// The progress dialog is built before initView and initData, so either hook can already
		// call showLoadingDialog or increaseRequestingCount.
		initProgressDialog();
		initView();
		initData();
		
		TimeAnalysisTool.endAnalysis(this.getClass().getSimpleName() + " onCreate()");
	}

	protected abstract void initData();

	protected abstract void initView();

	private void initProgressDialog() {
		// Touches outside do not close it, but a cancel such as a back press reaches onCancel on
		// this activity, which calls onProgressDialogCanceled.
		mProgressDialog = new NSCustomDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(this);
	}

	protected void showLoadingDialog() {
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	protected void dismissLoadingDialog() {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * A null array is skipped; otherwise each given view gets the same listener.
	 */
	protected void setOnclickListener(View.OnClickListener listener, View...  views) {
		if (views != null) {
			for (View view : views) {
				view.setOnClickListener(listener);
			}
		}
	}
	
	protected void increaseRequestingCount() {
		mRequestingCount++;
		showLoadingDialog();
	}
	
	/**
	 * Never drops below zero. With two requests the count goes 2 to 1 and the dialog is shown
	 * again in case the user cancelled it, then 1 to 0 and it is dismissed. A further call at zero
	 * leaves it at zero and dismisses again.
	 */
	protected void decreaseRequestingCount() {
		if (mRequestingCount > 0) {
			mRequestingCount--;
		}
		if (mRequestingCount == 0) {
			dismissLoadingDialog();
		} else {
			showLoadingDialog();
		}
	}
	
	/**
	 * Forces the count to zero whatever is still running, so later decrements from those requests
	 * only dismiss the dialog.
	 */
	protected void resetRequestingCount() {
		mRequestingCount = 0;
		dismissLoadingDialog();
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before the window goes away, and the activity leaves the
		// stack before super.onDestroy.
		dismissLoadingDialog();
		dismissAlertDialog();

		mEventManager.unRegisterAllEvent();

		mActivityStackManager.popActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		isStarted = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		this.isStarted = false;
		super.onStop();
	}

	public boolean isStarted() {
		return this.isStarted;
	}

	private void dismissAlertDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The request counter is not changed here; resetRequestingCount is the call that zeroes
		// it.
		onProgressDialogCanceled();
	}

	protected abstract void onProgressDialogCanceled();
	
	public boolean isInjectable() {
		return true;
	}
	    
    public boolean isUserLogined(){
    	return false;
    }
    
    public boolean ifNotLoginedGoToLoginPage(){
    	boolean isUserLogined=isUserLogined();
    	return isUserLogined;
    }
	
	/**
	 * 启动前在意图中带入启动来源"launch_from"
	 */
	@Override
	public void startActivity(Intent intent)
	{
		// The launching Class is stored as a Serializable extra under "launch_from", which
		// isLaunchFrom reads back on the started screen.
		intent.putExtra("launch_from", getClass());
		super.startActivity(intent);
	}

    /**
	 * 直接启动，不在意图中带入启动来源
	 */
	public void startActivityBySupper(Intent intent)
	{
		// Bypasses the override above, so no launch_from is added and the started screen's
		// isLaunchFrom returns false.
		super.startActivity(intent);
	}
	
    /**
     * 启动clazz指定的Activity，启动来源由startActivity(Intent)添加
     * @param clazz
     */
	public void startActivity(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		// Routes through the overridden startActivity(Intent), so launch_from is added.
		startActivity(intent);
	}

	public static void startActivityClearTop(BaseActivity context, Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// context.startActivity resolves to the BaseActivity override, so this launch also carries
		// launch_from.
		context.startActivity(intent);
	}

	protected void log(String msg) {
		Logger.i(this, msg);
	}

	protected void disableStackManagement() {
		mIsManagedByStack = false;
	}

	public boolean isManagedByStack() {
		return this.mIsManagedByStack;
	}

	/**
	 * 判断启动BaseActivity的Activity中，有没有包括Class类型的clazz的activity启动，有通过比较Activity的类名得到
	 * @param clazz 需要被比较的Activity
	 * @return 进入该Activity的入口是否是clazz指定的Activity， 有通过比较其类名的来判断
	 */
	public boolean isLaunchFrom(Class<? extends BaseActivity> clazz) {
		// Classes are compared by simple name only, so two classes with the same simple name in
		// different packages count as a match; a missing launch_from extra gives false.
		Class<? extends BaseActivity> clazzS = (Class<? extends BaseActivity>) getIntent().getSerializableExtra("launch_from");
		if(clazzS != null) {
			return TextUtils.equals(clazzS.getSimpleName(), clazz.getSimpleName());
		}
		return false;
	}
	
	protected void cancellation() {
		// Logs the user out locally. The session id becomes "", so BaseManager stops sending
		// loginSessionId. Auto-login is turned off and the stored credentials are blanked, then
		// commit persists them. Two refresh events are sent, and three cached values are cleared.
		UserProfileManager mUserProfileManager = UserProfileManager.getInstance();
		CommUtils.getAppContext().setLoginSessionId("");
		mUserProfileManager.put("auto_login", false);
		mUserProfileManager.put("login_username", "");
		mUserProfileManager.put("login_password", "");
		mUserProfileManager.commit();
		mEventManager.sendEvent("MAIN_HOSPITAL_AND_PERSONAL_REFRESH", null);
		mEventManager.sendEvent("MAIN_PERSONAL_MESSAGE_COUNT_REFRESH", null);
		
		CacheUserProfileManager.getInstance().setFeedbackProposal(null);
		CacheUserProfileManager.getInstance().setHigherSecurityDate(null);
		CacheUserProfileManager.getInstance().setFollowedOrgTotalNum(null);
	}

	/**
	 * Inner, non-static class, so each callback drives the counter of the activity that created
	 * it. onPreTask adds one and each finishing callback removes one, keeping the loading dialog
	 * in step.
	 */
	public abstract class DefaultUICallback<T> implements BaseManager.UICallback<T> {
		@Override
		public void onPreTask() {
			increaseRequestingCount();
		}

		@Override
		public void onCanceled() {
			decreaseRequestingCount();
		}

		@Override
		public void onException(Exception exceptions) {
			decreaseRequestingCount();

			// Server business errors show their own message; any other exception shows the generic
			// network error string.
			if(exceptions instanceof ServerBusinessException) {
				ToastUtil.showMessage(((ServerBusinessException) exceptions).errorMessage);
			} else {
				ToastUtil.showMessage(R.string.net_error);
			}
		}

		@Override
		public void onReceivedResult(T result) {
			decreaseRequestingCount();
		}

		@Override
		public void onReceivedErrorResult(T result) {
			decreaseRequestingCount();
			// The cast holds for calls from BaseManager.doAsyncTask, which calls this only for
			// CRMBaseEntity results whose status is false.
			CRMBaseEntity entity = (CRMBaseEntity)result;
			ToastUtil.showMessage(entity.errorMessage);
		}
	}

    /**
     * Shows the same error messages as DefaultUICallback but never touches the counter, so
     * requests made with it never show the loading dialog.
     */
    public abstract class BackgroundUICallBack<T> implements BaseManager.UICallback<T> {

        @Override
        public void onPreTask() {

        }

        @Override
        public void onCanceled() {

        }

        @Override
        public void onException(Exception exceptions) {
            if(exceptions instanceof ServerBusinessException) {
                ToastUtil.showMessage(((ServerBusinessException) exceptions).errorMessage);
            } else {
                ToastUtil.showMessage(R.string.net_error);
            }
        }

        @Override
        public void onReceivedResult(T result) {

        }

        @Override
        public void onReceivedErrorResult(T result) {
            CRMBaseEntity entity = (CRMBaseEntity)result;
            ToastUtil.showMessage(entity.errorMessage);
        }
    }

	public void startActivity(Class<?> clazz, String broadcastAction,
			Intent intent) {
		// Puts the action on the given intent and launches it through startActivity(Intent), which
		// also adds launch_from.
		intent.putExtra("broadcast_action", broadcastAction);
		startActivity(intent);
	}

	public void startActivity(Class<?> clazz, String broadcastAction) {
		Intent intent = new Intent(this, clazz);
		intent.putExtra("broadcast_action", broadcastAction);
		startActivity(intent);
	}

	public void startActivityHoldBroadcastAction(Class<?> clazz) {
		// Forwards this screen's own broadcast_action to the next one; when there is none,
		// getStringExtra yields null and null is stored.
		String broadcastAction = getIntent().getStringExtra("broadcast_action");
		Intent intent = new Intent(this, clazz);
		intent.putExtra("broadcast_action", broadcastAction);
		startActivity(intent);
	}

	public void startActivityHoldBroadcastAction(Class<?> clazz, Intent intent) {
		String broadcastAction = getIntent().getStringExtra("broadcast_action");
		intent.putExtra("broadcast_action", broadcastAction);
		startActivity(intent);
	}

	public boolean hasHoldBroadcastAction() {
		String broadcastAction = getIntent().getStringExtra("broadcast_action");
		// False when the extra is absent or empty.
		return !TextUtils.isEmpty(broadcastAction);
	}

	public String getHoldBroadcastAction() {
		return getIntent().getStringExtra("broadcast_action");
	}
	
	protected void recordCurrentAction(int actionId, Bundle data) {
		mActionId = actionId;
		mData = data;
	}
	
	protected void recoverCurrentAction() {
		// Only the id is cleared; mData keeps the last recorded bundle.
		mActionId = -1;
	}

	public EventManager getEventManager() {
		return mEventManager;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 // Analytics session tracking runs after the platform callback; onPause closes it the same
		 // way.
		 MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);
	}
}
