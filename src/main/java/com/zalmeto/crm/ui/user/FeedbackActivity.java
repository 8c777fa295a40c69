/*
 * Collects feedback text and an optional contact, and submits them through UserManager.feedback. A
 * character counter tracks the text as it is typed. The contact field is prefilled with the cached
 * mobile number when the user is logged in. On destroy, a non-empty draft is saved to
 * CacheUserProfileManager and restored by the next initView; an empty draft clears the saved copy.
 * After a successful submit the text is cleared, so no draft survives.
 */
package com.zalmeto.crm.ui.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.annotation.SetOnclickToThis;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.widget.TitleBarView;

@ContentView(R.layout.layout_user_feedback)
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    
    @InjectView(R.id.feedback_textlength)
    private TextView     mTextLength;
    
    @InjectView(R.id.feedback_proposal)
    private EditText     mFeedbackProposal;
    
    @InjectView(R.id.feedback_contact)
    private EditText     mFeedbackContact;
    
    /**
     * The onClick below switches on this button's id to start the submit.
     */
    @InjectView(R.id.feedback_commitBtton)
    @SetOnclickToThis
    private Button       mCommit;
    
    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;

    private UserManager  mUserManager;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_commitBtton: {
                // Trimmed before the check, so text that is only whitespace counts as empty and is
                // not sent.
                String content = mFeedbackProposal.getText().toString().trim();
                if (content.length() == 0) {
                    ToastUtil.showMessage("请输入反馈意见");
                } else {
                    // The contact is sent untrimmed and may be empty.
                    String contackNo = mFeedbackContact.getText().toString();
                    mUserManager.feedback(new DefaultUICallback<CRMBaseEntity>() {

                        @Override
                        public void onReceivedResult(CRMBaseEntity result) {
                            super.onReceivedResult(result);
                            ToastUtil.showMessage("提交成功，感谢您的反馈。");
                            // Clearing the text before finish makes onDestroy store null, so the
                            // submitted text is not restored as a draft.
                            mFeedbackProposal.setText("");
                            finish();
                        }
                        
                    }, content, contackNo);
                }
                break;
            }
        }
    }

    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mUserManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        mTitleBarView.setTitle("意见反馈");
        mUserManager = new UserManager();
        // The prefill happens only for a logged-in user; otherwise the contact field starts empty.
        if(CommUtils.getAppContext().hasLogined()){
            mFeedbackContact.setText(CacheUserProfileManager.getInstance().getMobilePhoneNo());
        }
       
        mFeedbackProposal.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 200, e.g. 35 characters displays "35/200".
                mTextLength.setText(s.length() + "/200");
                if (s.length() > 0) {
                    
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher is attached before this setText, so restoring a draft also refreshes the
        // counter.
        if(CacheUserProfileManager.getInstance().getFeedbackProposal() != null){
           mFeedbackProposal.setText(CacheUserProfileManager.getInstance().getFeedbackProposal());
        }
    }

    @Override
    protected void initData() {

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A non-empty draft is saved; otherwise the cached draft is cleared, so an old draft does
        // not come back after the text is emptied.
        if(mFeedbackProposal.getText() != null && mFeedbackProposal.getText().length()>0){
            CacheUserProfileManager.getInstance().setFeedbackProposal(mFeedbackProposal.getText().toString());
        }else{
            CacheUserProfileManager.getInstance().setFeedbackProposal(null);
        }
    }

}
