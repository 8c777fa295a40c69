/*
 * Runs the launch screen: on start it optionally logs in with saved credentials and, in parallel,
 * asks the server whether this build ("1.3.7") is current. Only the version-check callback decides
 * what happens next. A forced update shows a single-button dialog, a different version shows an
 * optional-update dialog, and a matching version schedules launchNextScreen. Choosing to update
 * starts UpgradeService with the product name, version and url, then quits the app. Declining
 * moves on to the next screen at once. The login only refreshes cached profile data and fires
 * refresh events; it never gates navigation.
 */
package com.zalmeto.crm.ui.main;

import android.content.Intent;
import android.view.View;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.dao.UserDao;
import com.zalmeto.crm.service.UpgradeService;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.UserManager;
import com.zalmeto.crm.ui.user.entity.CheckVersionEntity;
import com.zalmeto.crm.ui.user.entity.SettingsInfo;
import com.zalmeto.crm.ui.user.entity.UserLoginInfo;
import com.zalmeto.crm.ui.widget.MyAlertDialog;

@ContentView(R.layout.layout_app_launch)
public class CRMAppLaunchActivity extends BaseActivity {

    /**
     * Delay in milliseconds for the runnable posted by launchNextScreen. It is static and
     * rewritten on every call: 500 after a matching version check, 1 after the user declines an
     * update.
     */
    private static long LAUNCH_LOADING_TIME = 500;

    private UserManager mUserManager;
    private UserDao mUserDao;

    @Override
    protected void initView() {
        mUserManager = new UserManager();
        mUserDao = new UserDao(mContext);
    }

    @Override
    protected void onProgressDialogCanceled() {
        // Cancelling the progress dialog resets the base activity's request counter and cancels
        // the tasks started through mUserManager, which covers both the login and the version
        // check.
        resetRequestingCount();
        mUserManager.cancelAllTask();
    }

    @Override
    protected void initData() {
        // Auto-login reuses the username and password stored in the user profile. When the flag is
        // false no login is attempted and only the version check runs.
        UserProfileManager userProfile = UserProfileManager.getInstance();
        // 是否自动登录
        boolean autoLogin = userProfile.getUserProfileValueBoolean("auto_login");

        if (autoLogin) {
            // 获取登录信息
            String username = userProfile.getUserProfileValue("login_username");
            String password = userProfile.getUserProfileValue("login_password");

            doLogin(username, password);
        }

        // Started whatever the login does and without waiting for it, so navigation may happen
        // before the login result arrives.
        checkNewVersion();
    }


