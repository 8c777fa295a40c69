/*
 * Shows one consultation thread (the question and its replies) for the id passed in the launching
 * intent, and lets the user send a follow-up question. initView reads the id, builds the managers
 * and the adapter, and wires up the list, the input box and an event listener. initData fetches
 * the thread through ConsultManager and puts it into DetailAdapter; a pull-down refresh and each
 * successful send both call initData again. When the personal-info refresh event arrives, the
 * patient name and avatar are fetched again and written into every loaded item. Avatar taps come
 * back from the adapter through IconCallBack and open the profile screen or the care-provider
 * screen.
 */
package com.zalmeto.crm.ui.consult;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.annotation.SetOnclickToThis;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.consult.adapter.DetailAdapter;
import com.zalmeto.crm.ui.consult.entity.ConsultInfoEntity;
import com.zalmeto.crm.ui.consult.entity.ContinueAskEntity;
import com.zalmeto.crm.ui.hospital.CRMCareproviderDetailActivity;
import com.zalmeto.crm.ui.user.ModifyInfoActivity;
import com.zalmeto.crm.ui.user.UserManager;
import com.zalmeto.crm.ui.user.entity.PersonalInfoEntity;
import com.zalmeto.crm.ui.widget.ExpandListView;
import com.zalmeto.crm.ui.widget.TitleBarView;

/**
 * 问题详情
 */
@ContentView(R.layout.layout_comm_expandlist)
public class DetailActivity extends BaseActivity implements View.OnClickListener, ExpandListView.OnRefreshListener, DetailAdapter.IconCallBack {

    @InjectView(R.id.titlebar)
    private TitleBarView mTiltBarView;
    @InjectView(R.id.expandlistview)
    private ExpandListView mExpandListView;
    @InjectView(R.id.consult_detail_send)
    @SetOnclickToThis
    private Button mSend;
    @InjectView(R.id.consult_detail_et)
    private EditText mEditText;
    @InjectView(R.id.consult_detail_seacharea)
    private View mSearchArea;

