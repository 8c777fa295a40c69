/*
 * Wraps the app's user-related server calls: login, registration, verification codes, follow
 * lists, settings, messages, push details and version checks. Each public method builds a
 * parameter map inside a BackGroundTask, either fresh or from getBaseParamsWithOrgId. The task's
 * doInBackground issues one GET or POST and returns the parsed entity, and the task is handed with
 * the caller's UICallback to doAsyncTask. Only login does more than send a request: it stores the
 * session id, saves the account through UserDao and UserProfileManager, and registers a JPush
 * alias. That push registration shares the mTimer field, which holds at most one pending
 * one-minute retry.
 */
package com.zalmeto.crm.ui.user;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.comm.http.HttpHelper;
import com.zalmeto.crm.comm.manager.ActivityStackManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.dao.UserDao;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.entity.CheckVersionEntity;
import com.zalmeto.crm.ui.user.entity.FollowDoctorEntity;
import com.zalmeto.crm.ui.user.entity.FollowHospitalEntity;
import com.zalmeto.crm.ui.user.entity.FunctionListEntity;
import com.zalmeto.crm.ui.user.entity.MessageCountEntity;
import com.zalmeto.crm.ui.user.entity.MessageListEntity;
import com.zalmeto.crm.ui.user.entity.MessageListEntity.Message;
import com.zalmeto.crm.ui.user.entity.MyNewsEntity;
import com.zalmeto.crm.ui.user.entity.MyPackageActivityEntity;
import com.zalmeto.crm.ui.user.entity.PersonalInfoEntity;
import com.zalmeto.crm.ui.user.entity.PushDetailEntity;
import com.zalmeto.crm.ui.user.entity.SettingsInfo;
import com.zalmeto.crm.ui.user.entity.SettingsTypeEnum;
import com.zalmeto.crm.ui.user.entity.SubListEntity;
import com.zalmeto.crm.ui.user.entity.UserLoginInfo;
import com.zalmeto.crm.ui.user.entity.UserVerificationCodeInfo;
import com.zalmeto.crm.ui.user.entity.VerficationCodeTypeEnum;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The public methods all return void and never hand back the entity themselves. The entity is only
 * produced by the task passed to doAsyncTask together with cb, so anything that uses the result
 * has to go through that callback.
 */
public class UserManager extends BaseManager {

