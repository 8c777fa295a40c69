/*
 * Same lifecycle as BaseActivity, but for an ActivityGroup host. It registers the activity on the
 * stack, splits InjectTool injection around super.onCreate, builds the progress dialog before
 * initView and initData, and tears down in onDestroy. Its DefaultUICallback only moves the request
 * counter, so unlike BaseActivity's version it shows no error message and leaves messages to
 * subclasses.
 */
package com.zalmeto.crm;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zalmeto.crm.comm.manager.ActivityStackManager;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.tools.InjectTool;
import com.zalmeto.crm.tools.Logger;
import com.zalmeto.crm.tools.TimeAnalysisTool;
import com.zalmeto.crm.ui.widget.NSCustomDialog;

/**
 * 根类Activity
 * 
 */

public abstract class BaseActivityGroup extends ActivityGroup implements DialogInterface.OnCancelListener {
	
	private ActivityStackManager mActivityStackManager = ActivityStackManager
			.getInstance();

	protected Handler mHandler = new Handler();

	private Dialog mProgressDialog;
	
	protected EventManager mEventManager;
	
	private int mRequestingCount = 0;

	private boolean mIsManagedByStack = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TimeAnalysisTool.startAnalysis(this.getClass().getSimpleName() + " onCreate()");
		// add to activity stack
		mActivityStackManager.pushActivity(this);

		// AnnotationService - inject fields not view when oncreate
		if (isInjectable()) {
			InjectTool.injectFieldsNotView(this);
		}

		// 必须在 AnnotationService之后调用
		super.onCreate(savedInstanceState);

		// Created after super.onCreate and before initView and initData; onDestroy unregisters its
		// events, so it must exist by then.
		mEventManager = new EventManager(this);

		// AnnotationService - inject view
		if (isInjectable()) {
			InjectTool.injectCotentView(this);
		}
		if (isInjectable()) {
			InjectTool.injectViews(this);
		}
		// Built before initView and initData, so those hooks can already show the loading dialog.
		initProgressDialog();
		initView();
		initData();
		
		TimeAnalysisTool.endAnalysis(this.getClass().getSimpleName() + " onCreate()");
	}

	protected abstract void initData();

	protected abstract void initView();

	private void initProgressDialog() {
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
	 * Floors at zero; while requests remain the dialog is shown again, and at zero it is
	 * dismissed. For example, two requests finishing leave counts of 1 then 0, and only the second
	 * call dismisses.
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
	
	protected void resetRequestingCount() {
		mRequestingCount = 0;
		dismissLoadingDialog();
	}

	@Override
	protected void onDestroy() {
		// This class tracks no alert dialog, so only the loading dialog is dismissed before the
		// activity leaves the stack.
		dismissLoadingDialog();
		mEventManager.unRegisterAllEvent();

		mActivityStackManager.popActivity(this);
		super.onDestroy();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		onProgressDialogCanceled();
	}

	protected abstract void onProgressDialogCanceled();
	
	protected void startActivity(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		// This class has no launch_from override, so the intent is started with only the target
		// class set.
		startActivity(intent);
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
	
	public boolean isInjectable() {
		return true;
	}

	/**
	 * Each finishing callback removes the one count added by onPreTask; error results and
	 * exceptions get no message here.
	 */
	public abstract class DefaultUICallback<T> implements BaseManager.UICallback<T> {
		protected DefaultUICallback() {
		}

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
		}

		@Override
		public void onReceivedResult(T result) {
			decreaseRequestingCount();
		}

		@Override
		public void onReceivedErrorResult(T result) {
			decreaseRequestingCount();
		}
	}
}
