/*
 * Wraps one private named SharedPreferences file and a single shared Editor, so put calls from any
 * thread accumulate in that editor until commit writes them all synchronously. The singleton is
 * recreated whenever CommUtils.getAppContext returns a different object, and puts pending in the
 * old editor are not carried over. Reads go straight to the preferences and see only committed
 * values.
 */
package com.zalmeto.crm.comm.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmeto.crm.tools.CommUtils;

/**
 * 用户配置管理类, 保存在 SharedPreferences 中
 * put 暂存, commit 后保存; 可在后台线程调用
 */
public class UserProfileManager {

    private static final String PREFERENCES_NAME = "user_profile";

    private static UserProfileManager mUserProfileManager;

    private final Context mContext;

    private final SharedPreferences mPreferences;

    /**
     * Created once and reused; edits from different callers are merged, and commit writes all
     * pending ones together.
     */
    private final SharedPreferences.Editor mEditor;

    private UserProfileManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public static synchronized UserProfileManager getInstance() {
        Context context = CommUtils.getAppContext();
        // 应用对象更换时(例如重新创建Application)重新绑定
        if (mUserProfileManager == null || mUserProfileManager.mContext != context) {
            mUserProfileManager = new UserProfileManager(context);
        }
        return mUserProfileManager;
    }

    public synchronized void put(String key, String value) {
        mEditor.putString(key, value);
    }

    public synchronized void put(String key, boolean value) {
        mEditor.putBoolean(key, value);
    }

    /**
     * Synchronous write; returns false if the values could not be stored.
     */
    public synchronized boolean commit() {
        return mEditor.commit();
    }

    /**
     * Also commits anything put earlier and not yet committed.
     */
    public synchronized boolean putAndCommit(String key, boolean value) {
        mEditor.putBoolean(key, value);
        return mEditor.commit();
    }

    /**
     * 不存在时返回 ""
     */
    public String getUserProfileValue(String key) {
        return mPreferences.getString(key, "");
    }

    public boolean getUserProfileValueBoolean(String key) {
        // A missing key reads as false; use the two-argument form or contains to tell a missing
        // key from a stored false.
        return mPreferences.getBoolean(key, false);
    }

    public boolean getUserProfileValueBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }
}