    /**
     * 根据业务命令决定跳转下一屏幕
     */
    private void launchNextScreen(Boolean isWait) {
        // Defaults to true when the key was never written, so a fresh install goes to the guide.
        // CRMGuideActivity writes false when its start button is tapped.
        final boolean firstLaunch = UserProfileManager.getInstance().getUserProfileValueBoolean("first_launch", true);

        // Set by whoever started this activity from a push notification; the push payload is
        // forwarded below only in that case.
        final boolean fromPush = getIntent().getBooleanExtra("from_push", false);

        // A true isWait keeps the launch screen visible for 500 ms. False (the user declined an
        // update) moves on after 1 ms.
        if (isWait) {
            LAUNCH_LOADING_TIME = 500;
        } else {
            LAUNCH_LOADING_TIME = 1;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Precedence is guide, then push, then saved organization, then hospital
                // selection. For example, a first launch opened from a push still shows the guide,
                // and the push extras are dropped.
                if (firstLaunch) {
                    startActivity(CRMGuideActivity.class);
                } else if (fromPush) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, CRMMainScreenActivity.class);
                    intent.putExtra("from_push", true);
                    // Copies push_data and push_id from this activity's intent so the main screen
                    // can handle the notification.
                    intent.putExtra("push_data", getIntent().getSerializableExtra("push_data"));
                    intent.putExtra("push_id", getIntent().getStringExtra("push_id"));
                    startActivity(intent);
                } else if (UserProfileManager.getInstance().contains("org_id")
                        && UserProfileManager.getInstance().contains("org_name")) {
                    startActivity(CRMMainScreenActivity.class);
                } else {
                    startActivity(CRMSelectHospitalActivity.class);
                }
                // Finishing removes the launch screen from the back stack, whichever branch ran.
                finish();
            }
        }, LAUNCH_LOADING_TIME);
    }


    /**
     * 登录
     *
     * @param username 用户帐号
     * @param password 用户密码
     */
    private void doLogin(final String username, final String password) {
        mUserManager.login(new BaseManager.UICallback<UserLoginInfo>() {

            @Override
            public void onPreTask() {
            }

            @Override
            public void onReceivedResult(UserLoginInfo result) {
                // Only a true status is acted on. Error results, exceptions and cancellation are
                // all ignored, so a failed auto-login leaves the launch flow unchanged.
                if (result.status) {
                    // 保存用户简档信息
                    CacheUserProfileManager.getInstance().setUserProfile(
                            result.name, result.mobilePhoneNo,
                            result.sexDesc, result.birthdate, result.idTypeDesc,
                            result.idNo, result.mioNo, result.activeInd);

                    // 登录成功后刷新首页医院、个人信息及消息数
                    mEventManager.sendEvent("MAIN_HOSPITAL_AND_PERSONAL_REFRESH", null);
                    mEventManager.sendEvent("MAIN_PERSONAL_MESSAGE_COUNT_REFRESH", null);

                    // Settings are fetched only after a successful login and saved through
                    // UiTools.saveUserProfile. Failures of this second call are ignored too.
                    mUserManager.getSettingsInfo(new BaseManager.UICallback<SettingsInfo>() {
                        @Override
                        public void onPreTask() {
                        }

                        @Override
                        public void onReceivedResult(SettingsInfo result) {
                            UiTools.saveUserProfile(result);
                        }

                        @Override
                        public void onReceivedErrorResult(SettingsInfo result) {
                        }

                        @Override
                        public void onException(Exception exception) {
                        }

                        @Override
                        public void onCanceled() {
                        }
                    });
                }
            }

            @Override
            public void onReceivedErrorResult(UserLoginInfo result) {
            }

            @Override
            public void onException(Exception exception) {
            }

            @Override
            public void onCanceled() {
            }
        }, username, password);
    }


    /**
     * 检查版本更新
     */
    private void checkNewVersion() {
        // Sends the platform tag "CHINA-ANDROID" and this build's version "1.3.7". The super calls
        // keep the BackgroundUICallBack behaviour of the base activity.
        mUserManager.checkVersion(new BackgroundUICallBack<CheckVersionEntity>() {
            @Override
            public void onReceivedResult(CheckVersionEntity result) {
                super.onReceivedResult(result);

                // A forced update takes precedence: the version and update flag are not cached,
                // and launchNextScreen is never reached from here.
                if ((result.forceUpdateInd)) {
                    showForceUpdateDialog(result.productName, result.versionNo, result.url);
                } else {
                    CacheUserProfileManager.getInstance().setVersionNo(result.versionNo);
                    CacheUserProfileManager.getInstance().setUpdateInd(result.updateInd);

                    // Any server version other than the hard-coded one, older or newer, triggers
                    // the dialog. For example, "1.3.8" shows the dialog, while "1.3.7" launches
                    // the next screen after 500 ms.
                    if (!"1.3.7".equals(result.versionNo)) {
                        showUpdateDialog(result.productName, result.versionNo, result.url);
                    } else {
                        launchNextScreen(true);
                    }
                }
            }

            @Override
            public void onReceivedErrorResult(CheckVersionEntity result) {
                super.onReceivedErrorResult(result);

                // A failed version check quits the app instead of continuing to the next screen.
                UiTools.quit();
            }
        }, "CHINA-ANDROID", "1.3.7");
    }


    /**
     * 显示更新对话框
     */
    private void showUpdateDialog(final String productName, final String versionNo, final String url) {
        // Optional update: the left button dismisses the dialog and continues with a 1 ms delay.
        // The right button starts the download service and quits.
        mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton)
                .setTitle(
                        "\u66f4\u65b0\u63d0\u793a")
                .setContent(
                        "\u53d1\u73b0\u65b0\u7248\u672c\uff0c\u662f\u5426\u73b0\u5728\u66f4\u65b0\uff1f")
                .setLeftButton("\u53d6\u6d88",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                                launchNextScreen(false);
                            }
                        })
                .setRightButton("\u66f4\u65b0",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent updateIntent = new Intent(
                                        CRMAppLaunchActivity.this,
                                        UpgradeService.class);
                                updateIntent.putExtra("productName", productName);
                                updateIntent.putExtra("versionNo", versionNo);
                                updateIntent.putExtra("url", url);

                                // The service is started before UiTools.quit so the download can
                                // outlive the activity.
                                startService(updateIntent);
                                mAlertDialog.dismiss();
                                UiTools.quit();
                            }
                        }).show();
    }

    /**
     * Only one button is offered, so there is no path past this dialog except starting the update
     * and quitting.
     */
    private void showForceUpdateDialog(final String productName, final String versionNo, final String url) {
        mAlertDialog = new MyAlertDialog.Builder(mContext,
                MyAlertDialog.DialogModle.singlebutton)
                .setTitle("\u66f4\u65b0\u63d0\u793a")
                .setContent(
                        "\u60a8\u9700\u8981\u66f4\u65b0\u7248\u672c\u624d\u80fd\u6b63\u5e38\u4f7f\u7528")
                .setSingleButton(
                        "\u7acb\u5373\u66f4\u65b0",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent updateIntent = new Intent(
                                        CRMAppLaunchActivity.this,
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
}