    /**
     * Holds the pending JPush alias retry. It is replaced rather than reused, because a cancelled
     * java.util.Timer rejects further schedule calls with IllegalStateException. It is shared by
     * every login on this instance, so a new failure result cancels any retry still waiting from
     * an earlier one.
     */
    private Timer mTimer=new Timer();
    /**
     * 登录
     * 
     * @param cb 
     * @param username
     * @param password
     */
    public void login(UICallback<UserLoginInfo> cb, final String username, final String password) {
        
        // Builds the login parameters, posts them, and on success persists the account locally
        // before returning the parsed UserLoginInfo.
        doAsyncTask(cb, new BackGroundTask<UserLoginInfo>() {
            
            @Override
            public UserLoginInfo doInBackground() throws Exception {
                // Starts from the base parameters with org id, unlike register, findPassword and
                // verifyUserName, which start from an empty HashMap.
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("username", username);
                params.put("password", password);
                // The same fixed product identifier is sent by feedback; productId, versionNo and
                // buildNo here are constants, whereas register takes them from its caller.
                params.put("productId", "CHINA-ANDROID");
                params.put("versionNo", "1.3.7");
                params.put("buildNo", "1.0");
                // Reads the device id through the TELEPHONY_SERVICE of ActivityStackManager's top
                // activity. The call therefore depends on a top activity being available when the
                // task runs.
                TelephonyManager tm = (TelephonyManager) ActivityStackManager.getInstance().getTopActivity().getSystemService(Context.TELEPHONY_SERVICE);
                String DEVICE_ID = tm.getDeviceId();
                params.put("deviceNo", DEVICE_ID);
                params.put("deviceOs", "Android");
                // Build values pass through UiTools.strReplace before being sent; register instead
                // sends whatever device strings its caller supplies, unaltered.
                params.put("deviceOsVersionNo", UiTools.strReplace(Build.VERSION.RELEASE));
                params.put("deviceName", UiTools.strReplace(Build.MANUFACTURER));
                params.put("deviceModel", UiTools.strReplace(Build.MODEL));

                // POSTs the login form and parses the response body into UserLoginInfo.
                final UserLoginInfo info = simplePostRequest("http://api.example:7000/app/v13/login/logon", params,
                        UserLoginInfo.class);

                // The session id is stored whenever the response carries a non-empty one. This
                // check runs before the status test, so a response with status false but a session
                // id still updates the stored session.
                if (!TextUtils.isEmpty(info.loginSessionId)) {
                    // 存储session id
                    CommUtils.getAppContext().setLoginSessionId(info.loginSessionId);
                }
                // Local persistence and push registration happen only when the server reports
                // status true; otherwise the info is returned with nothing saved.
                if (info.status ) {
                    // 保存登陆信息
                    UserDao userDao = new UserDao(CommUtils.getAppContext());
                    // An 11-character username is stored whole with an empty third field. A longer
                    // one is split after its 11th character: for the 14-character
                    // "ABCDEFGHIJKLMN", the fields become "ABCDEFGHIJK" and "LMN". A username
                    // shorter than 11 characters reaches substring(0, 11) and throws
                    // StringIndexOutOfBoundsException out of doInBackground.
                    if (username.length() == 11) {
                        userDao.insert(username, username, "", info.nickname, info.imagePath);
                    } else {
                        userDao.insert(username, username.substring(0, 11), username.substring(11), info.nickname, info.imagePath);
                    }
                    
                    // Keeps the raw username and password under the login_username and
                    // login_password keys; commit is what makes these puts take effect, so it must
                    // follow them.
                    UserProfileManager userProfile = UserProfileManager.getInstance();
                    userProfile.put("login_username", username);
                    userProfile.put("login_password", password);
                    userProfile.commit();

                    // Registered last, after the account has been saved, so a push failure cannot
                    // prevent local persistence.
                    setJPushAliasAndTags(username);
                }
                return info;
            }
        });
        
    }

    /**
     * Registers the alias "ANDROID" followed by the username with null tags; for username "abc"
     * the alias is "ANDROIDabc". Each failure result schedules another call of this method, so
     * retries continue once a minute until a callback reports code 0.
     */
    private void setJPushAliasAndTags(final String alias) {
        // 设置JPush别名，失败时一分钟后重试
        JPushInterface.setAliasAndTags(CommUtils.getAppContext(), "ANDROID" + alias, null, new TagAliasCallback() {
            
            @Override
            public void gotResult(int code, String resultAlias, Set<String> tags) {
                // Any non-zero result code counts as a failure. The old timer is cancelled first,
                // so only the most recent failure's retry stays pending.
                if(code!=0){
                    mTimer.cancel();
                    mTimer=new Timer();
                    // The delay is 60 * 1000 = 60,000 milliseconds, one minute. The retry runs on
                    // the timer's own thread and calls setJPushAliasAndTags with the same captured
                    // alias.
                    mTimer.schedule(new TimerTask() {
                        
                        @Override
                        public void run() {
                            setJPushAliasAndTags(alias);
                        }
                    }, 60 * 1000);
                }else {
                    // Success cancels the timer and drops any retry still waiting. The field is
                    // left holding a cancelled Timer, which is why the failure branch always
                    // creates a fresh one before scheduling.
                    mTimer.cancel();
                }
            }
        });
    }

