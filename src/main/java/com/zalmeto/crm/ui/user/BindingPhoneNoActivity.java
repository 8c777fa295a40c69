/*
 * Binds a new mobile number in two steps. First, the get-code button validates the number and asks
 * the server for a verification code of type VCT_MODIFY_MPN, using the stored login username. On
 * success it shows the code or a masked-number prompt, disables the button and starts a 60-second
 * countdown. A Timer thread posts ticks to a Handler that decrements the shared count and
 * re-enables the button at zero. Second, confirm validates both inputs and calls
 * resetMobilePhoneNo. On success it caches the number, broadcasts BIND_NEW_PHONE_NO and closes the
 * screen.
 */
package com.zalmeto.crm.ui.user;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.entity.UserVerificationCodeInfo;
import com.zalmeto.crm.ui.user.entity.VerficationCodeTypeEnum;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.layout_user_bindingphoneno)
public class BindingPhoneNoActivity extends BaseActivity {
    
    /**
     * Seconds left before a new code may be requested. countDown sets it, only the handler
     * decrements it, and the timer thread reads it to decide when to stop.
     */
    private int count;
    
    @InjectView(R.id.mobile_et)
    private EditText mMobile;
    
    @InjectView(R.id.verify_code_et)
    private EditText mVerifyCode;
    
    @InjectView(R.id.get_verify_code)
    private Button mGetVerifyCode;
    
    @InjectView(R.id.prompt)
    private TextView mPromptTv;
    
    @InjectView(R.id.confirm)
    private Button mConfirm;
    
    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;
    
    private UserManager mUserManager;
    
    /**
     * Created during construction, so it handles messages on the UI thread, where touching the
     * button is allowed; the timer thread only posts empty messages.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Post-decrement shows the current value and then lowers it, e.g. with count at 60 the
            // button reads "60s" and count becomes 59; when "1s" is shown, count reaches 0 and the
            // branch below restores the button.
            mGetVerifyCode.setText(String.valueOf(count--) + "s");
            if (count == 0) {
                mGetVerifyCode.setEnabled(true);
                mGetVerifyCode.setText("获取验证码");
            }
        };
    };

    @Override
    protected void onProgressDialogCanceled() {
        // Resets the pending-request count and drops outstanding manager calls when the user
        // cancels the progress dialog.
        resetRequestingCount();
        mUserManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        mUserManager = new UserManager();
        mTitleBarView.setTitle("绑定手机号");
        mGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String telephoneNo = mMobile.getText().toString();
                // The number is checked before any request; an invalid number only shows the
                // user_prompt toast.
                if (UiTools.checkPhoneNo(telephoneNo)) {
                    String mobilePhoneNo = mMobile.getText().toString();
                    String userName = UserProfileManager.getInstance().getUserProfileValue(
                            "login_username");
                    mUserManager.getVerficationCode(new DefaultUICallback<UserVerificationCodeInfo>() {
                        @Override
                        public void onReceivedResult(UserVerificationCodeInfo result) {
                           super.onReceivedResult(result);
                           // The countdown starts only when the server reports success, so a
                           // failed request leaves the button usable for a retry.
                           if(result.status){
                                showVerificationCode(result.verificationCode);
                                mGetVerifyCode.setEnabled(false);
                                countDown();
                           }
                        }
                    }, 
                    userName, mobilePhoneNo, VerficationCodeTypeEnum.VCT_MODIFY_MPN);
                } else {
                    ToastUtil.showMessage(R.string.user_prompt);
                }
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkInputInfo()) {
                    return;
                }
                // Declared final so the success callback can cache and broadcast the exact number
                // that was submitted.
                final String mobilePhoneNo = mMobile.getText().toString();
                String verificationCode = mVerifyCode.getText().toString();
                mUserManager.resetMobilePhoneNo(new DefaultUICallback<CRMBaseEntity>() {
                    @Override
                    public void onReceivedResult(CRMBaseEntity result) {
                        super.onReceivedResult(result);
                        ToastUtil.showMessage("修改成功");
                        // The cache is updated before the event is sent, so receivers that read
                        // the cached profile already see the new number.
                        CacheUserProfileManager.getInstance().setMobilePhoneNo(mobilePhoneNo);
                        Intent data = new Intent();
                        data.putExtra("new_phone_no", mobilePhoneNo);
                        mEventManager.sendEvent("BIND_NEW_PHONE_NO", data);
                        finish();
                    }
                }, mobilePhoneNo, verificationCode);
            }
        });
    }
    
    /**
     * When the server returns the code directly, it is shown in a dialog. When the returned code
     * is empty, the screen assumes an SMS was sent and shows a masked number instead.
     */
    private void showVerificationCode(String verificationCode){
        if(!TextUtils.isEmpty(verificationCode)){
            mAlertDialog =
                    new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.singlebutton)
                    .setTitle("验证码")
                    .setContent("您的验证码是:"+verificationCode+", 请尽快绑定新手机号。")
                    .setSingleButton("确认", null)
                    .show();
        }
        else{
            String phoneNo = mMobile.getText().toString();
            StringBuffer sb = new StringBuffer();
            // Keeps characters 0–1 and 9–10 and needs at least 11 characters, e.g. "13800001234"
            // becomes "13*******34".
            sb.append(phoneNo.substring(0, 2)).append("*******").append(phoneNo.substring(9, 11));
            mPromptTv.setText(String.format("已向您的手机%s发送含有数字验证码的短信", sb.toString()));
        }
    }

    @Override
    protected void initData() {
    }
    
    /**
     * Checks the number first and then the code, so only the first failing check produces a toast.
     */
    private boolean checkInputInfo() {
        boolean result = false;
        if(!UiTools.checkPhoneNo(mMobile.getText().toString())){
           ToastUtil.showMessage(R.string.user_prompt);
        } else if(TextUtils.isEmpty(mVerifyCode.getText().toString())){
            ToastUtil.showMessage("请输入验证码");
        } else{
            result = true;
        }
        return result;
    }
    
    private void countDown() {
        // The first run is immediate and then one runs per second; the timer cancels itself once a
        // run sees count at 0.
        final Timer timer = new Timer();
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
}
