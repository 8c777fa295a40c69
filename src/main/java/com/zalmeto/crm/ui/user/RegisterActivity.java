/*
 * Registration screen: the user types a mobile number and an optional suffix of up to six
 * characters, requests a verification code, enters a password, accepts the service protocol and
 * submits. Listeners on the fields enable the get-code button only for a valid phone number, and a
 * click checks the user name before a code is requested. After a code arrives, a Timer posts a
 * message to mHandler once per second, and mHandler updates the button on the UI thread. A
 * successful registration leads to login, profile caching, a settings fetch and a dialog that
 * offers the home screen or profile completion. mHandler is created in initView, so countDown must
 * not run before initView.
 */
package com.zalmeto.crm.ui.user;

import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.dao.UserDao;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.entity.SettingsInfo;
import com.zalmeto.crm.ui.user.entity.UserLoginInfo;
import com.zalmeto.crm.ui.user.entity.UserVerificationCodeInfo;
import com.zalmeto.crm.ui.user.entity.VerficationCodeTypeEnum;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.layout_user_register)
public class RegisterActivity extends BaseActivity {
    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;
    @InjectView(R.id.mobile_et)
    private EditText mMobileEt;
    @InjectView(R.id.suffix_et)
    private EditText mSuffixEt;
    @InjectView(R.id.prompt_phoneno_tv)
    private TextView mPromptPhoneNoTv;
    @InjectView(R.id.verify_code_et)
    private EditText mVerifyCode;
    @InjectView(R.id.pwd_et)
    private EditText mPwdEt;
    @InjectView(R.id.showpwd_cb)
    private CheckBox mShowPwdCb;
    @InjectView(R.id.protocol_tv)
    private TextView mProtocolTv;
    @InjectView(R.id.protocol_readed)
    private CheckBox mProtocolCheckbox;
    @InjectView(R.id.get_verify_code)
    private Button mGetVerifyCodeBtn;
    @InjectView(R.id.register)
    private Button mRegisterBtn;
    @InjectView(R.id.prompt_tv)
    private TextView mPromptTv;
    @InjectView(R.id.account)
    private View mAccountV;

    /**
     * Seconds left in the get-code countdown. countDown sets it to 60, mHandler lowers it by one
     * on each message, and the timer task stops its timer once it reads 0.
     */
    private int count;
    /**
     * The current countdown timer, kept so that a new countdown can cancel the old one before
     * restarting at 60. Two live timers would both post ticks and count down twice as fast.
     */
    private Timer mCountDownTimer;

    @Inject
    UserManager mUserManager;
    private UserDao mUserDao;
    /**
     * Set by the suffix watcher's beforeTextChanged and cleared by SuffixOnKeyListener. A delete
     * key that arrives while it is set only clears it and does not move focus.
     */
    private boolean hasTextChange;//后缀改变

    /**
     * Turned off while the suffix watcher truncates the text itself. The setText call fires
     * onTextChanged again, and the flag stops that nested call from showing the toast and
     * truncating a second time.
     */
    private boolean isUserOperating = true; //用户是否正在操作后缀

