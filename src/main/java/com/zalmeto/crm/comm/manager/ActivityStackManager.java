/*
 * Tracks activities in the order they were pushed, so other code can find the one currently on
 * top; DownloadApkManager uses it to choose the activity that starts the installer. Only instances
 * of BaseActivity or BaseActivityGroup whose isManagedByStack() returns true are pushed or
 * removed, and any other Activity is ignored. The single instance comes from the synchronized
 * getInstance, but the stack operations themselves take no lock.
 */
package com.zalmeto.crm.comm.manager;

import android.app.Activity;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.BaseActivityGroup;
import com.zalmeto.crm.tools.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈管理
 */
public class ActivityStackManager {
    private static final String TAG = "CRMActivityStackManager";

    private static ActivityStackManager mInstance = null;
    
    /** 使用Stack模仿先进后出栈方式 */
    private Stack<Activity> mActivityStack;

    private ActivityStackManager() {
        mActivityStack = new Stack<Activity>();
    }

   /** 设计为单例对象 */
    public static synchronized ActivityStackManager getInstance() {
        // Runs under the class lock, so concurrent first calls still create only one instance.
        if (mInstance == null) {
            mInstance = new ActivityStackManager();
        }
        return mInstance;
    }

    /**
     * 压栈 
     *
     * @param activity
     */
    public void pushActivity(Activity activity) {
        /** 只将BaseActivity类和它派生出的类的实例压入堆栈 */
        if (activity instanceof BaseActivity) {
            /** 是否需要进入堆栈管理 */
            if (((BaseActivity) activity).isManagedByStack()) {
                mActivityStack.push(activity);
                Logger.i(TAG, "Push activity:" + activity.getClass().getName());
                this.printAllActivity("push");
            }
        }
        if (activity instanceof BaseActivityGroup) {
            if (((BaseActivityGroup) activity).isManagedByStack()) {
                mActivityStack.push(activity);
                Logger.i(TAG, "Push activity:" + activity.getClass().getName());
                this.printAllActivity("push");
            }
        }
    }

    /**
     * 出栈 
     *
     * @param activity
     */
    public void popActivity(Activity activity) {
        /** 只将BaseActivity类和它派生出的类的实例出出堆栈 */
        if (activity instanceof BaseActivity) {
            /** 是否需要进入堆栈管理 */
            if (((BaseActivity) activity).isManagedByStack()) {
                // An empty stack returns at once, so popping before any push does nothing.
                if (mActivityStack.size() <= 0) {
                    return;
                }
                // remove(Object) deletes the first matching entry wherever it sits, not only the
                // top, so activities that finish out of order are still removed; an activity that
                // was never pushed leaves the stack unchanged.
                mActivityStack.remove(activity);
                Logger.i(TAG, "Pop activity:" + activity.getClass().getName());
                this.printAllActivity("pop");
            }
        }
        if (activity instanceof BaseActivityGroup) {
            if (((BaseActivityGroup) activity).isManagedByStack()) {
                if (mActivityStack.size() <= 0) {
                    return;
                }
                mActivityStack.remove(activity);
                Logger.i(TAG, "Pop activity:" + activity.getClass().getName());
                this.printAllActivity("pop");
            }
        }
    }

    public Activity getTopActivity() {
        // Returns the most recently pushed activity still present, or null when the stack is
        // empty, so callers must handle null.
        return (mActivityStack.size() > 0) ? mActivityStack.peek() : null;
    }

    public int getActivityStackCounts() {
        return mActivityStack.size();
    }

    public List<Activity> getAllActivity() {
        // Copies bottom to top into a new list, so adding to or removing from the result does not
        // change the stack.
        List<Activity> list = new ArrayList<Activity>();
        for (int i = 0; i < mActivityStack.size(); i++) {
            list.add(mActivityStack.get(i));
        }
        return list;
    }

    private void printAllActivity(String type) {
    }
}