    /**
     * 验证用户名
     * 
     * @param cb
     * @param username 用户名
     */
    public void verifyUserName(UICallback<CRMBaseEntity> cb, final String username) {
        
        // Sends only the username on a fresh map without base parameters, as a GET.
        // validateUsername below sends the same key on the base parameters to a different
        // endpoint.
        doAsyncTask(cb, new BackGroundTask<CRMBaseEntity>() {
            
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                
                final CRMBaseEntity info = simpleGetRequest("http://api.example:7000/app/v13/sys/verifyusername", params,
                        CRMBaseEntity.class);
                return info;
            }
        });
    }

    /**
     * 获取验证码
     * 
     * @param cb
     * @param username 手机号
     */
    public void getVerficationCode(UICallback<UserVerificationCodeInfo> cb,
            final String username, final String newMobilePhone, final VerficationCodeTypeEnum type) {
        
        // Requests a verification code without base parameters; newMobilePhone is put into the map
        // as given, even when it is null.
        doAsyncTask(cb, new BackGroundTask<UserVerificationCodeInfo>() {
            
            @Override
            public UserVerificationCodeInfo doInBackground() throws Exception {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("newMobilePhone", newMobilePhone);
                // type is turned into its enum string; a null type throws NullPointerException
                // here, before any request is made.
                params.put("type", type.toString());
                
                return simpleGetRequest("http://api.example:7000/app/v13/sys/genverficationcode", params,
                        UserVerificationCodeInfo.class);
            }
        });
        
    }

    /**
     * 注册
     * 
     * @param cb
     * @param username 手机号
     * @param verificationCode 验证码
     * @param password
     * @param productId
     * @param versionNo
     * @param buildNo
     * @param deviceNo
     * @param deviceOs
     * @param deviceOsVersionNo
     * @param deviceName
     * @param deviceModel
     */
    public void register(UICallback<UserLoginInfo> cb, final String username,
            final String verificationCode, final String password, final String productId,
            final String versionNo, final String buildNo, final String deviceNo,
            final String deviceOs, final String deviceOsVersionNo, final String deviceName,
            final String deviceModel) {
        // Unlike login, every product and device field comes from the caller, and nothing is
        // stored locally on success: no session id, no UserDao row, no JPush alias.
        doAsyncTask(cb, new BackGroundTask<UserLoginInfo>() {
            
            @Override
            public UserLoginInfo doInBackground() throws Exception {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("verificationCode", verificationCode);
                params.put("password", password);
                params.put("productId", productId);
                params.put("versionNo", versionNo);
                params.put("buildNo", buildNo);
                params.put("deviceNo", deviceNo);
                params.put("deviceOs", deviceOs);
                params.put("deviceOsVersionNo", deviceOsVersionNo);
                params.put("deviceName", deviceName);
                params.put("deviceModel", deviceModel);
                
                return simplePostRequest("http://api.example:7000/app/v13/login/reg", params, UserLoginInfo.class);
            }
        });
        
    }

    /**
     * 关注的医生
     * 
     * @param cb
     * @param pageNo
     */
    public void getFollowDoctorList(UICallback<FollowDoctorEntity> cb, final int pageNo) {
        // The page number is sent as its decimal string, for example pageNo 2 becomes "2"; the
        // server decides what page numbering means.
        doAsyncTask(cb, new BackGroundTask<FollowDoctorEntity>() {
            
            @Override
            public FollowDoctorEntity doInBackground() throws Exception {
                HashMap<String, String> baseParams = getBaseParamsWithOrgId();
                baseParams.put("pageNo", String.valueOf(pageNo));
                FollowDoctorEntity info = simpleGetRequest("http://api.example:7000/app/v13/mydoctor/followlist", baseParams,
                        FollowDoctorEntity.class);
                
                return info;
            }
        });
        
    }

    /**
     * 取消关注医生
     * 
     * @param cb
     * @param careproviderId
     */
    public void cancelFollowDoctor(UICallback<CRMBaseEntity> cb, final String careproviderId) {
        // Unfollow is issued as a GET carrying only careproviderId on top of the base parameters.
        doAsyncTask(cb, new BackGroundTask<CRMBaseEntity>() {
            
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> baseParams = getBaseParamsWithOrgId();
                baseParams.put("careproviderId", careproviderId);
                CRMBaseEntity info = simpleGetRequest("http://api.example:7000/app/v13/mydoctor/unfollow", baseParams,
                        CRMBaseEntity.class);
                return info;
            }
        });
    }

    /**
     * 关注的医院
     * 
     * @param cb
     * @param pageNo
     * @param pageNoInd
     */
    public void getFollowHospitalList(UICallback<FollowHospitalEntity> cb, final int pageNo,
            final Boolean pageNoInd) {
        // Same paging as the doctor list, plus the pageNoInd flag.
        doAsyncTask(cb, new BackGroundTask<FollowHospitalEntity>() {
            
            @Override
            public FollowHospitalEntity doInBackground() throws Exception {
                HashMap<String, String> baseParams = getBaseParamsWithOrgId();
                baseParams.put("pageNo", String.valueOf(pageNo));
                // pageNoInd is a boxed Boolean, so callers must pass non-null: null throws
                // NullPointerException from toString, while true is sent as "true".
                baseParams.put("pageNoInd", pageNoInd.toString());
                FollowHospitalEntity info = simpleGetRequest("http://api.example:7000/app/v13/myorg/followlist",
                        baseParams, FollowHospitalEntity.class);
                return info;
            }
        });
    }

    /**
     * 取消关注医院
     * 
     * @param cb
     * @param orgId
     */
    public void cancelFollowHospital(UICallback<CRMBaseEntity> cb, final String orgId) {
        // Put after the base parameters are built, so this orgId replaces any orgId entry those
        // parameters already hold.
        doAsyncTask(cb, new BackGroundTask<CRMBaseEntity>() {
            
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> baseParams = getBaseParamsWithOrgId();
                baseParams.put("orgId", orgId);
                CRMBaseEntity info = simpleGetRequest("http://api.example:7000/app/v13/myorg/unfollow", baseParams,
                        CRMBaseEntity.class);
                return info;
            }
        });
    }

    /**
     * 预约的 套餐列表
     * 
     * @param cb
     * @param pageNo
     * @param type
     * @param periodTime
     */
    public void getMyBuyList(UICallback<MyPackageActivityEntity> cb, final int pageNo,
            final String type, final String periodTime) {
        // Shares its parameter set with getMyFollowList; the two differ only in the endpoint. type
        // and periodTime are passed through unchanged, including null.
        doAsyncTask(cb, new BackGroundTask<MyPackageActivityEntity>() {
            
            @Override
            public MyPackageActivityEntity doInBackground() throws Exception {
                HashMap<String, String> baseParams = getBaseParamsWithOrgId();
                baseParams.put("pageNo", String.valueOf(pageNo));
                baseParams.put("type", type);
                baseParams.put("periodTime", periodTime);
                MyPackageActivityEntity info = simpleGetRequest("http://api.example:7000/app/v13/mypacandact/buylist", baseParams,
                        MyPackageActivityEntity.class);
                return info;
            }
        });
    }

    /**
     * 关注的 套餐列表
     * 
     * @param cb
     * @param pageNo
     * @param type
     * @param periodTime
     */
    public void getMyFollowList(UICallback<MyPackageActivityEntity> cb, final int pageNo,
            final String type, final String periodTime) {
        // Same parameters as getMyBuyList, sent to the follow-list endpoint instead of the
        // buy-list one.
        doAsyncTask(cb, new BackGroundTask<MyPackageActivityEntity>() {
            
            @Override
            public MyPackageActivityEntity doInBackground() throws Exception {
                HashMap<String, String> baseParams = getBaseParamsWithOrgId();
                baseParams.put("pageNo", String.valueOf(pageNo));
                baseParams.put("type", type);
                baseParams.put("periodTime", periodTime);
                MyPackageActivityEntity info = simpleGetRequest("http://api.example:7000/app/v13/mypacandact/followlist",
                        baseParams, MyPackageActivityEntity.class);
                return info;
            }
        });
    }

    /**
     * 我关注文章 列表
     * 
     * @param cb
     * @param pageNo
     */
    public void getMyNewsList(UICallback<MyNewsEntity> cb, final int pageNo) {
        // Pages through followed news using only pageNo on top of the base parameters.
        doAsyncTask(cb, new BackGroundTask<MyNewsEntity>() {
            
            @Override
            public MyNewsEntity doInBackground() throws Exception {
                HashMap<String, String> baseParams = getBaseParamsWithOrgId();
                baseParams.put("pageNo", String.valueOf(pageNo));
                MyNewsEntity info = simpleGetRequest("http://api.example:7000/app/v13/mynews/followlist", baseParams,
                        MyNewsEntity.class);
                return info;
            }
        });
    }

    /**
     * 取消 关注 文章
     * 
     * @param cb
     * @param newsId
     */
    public void cancelFollowNews(UICallback<CRMBaseEntity> cb, final String newsId) {
        // Unfollows one news item by id with a GET, mirroring the doctor and hospital unfollow
        // calls.
        doAsyncTask(cb, new BackGroundTask<CRMBaseEntity>() {
            
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> baseParams = getBaseParamsWithOrgId();
                baseParams.put("newsId", newsId);
                CRMBaseEntity info = simpleGetRequest("http://api.example:7000/app/v13/mynews/unfollow", baseParams,
                        CRMBaseEntity.class);
                return info;
            }
        });
    }

    /**
     * 找回密码
     * 
     * @param cb
     * @param username
     * @param verificationCode
     * @param password
     */
    public void findPassword(UICallback<CRMBaseEntity> cb, final String username,
            final String verificationCode, final String password) {
        // Uses an empty map rather than the base parameters, like register, and POSTs the
        // username, verification code and new password together.
        doAsyncTask(cb, new BackGroundTask<CRMBaseEntity>() {
            
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("verificationCode", verificationCode);
                params.put("password", password);
                
                final CRMBaseEntity info = simplePostRequest("http://api.example:7000/app/v13/login/findpassword", params,
                        CRMBaseEntity.class);
                return info;
                
            }
        });
    }

    /**
     * 获取个人信息
     * 
     * @param cb
     */
    public void getPersonalInfo(UICallback<PersonalInfoEntity> cb) {
        // Sends only the base parameters; the identity of the user comes entirely from what
        // getBaseParamsWithOrgId supplies.
        doAsyncTask(cb, new BackGroundTask<PersonalInfoEntity>() {
            
            @Override
            public PersonalInfoEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();

                final PersonalInfoEntity info = simpleGetRequest("http://api.example:7000/app/v13/set/getpersonalinfo", params,
                        PersonalInfoEntity.class);
                return info;
            }
        });
    }

    /**
     * 动态获取设置开关信息
     * 
     * @param cb
     */
    public void getSettingsInfo(UICallback<SettingsInfo> cb) {
        // Fetches the current switch values with only the base parameters; setSettingsInfo writes
        // them back one type at a time.
        doAsyncTask(cb, new BackGroundTask<SettingsInfo>() {
            
            @Override
            public SettingsInfo doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();

                final SettingsInfo info = simpleGetRequest("http://api.example:7000/app/v13/set/info", params,
                        SettingsInfo.class);
                return info;
            }
        });
    }

    /**
     * 设置信息
     * 
     * @param cb
     * @param type
     * @param value
     */
    public void setSettingsInfo(UICallback<CRMBaseEntity> cb, final SettingsTypeEnum type,
            final String value) {
        // Changes one setting per call. type is sent as its enum string, so a null type throws
        // NullPointerException before the POST, and value is sent as given.
        doAsyncTask(cb, new BackGroundTask<CRMBaseEntity>() {
            
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("type", type.toString());
                params.put("value", value);
                
                final CRMBaseEntity info = simplePostRequest("http://api.example:7000/app/v13/set/setinfo", params,
                        CRMBaseEntity.class);
                return info;
            }
        });
    }

    /**
     * 修改密码
     * 
     * @param cb
     * @param oldPassword
     * @param newPassword
     */
    public void resetPassword(UICallback<CRMBaseEntity> cb, final String oldPassword,
            final String newPassword) {
        // Only posts the change. The login_password that login saved in UserProfileManager is not
        // touched by this method.
        doAsyncTask(cb, new BackGroundTask<CRMBaseEntity>() {

            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("oldPassword", oldPassword);
                params.put("newPassword", newPassword);

                final CRMBaseEntity info = simplePostRequest("http://api.example:7000/app/v13/set/resetpassword", params,
                        CRMBaseEntity.class);
                return info;
            }
        });
    }

    /**
     * 检查更新
     * 
     * @param cb
     * @param productId
     * @param currentVersionNo
     */
    public void checkVersion(UICallback<CheckVersionEntity> cb, final String productId,
            final String currentVersionNo) {
        // Uses an empty map, so a version check sends just productId and currentVersionNo with no
        // base parameters.
        doAsyncTask(cb, new BackGroundTask<CheckVersionEntity>() {
            
            @Override
            public CheckVersionEntity doInBackground() throws Exception {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("productId", productId);
                params.put("currentVersionNo", currentVersionNo);

                final CheckVersionEntity info = simpleGetRequest("http://api.example:7000/app/v13/sys/checkversion", params,
                        CheckVersionEntity.class);
                return info;
            }
        });
    }

    /**
     * 提交意见
     * 
     * @param cb
     * @param content
     * @param contackNo
     */
    public void feedback(UICallback<CRMBaseEntity> cb, final String content, final String contackNo) {
        // Tags the feedback with the same fixed product identifier that login sends, on top of the
        // base parameters.
        doAsyncTask(cb, new BackGroundTask<CRMBaseEntity>() {
            
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("productId", "CHINA-ANDROID");
                params.put("content", content);
                params.put("contackNo", contackNo);

                final CRMBaseEntity info = simplePostRequest("http://api.example:7000/app/v13/sys/feedback", params,
                        CRMBaseEntity.class);
                return info;
            }
        });
    }

    /**
     * 修改手机号
     * 
     * @param cb
     * @param mobilePhoneNo 新手机号
     * @param verificationCode
     */
    public void resetMobilePhoneNo(UICallback<CRMBaseEntity> cb, final String mobilePhoneNo,
            final String verificationCode) {
        // Posts the new number with its verification code. Nothing stored locally, such as the
        // UserDao row written at login, is updated here.
        doAsyncTask(cb, new BackGroundTask<CRMBaseEntity>() {
            
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("mobilePhoneNo", mobilePhoneNo);
                params.put("verificationCode", verificationCode);
                final CRMBaseEntity info = simplePostRequest("http://api.example:7000/app/v13/set/resetmobilephoneno", params,
                        CRMBaseEntity.class);
                return info;
            }
        });
        
    }

    /**
     * 修改绑定手机号 验证原登陆密码是否正确
     * 
     * @param cb
     * @param password
     */
    public void validatePassword(UICallback<CRMBaseEntity> cb, final String password) {
        // Checks the password with a GET, so the password is passed through simpleGetRequest's
        // parameter handling rather than a POST body.
        doAsyncTask(cb, new BackGroundTask<CRMBaseEntity>() {
            
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("password", password);
                final CRMBaseEntity info = simpleGetRequest("http://api.example:7000/app/v13/set/validatepassword", params,
                        CRMBaseEntity.class);
                return info;
            }
        });
        
    }

    /**
     * 完善个人信息
     * 
     * @param cb
     * @param nickname
     * @param name
     * @param sexCode
     * @param birthdate
     * @param idTypeId
     * @param idNo
     * @param mioNo
     */
    public void editPersonalInfo(UICallback<CRMBaseEntity> cb, final String nickname,
            final String name, final String sexCode, final String birthdate,
            final String idTypeId, final String idNo, final String mioNo) {
        // Posts all profile fields on top of the base parameters. Null arguments are put into the
        // map as they are.
        doAsyncTask(cb, new BackGroundTask<CRMBaseEntity>() {
            
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("nickname", nickname);
                params.put("name", name);
                params.put("sexCode", sexCode);
                params.put("birthdate", birthdate);
                params.put("idTypeId", idTypeId);
                params.put("idNo", idNo);
                params.put("mioNo", mioNo);
                
                // Unlike the other methods, this one calls HttpHelper.post directly and then
                // parses the raw string with CRMJsonParser. Any handling that simplePostRequest
                // adds is not applied here.
                final String result = HttpHelper.post("http://api.example:7000/app/v13/set/editpersonalinfo", params);
                CRMBaseEntity info = CRMJsonParser.getInstance().parserJsonFromData(result,
                        CRMBaseEntity.class);
                return info;
            }
        });
    }

    /**
     * 获取消息列表
     * 
     * @param cb
     */
    public void getMessageList(UICallback<Map<String, List<Message>>> cb) {
        // Fetches the message list and regroups it into a map from month description to that
        // month's messages.
        doAsyncTask(cb, new BackGroundTask<Map<String, List<Message>>>() {
            
            @Override
            public Map<String, List<Message>> doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                
                final MessageListEntity entity = simpleGetRequest("http://api.example:7000/app/v13/messagecenter/messagelist", params,
                        MessageListEntity.class);
                
                // A LinkedHashMap keeps the months in the order the server listed them, so
                // iterating the result follows the response order.
                LinkedHashMap<String, List<Message>> map = new LinkedHashMap<String, List<Message>>();// 按月份分组的消息
                // A null entity yields an empty map instead of an exception. A non-null entity is
                // expected to carry a non-null monthList.
                if (null != entity) {
                    for (int i = 0; i < entity.monthList.size(); i++) {
                        // Two months with the same monthDesc collapse into one key: the later list
                        // replaces the earlier one, but the key keeps its first position. For
                        // months A, B, A, the result has A then B, with A holding the third
                        // month's messages.
                        map.put(entity.monthList.get(i).monthDesc, entity.monthList.get(i).messageList);
                        
                    }
                    
                }
                return map;
            }
        });
    }

    /**
     * 更新已读状态
     * 
     * @param cb
     * @param messageIdList
     */
    public void updateReaded(UICallback<CRMBaseEntity> cb, final String messageIdList) {
        // messageIdList is a single string sent unchanged, so the caller chooses how several ids
        // are joined.
        doAsyncTask(cb, new BackGroundTask<CRMBaseEntity>() {
            
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("messageIdList", messageIdList);
                final CRMBaseEntity info = simplePostRequest("http://api.example:7000/app/v13/messagecenter/updatereaded", params,
                        CRMBaseEntity.class);
                return info;
            }
        });
        
    }

    /**
     * 获取未读消息数量
     * 
     * @param cb
     */
    public void getMessageCount(UICallback<MessageCountEntity> cb) {
        // Fetches the unread count with only the base parameters.
        doAsyncTask(cb, new BackGroundTask<MessageCountEntity>() {
            
            @Override
            public MessageCountEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                final MessageCountEntity info = simpleGetRequest("http://api.example:7000/app/v13/messagecenter/count", params,
                        MessageCountEntity.class);
                return info;
            }
        });
        
    }
    
    /**
     * 功能列表
     * @param cb
     */
    public void getFunctionlist(UICallback<FunctionListEntity> cb) {
        // Fetches the function list with only the base parameters.
        doAsyncTask(cb, new BackGroundTask<FunctionListEntity>() {
            
            @Override
            public FunctionListEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                final FunctionListEntity info = simpleGetRequest("http://api.example:7000/app/v13/patient/functionlist", params,
                        FunctionListEntity.class);
                return info;
            }
        });
    }

    /**
     * 推送具体消息
     * @param cb
     * @param pushId
     */
    public void getPushDetail(UICallback<PushDetailEntity> cb,final String pushId){
        // Looks up one pushed message by pushId on top of the base parameters.
        doAsyncTask(cb, new BackGroundTask<PushDetailEntity>() {
            
            @Override
            public PushDetailEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("pushId", pushId);
                final PushDetailEntity info = simpleGetRequest("http://api.example:7000/app/v13/messagecenter/pushmesssage", params,
                            PushDetailEntity.class);
                return info;
            }
        });
    }
    
    /**
     * 医生排班子列表
     * @param cb
     * @param careproviderId
     * @param orgId 为null时不传
     */
    public void getCpSchemaSubList(UICallback<SubListEntity> cb,final String careproviderId,final String orgId){
        // Fetches the schedule sub-list for one care provider, optionally narrowed to an
        // organisation.
        doAsyncTask(cb, new BackGroundTask<SubListEntity>() {
            
            @Override
            public SubListEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                // A null orgId leaves the base parameters as they are. A non-null one replaces any
                // orgId entry they already contain.
                if (orgId!=null) {
                    params.put("orgId", orgId);
                }
                params.put("careproviderId", careproviderId);
                final SubListEntity info = simpleGetRequest("http://api.example:7000/app/v13/booking/cpschemasublist", params,
                        SubListEntity.class);
                return info;
            }
        });
    }
    
    /**
     * 手机号 注册时判断
     * @param cb
     * @param username
     */
    public void validateUsername(UICallback<CRMBaseEntity> cb, final String username) {
        // Unlike verifyUserName, which starts from an empty map, this sends the username on top of
        // the base parameters to the validateusername endpoint.
        doAsyncTask(cb, new BackGroundTask<CRMBaseEntity>() {
            
            @Override
            public CRMBaseEntity doInBackground() throws Exception {
                HashMap<String, String> params = getBaseParamsWithOrgId();
                params.put("username", username);
                final CRMBaseEntity info = simpleGetRequest("http://api.example:7000/app/v13/sys/validateusername", params,
                        CRMBaseEntity.class);
                return info;
                
            }
        });
        
    }
}