    @Override
    protected void onProgressDialogCanceled() {
        // Cancelling the progress dialog resets the base class request count and cancels every
        // UserManager task, so no request stays in flight after the user dismisses it.
        resetRequestingCount();
        mUserManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        mTitleBarView.setTitle(R.string.user_register);
        mUserDao = new UserDao(this);
        mGetVerifyCodeBtn.setEnabled(false);
        // Widens the protocol checkbox's left padding by 20 dp in pixels, rounded by adding 0.5
        // before the int cast. For example, density 1.5 gives 30.5, which becomes 30 px.
        mProtocolCheckbox.setPadding(mProtocolCheckbox.getPaddingLeft() + (int) (20 * (ScreenAdjustManager
                .getInstance(mContext).getScreenDensity()) + 0.5f), mProtocolCheckbox.getPaddingTop(),
                mProtocolCheckbox.getPaddingRight(), mProtocolCheckbox.getPaddingBottom());


        mMobileEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check runs only when focus leaves the mobile field. A valid number shows
                // prompt 2 and enables the get-code button; anything else shows prompt 1 and
                // disables it.
                if (!hasFocus) {
                    if (UiTools.checkPhoneNo(mMobileEt.getText().toString())) {
                        showPromptMessage(2);
                        mGetVerifyCodeBtn.setEnabled(true);
                    } else {
                        showPromptMessage(1);
                        mGetVerifyCodeBtn.setEnabled(false);
                    }
                }
            }
        });


        mSuffixEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the suffix to six characters. Typing a seventh, as in "abcdefg", shows a
                // toast, cuts the text back to "abcdef" and puts the cursor at the end.
                if (isUserOperating && s.length() > 6) {
                    ToastUtil.showMessage("标识不能超过6个字符");
                    isUserOperating = false;
                    mSuffixEt.setText(mSuffixEt.getText().subSequence(0, 6));
                    //设置光标的位置。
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

        mMobileEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the mobile field reaches exactly 11 characters, focus jumps to the suffix
                // field and the button follows checkPhoneNo. Any other length keeps the button
                // disabled.
                if (s.length() == 11) {
                    mSuffixEt.requestFocus();

                    if (UiTools.checkPhoneNo(mMobileEt.getText().toString())) {
                        mGetVerifyCodeBtn.setEnabled(true);
                    } else {
                        mGetVerifyCodeBtn.setEnabled(false);
                    }

                } else {
                    mGetVerifyCodeBtn.setEnabled(false);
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
        // Adds a second suffix watcher and a key listener, which together let the delete key on an
        // empty suffix return to the mobile field.
        suffixEtDelKeyEvent();
        mGetVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone number is checked again at click time because the button may have been
                // enabled before the text was edited. The user name is the mobile text followed by
                // the trimmed suffix, the same value getUserName builds.
                if (UiTools.checkPhoneNo(mMobileEt.getText().toString())) {
                    final String userName = mMobileEt.getText().toString() + mSuffixEt.getText().toString().trim();
                    // Two steps in a row: the code is requested only when verifyUserName succeeds.
                    // An error result shows prompt 3 and shakes the account view, and cancel or
                    // exception does nothing.
                    mUserManager.verifyUserName(new BaseManager.UICallback<CRMBaseEntity>() {

                        @Override
                        public void onCanceled() {

                        }

                        @Override
                        public void onPreTask() {

                        }

                        @Override
                        public void onReceivedErrorResult(CRMBaseEntity result) {
                            showPromptMessage(3);
                        }

                        @Override
                        public void onReceivedResult(CRMBaseEntity result) {
                            mUserManager.getVerficationCode(new DefaultUICallback<UserVerificationCodeInfo>(){

                                @Override
                                public void onReceivedResult(UserVerificationCodeInfo result) {
                                    super.onReceivedResult(result);
                                    // The button stays disabled until the countdown ends.
                                    // showVerificationCode either shows the returned code or tells
                                    // the user an SMS was sent.
                                    mGetVerifyCodeBtn.setEnabled(false);
                                    countDown();
                                    showVerificationCode(result.verificationCode);
                                }

                            }, userName, "", VerficationCodeTypeEnum.VCT_REGISTER);
                        }

                        @Override
                        public void onException(Exception exceptions) {

                        }
                    }, userName);
                } else {
                    ToastUtil.showMessage(R.string.user_prompt);
                }
            }
        });

        mShowPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // When checked, the password is shown in plain text. Unchecking restores the
                    // class-text password type so the characters are masked again.
                    mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent unless checkUserInfo passes. It shows a toast for the first
                // failed check.
                if (checkUserInfo()) {
                    final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    // The TelephonyManager device id is passed to register as deviceNo. buildNo,
                    // deviceName and deviceModel are sent as empty strings.
                    final String DEVICE_ID = tm.getDeviceId();
                    final String userName = getUserName();
                    String verificationCode = mVerifyCode.getText().toString();
                    final String password = mPwdEt.getText().toString();
                    final String productId = "CHINA-ANDROID";
                    String versionNo = UiTools.getVersionName(mContext);
                    String buildNo = "";
                    String deviceNo = DEVICE_ID;
                    String deviceOs = "Android";
                    String deviceOsVersionNo = android.os.Build.VERSION.RELEASE;
                    String deviceName = "";
                    String deviceModel = "";
                    mUserManager.register(new DefaultUICallback<UserLoginInfo>() {

                        @Override
                        public void onReceivedResult(UserLoginInfo result) {
                            super.onReceivedResult(result);
                            //登陆
                            doLogin(userName, password);
                            mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton)
                                    .setTitle("成功").setContent("恭喜您成功注册，为了更好的为您服务，建议您完善资料。")
                                    .setLeftButton("去首页", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Goes to the main screen with the activity stack
                                            // above it cleared, so back does not return to
                                            // registration.
                                            startActivityClearTop(RegisterActivity.this, CRMMainScreenActivity.class);
                                        }
                                    })
                                    .setRightButton("完善资料", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // hasHoldBroadcastAction chooses the launch variant
                                            // for ModifyInfoActivity. finish() then removes this
                                            // screen from the back stack.
                                            if (hasHoldBroadcastAction()) {
                                                startActivityHoldBroadcastAction(ModifyInfoActivity.class);
                                            } else {
                                                startActivity(ModifyInfoActivity.class);
                                            }
                                            finish();
                                        }
                                    }).show();

                        }

                    }, userName, verificationCode, password, productId, versionNo, buildNo, deviceNo,
                            deviceOs, deviceOsVersionNo, deviceName, deviceModel);
                }
            }
        });

        // Runs each timer tick on the thread that created it. It shows count and then lowers it,
        // so ticks show 60s, 59s and so on down to 1s. Once count reaches 0 after the decrement,
        // the button is re-enabled and its label is restored, and the next timer run sees 0 and
        // cancels the timer.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                mGetVerifyCodeBtn.setText(String.valueOf(count--) + "s");
                if (count == 0) {
                    mGetVerifyCodeBtn.setEnabled(true);
                    mGetVerifyCodeBtn.setText("获取验证码");
                }
            }
        };

        mProtocolTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the protocol text opens AgreementActivity so the user can read the
                // service agreement.
                startActivity(AgreementActivity.class);
            }
        });
    }

    /**
     * Checks run in a fixed order: phone format, non-empty code, password rule, protocol checkbox.
     * Only the first failure shows a toast, and true is returned only when all four pass.
     */
    private boolean checkUserInfo() {
        if (!UiTools.checkPhoneNo(mMobileEt.getText().toString())) {
            ToastUtil.showMessage("请输入正确的手机号");
        } else if (TextUtils.isEmpty(mVerifyCode.getText().toString())) {
            ToastUtil.showMessage("请输入验证码");
        } else if (!UiTools.isValidatePassword(mPwdEt.getText().toString())) {
            ToastUtil.showMessage("请输入6-16位密码");
        } else if (!mProtocolCheckbox.isChecked()) {
            ToastUtil.showMessage("您未同意《服务协议》");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Logs in with the new credentials. On success it caches the profile fields, sends two refresh
     * events, then fetches settings and saves them through UiTools. Errors, exceptions and cancels
     * from the settings call are ignored.
     */
    private void doLogin(String username, String password) {
        mUserManager.login(new DefaultUICallback<UserLoginInfo>() {

            @Override
            public void onReceivedResult(UserLoginInfo result) {
                super.onReceivedResult(result);
                //缓存个人信息
                CacheUserProfileManager.getInstance().setUserProfile(result.name, result.mobilePhoneNo, result.sexDesc, result.birthdate,
                        result.idTypeDesc, result.idNo, result.mioNo, result.activeInd);
                mEventManager.sendEvent("MAIN_HOSPITAL_AND_PERSONAL_REFRESH", null);
                mEventManager.sendEvent("MAIN_PERSONAL_MESSAGE_COUNT_REFRESH", null);

                mUserManager.getSettingsInfo(new BaseManager.UICallback<SettingsInfo>() {

                    @Override
                    public void onCanceled() {

                    }

                    @Override
                    public void onPreTask() {

                    }

                    @Override
                    public void onReceivedErrorResult(SettingsInfo result) {

                    }

                    @Override
                    public void onReceivedResult(SettingsInfo result) {
                        UiTools.saveUserProfile(result);
                    }

                    @Override
                    public void onException(Exception exceptions) {

                    }
                });
            }
        }, username, password);
    }

    /**
     * A non-empty code from the server is shown in a dialog. Otherwise the prompt names a masked
     * number: characters 0 and 1, seven asterisks, then characters 9 and 10. This relies on the
     * mobile field still holding at least 11 characters.
     */
    private void showVerificationCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.singlebutton).setTitle("验证码")
                    .setContent("您的验证码是:" + code + ", 请尽快完成注册").setSingleButton("确认", null).show();
        } else {
            String phoneNo = mMobileEt.getText().toString();
            StringBuffer sb = new StringBuffer();
            sb.append(phoneNo.substring(0, 2)).append("*******").append(phoneNo.substring(9, 11));

            mPromptTv.setText(String.format("已向您的手机%s发送含有数字验证码的短信", sb.toString()));
            mPromptPhoneNoTv.setVisibility(View.GONE);
        }
    }

    /**
     * Timer runs on its own thread, so the task only posts messages and all view changes happen in
     * mHandler. The schedule call fires the first tick at once and then every 1000 ms. The final
     * local lets the task cancel exactly its own timer.
     */
    private void countDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        final Timer timer = new Timer();
        mCountDownTimer = timer;
        count = 60;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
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
     * Builds the same user name string as the get-code click handler: mobile text plus trimmed
     * suffix.
     */
    private String getUserName() {

        return mMobileEt.getText().toString() + mSuffixEt.getText().toString().trim();
    }

    /**
     * Checks the composed user name with the server. It shows prompt 2 when the name is accepted
     * and prompt 3 with the shake when it is rejected.
     */
    private void checkUserName() {
        String userName = getUserName();
        mUserManager.verifyUserName(new BaseManager.UICallback<CRMBaseEntity>() {

            @Override
            public void onCanceled() {

            }

            @Override
            public void onException(Exception exceptions) {

            }

            @Override
            public void onPreTask() {

            }

            @Override
            public void onReceivedErrorResult(CRMBaseEntity result) {
                showPromptMessage(3);
            }

            @Override
            public void onReceivedResult(CRMBaseEntity result) {
                showPromptMessage(2);
            }
        }, userName);
    }

    /**
     * The watcher only records that the suffix text is about to change. SuffixOnKeyListener reads
     * and clears that record when a delete key arrives.
     */
    private void suffixEtDelKeyEvent() {
        mSuffixEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hasTextChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSuffixEt.setOnKeyListener(new SuffixOnKeyListener());
    }

    // Delete on an empty suffix field moves focus back to the mobile number field
    class SuffixOnKeyListener implements View.OnKeyListener {


        /**
         * For delete, a pending hasTextChange is only cleared. Otherwise an empty or blank suffix
         * sends focus back to the mobile field. Returning false leaves the key to its normal
         * handling either way.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    if (hasTextChange) {
                        hasTextChange = false;
                    } else if (mSuffixEt.getText().toString() != null && mSuffixEt.getText().toString().trim().length() == 0) {
                        mMobileEt.requestFocus();
                    }
                    break;
            }
            return false;
        }

    }

    @Override
    protected void initData() {
    }

    /**
     * Index 1 is an invalid phone (red, phone hint hidden). Index 2 is a valid phone (grey, phone
     * hint shown). Index 3 is a rejected user name (blue, hint hidden, shake). Any other index
     * changes nothing.
     */
    private void showPromptMessage(int index) {
        switch (index) {
            case 1:
                mPromptTv.setText(R.string.user_prompt);
                mPromptTv.setTextColor(this.getResources().getColor(R.color.color_ed0000));
                mPromptPhoneNoTv.setVisibility(View.GONE);
                break;
            case 2:
                mPromptTv.setText(R.string.user_prompt1);
                mPromptTv.setTextColor(this.getResources().getColor(R.color.color_909090));
                mPromptPhoneNoTv.setVisibility(View.VISIBLE);
                break;
            case 3:
                mPromptTv.setText(R.string.user_prompt2);
                mPromptTv.setTextColor(this.getResources().getColor(R.color.color_0385da));
                mPromptPhoneNoTv.setVisibility(View.GONE);
                shakeAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Plays the shake_x animation on the account container to draw attention to the user-name
     * fields.
     */
    private void shakeAnimation() {
        Animation shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.shake_x);
        mAccountV.startAnimation(shakeAnim);
    }
}
