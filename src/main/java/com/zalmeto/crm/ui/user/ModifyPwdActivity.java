/*
 * Lets the user change the login password. Two checkboxes switch the old and new password fields
 * between plain and masked text, and the confirm button checks both trimmed values before
 * UserManager.resetPassword runs. Success opens a single-button dialog whose button calls
 * cancellation(), starts LoginActivity and finishes this screen.
 */
package com.zalmeto.crm.ui.user;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

@ContentView(R.layout.layout_user_modify_pwd)
public class ModifyPwdActivity extends BaseActivity {

    @InjectView(R.id.old_showpwd_cb)
    private CheckBox mOldPwdCb;
    @InjectView(R.id.old_pwd_et)
    private EditText mOldPwdEt;
    @InjectView(R.id.pwd_et)
    private EditText mPwdEt;
    @InjectView(R.id.showpwd_cb)
    private CheckBox mShowPwdCb;
    @InjectView(R.id.confirm)
    private Button mConfirmB;
    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;

    private UserManager mUserManager;

    /**
     * Resets the pending-request counter and cancels all UserManager tasks when the progress
     * dialog is cancelled.
     */
    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mUserManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        mTitleBarView.setTitle("修改密码");
        mUserManager = new UserManager();
        // Checked shows the old password as plain text; unchecked restores the text class with
        // password masking. setInputType replaces the whole value, so TYPE_CLASS_TEXT must be
        // given again together with the masking variation.
        mOldPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mOldPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mOldPwdEt.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        // Same toggle for the new password field.
        mShowPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        mConfirmB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are trimmed, so leading or trailing spaces are neither checked nor
                // sent.
                String oldPassword = mOldPwdEt.getText().toString().trim();
                final String newPassword = mPwdEt.getText().toString().trim();
                // Checks stop at the first failure, in this order: empty old password, old
                // password rejected by UiTools.isValidatePassword, empty new password, new
                // password rejected; each shows one toast and sends nothing.
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtil.showMessage("旧密码不能为空");
                } else if (!UiTools.isValidatePassword(oldPassword)) {
                    ToastUtil.showMessage("请输入正确格式旧密码");
                } else if (TextUtils.isEmpty(newPassword)) {
                    ToastUtil.showMessage("新密码不能为空");
                } else if (!UiTools.isValidatePassword(newPassword)) {
                    ToastUtil.showMessage("请输入6-16位新密码");
                } else {
                    mUserManager.resetPassword(new DefaultUICallback<CRMBaseEntity>() {
                        @Override
                        public void onReceivedResult(CRMBaseEntity result) {
                            super.onReceivedResult(result);
                            // On success the only way forward is this dialog's button, which runs
                            // cancellation() before opening LoginActivity and finishing this
                            // screen.
                            new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.singlebutton).setTitle("成功")
                                    .setContent("恭喜您，新密码已成功修改，请您牢记新密码。")
                                    .setSingleButton("确定并登陆", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            cancellation();
                                            startActivity(LoginActivity.class);
                                            finish();
                                        }
                                    }).show();
                        }
                    }, oldPassword, newPassword);
                }
            }
        });
    }

    /**
     * Nothing to load; the screen starts empty and all of its state comes from user input.
     */
    @Override
    protected void initData() {

    }
}