    private DetailAdapter mDetailAdapter;
    private ConsultManager mConsultManager;
    private UserManager mUserManager;
    /**
     * Read from the "consultingId" extra in initView and passed to both getConsultInfo and
     * continueAsk, so initView must run before initData or any send.
     */
    private String consultingId;

    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mConsultManager.cancelAllTask();
        mUserManager.cancelAllTask();
    }

    @Override
    protected void onDestroy() {
        // Each time this screen is destroyed, MAIN_PERSONAL_MESSAGE_COUNT_REFRESH is sent to its
        // listeners with no payload.
        super.onDestroy();
        mEventManager.sendEvent("MAIN_PERSONAL_MESSAGE_COUNT_REFRESH", null);
    }

    @Override
    protected void initView() {
        consultingId = getIntent().getStringExtra("consultingId");
        mConsultManager = new ConsultManager();
        mUserManager = new UserManager();
        mDetailAdapter = new DetailAdapter();

        mDetailAdapter.setIconCallBack(this);
        mExpandListView.setAdapter(mDetailAdapter);
        // Registers this activity as the refresh listener, so a pull on the header reaches
        // onHeadRefresh and reloads the whole thread.
        mExpandListView.setonRefreshListener(this, false, false);

        // Gives the list a bottom margin of 55 dip, converted to pixels by dip2px, so the bottom
        // of the list does not sit under the input area.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mExpandListView.getLayoutParams();
        params.setMargins(0, 0, 0, ScreenAdjustManager.getInstance(mContext).dip2px(55.0F));
        mExpandListView.setLayoutParams(params);
        mExpandListView.setDivider(null);
        // With ALWAYS_SCROLL the list jumps to its last row whenever the adapter reports a change,
        // so the newest message is in view after each reload.
        mExpandListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        mTiltBarView.setTitle("问答详情");
        mSearchArea.setVisibility(View.VISIBLE);
        // Send starts disabled, and only the text watcher below turns it on.
        mSend.setEnabled(false);
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed first, so input made only of spaces, such as "   ", has
                // length 0 and keeps Send disabled.
                if (s.toString().trim().length() != 0) {
                    mSend.setEnabled(true);
                } else {
                    mSend.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        /*
         * 个人信息更新后，刷新列表中患者的头像和名字
         */
        mEventManager.registerEvent("MAIN_HOSPITAL_AND_PERSONAL_REFRESH", new EventManager.EventListener() {

            @Override
            public void onEventReceived(Intent data) {
                mUserManager.getPersonalInfo(new BaseManager.UICallback<PersonalInfoEntity>() {

                    @Override
                    public void onPreTask() {

                    }

                    @Override
                    public void onCanceled() {

                    }

                    @Override
                    public void onReceivedErrorResult(PersonalInfoEntity result) {

                    }

                    @Override
                    public void onReceivedResult(PersonalInfoEntity result) {
                        // The new imagePath and name are written into every item, replies
                        // included. The adapter only shows these fields for items whose answerInd
                        // is false.
                        for (int i = 0; i < mDetailAdapter.getList().size(); i++) {
                            mDetailAdapter.getList().get(i).patientImagePath = result.imagePath;
                            mDetailAdapter.getList().get(i).patientName = result.name;
                            mDetailAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onException(Exception exceptions) {

                    }
                });
            }
        });
    }

    @Override
    public void onHeadRefresh() {
        // Pulling down reloads the whole thread instead of adding to it.
        initData();
    }

    @Override
    public void onFootRefresh() {
    }

    @Override
    public void onItemClickListener(View v, int position) {

    }

    @Override
    protected void initData() {
        // The result replaces the list only when infoList is not empty. A null or empty infoList
        // leaves the items already shown in place.
        mConsultManager.getConsultInfo(new com.zalmeto.crm.BaseActivity.DefaultUICallback<ConsultInfoEntity>() {

            @Override
            public void onReceivedResult(ConsultInfoEntity result) {
                super.onReceivedResult(result);
                // Ends the header refresh animation whether or not any items came back.
                mExpandListView.onRefreshHeadComplete();
                if (CollectionUtils.isNotEmpty(result.infoList)) {
                    mDetailAdapter.setList(result.infoList);
                    mDetailAdapter.notifyDataSetChanged();
                }
            }
        }, consultingId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.consult_detail_send:
            // Repeats the blank check made by the text watcher and shows a toast asking for
            // content instead of sending.
            if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                ToastUtil.showMessage("请输入咨询内容");
            } else {
                // The text is sent untrimmed. Only after success is the box cleared and the thread
                // reloaded, so the new question comes back from the server rather than being added
                // locally.
                mConsultManager.continueAsk(new DefaultUICallback<ContinueAskEntity>() {

                    @Override
                    public void onReceivedResult(ContinueAskEntity result) {
                        super.onReceivedResult(result);
                        mEditText.setText("");
                        initData();
                    }
                }, consultingId, mEditText.getText().toString());
            }
            break;

        default:
            break;
        }
    }

    private void scrollListViewToBottom() {
        // Posting the call waits until the list has handled its queued layout work, so getCount
        // already includes new rows. The last index is count - 1.
        mExpandListView.post(new Runnable() {

            @Override
            public void run() {
                mExpandListView.setSelection(mExpandListView.getCount() - 1);
            }
        });
    }

    @Override
    public void patientIconClick(int position) {
        // Every patient avatar opens the user's own profile editor, whatever the position.
        startActivity(ModifyInfoActivity.class);
    }

    @Override
    public void doctorIconClick(int position) {
        // Uses the answerCpId of the tapped item. DetailAdapter only calls this when that id is
        // not empty.
        CRMCareproviderDetailActivity.launch(mContext, mDetailAdapter.getList().get(position).answerCpId, true);
    }

}
