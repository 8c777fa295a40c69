/*
 * Lists the hospitals the user follows, page by page, with an edit toggle and an unfollow button
 * per row, and lets a tap switch the home screen to another hospital. initData loads page mPageNo
 * (1) through a DefaultUICallback, and onFootRefresh requests mPageNo + 1 through a
 * BackgroundUICallBack, moving mPageNo forward only when hospitals come back. Rows from the
 * response are appended to mDatas as they are, with no grouping or conversion. Tapping a hospital
 * other than the one stored under the profile key "org_id" opens a confirmation dialog; confirming
 * records that hospital through HospitalDao and launches the main screen for it.
 */
package com.zalmeto.crm.ui.user;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.dao.HospitalDao;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.user.adapter.FollowHospitalAdapter;
import com.zalmeto.crm.ui.user.adapter.FollowHospitalAdapter.ItemButtonClick;
import com.zalmeto.crm.ui.user.entity.FollowHospitalEntity;
import com.zalmeto.crm.ui.user.entity.FollowHospitalEntity.FollowHospital_OrgList;
import com.zalmeto.crm.ui.widget.ExpandListView;
import com.zalmeto.crm.ui.widget.ExpandListView.OnRefreshListener;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description:关注医院
 * @FileName:com.zalmeto.crm.ui.user.FollowHospitalActivity.java
 */

@ContentView(R.layout.layout_user_followhospital)
public class FollowHospitalActivity extends BaseActivity implements OnRefreshListener,
        ItemButtonClick {

    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;
    @InjectView(R.id.followhospital_contentLv)
    private ExpandListView mListView;
    private FollowHospitalAdapter mFollowHospitalAdapter;
    @InjectView(R.id.followhospital_nodata)
    private ImageView mNoData;
    /**
     * Hospital rows from every loaded page, in load order; edit mode is set through these entries'
     * isEdit flags.
     */
    private List<FollowHospital_OrgList> mDatas = new ArrayList<FollowHospital_OrgList>();

    @Inject
    private UserManager mUserManager;

    /**
     * Last page that loaded successfully; initData requests it and onFootRefresh requests the next
     * one.
     */
    private int mPageNo = 1;

    @Override
    protected void onProgressDialogCanceled() {
        // Clears the base activity's request count and cancels the user manager's pending tasks.
        resetRequestingCount();
        mUserManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        mTitleBarView.setTitle(R.string.user_followhospital);
        // The edit button stays hidden until initData receives at least one hospital.
        mTitleBarView.setRightBtnVisibility(View.GONE);
        mListView.setonRefreshListener(this, false, true);
        mFollowHospitalAdapter = new FollowHospitalAdapter();
        mFollowHospitalAdapter.setItemButtonClick(this);
        mListView.setAdapter(mFollowHospitalAdapter);
    }

    private void setRightBtnLis() {
        mTitleBarView.setRightBtn(R.string.user_edit, new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The button label serves as the mode flag: any label other than the edit text
                // means the list is in edit mode, so this branch leaves it and clears isEdit on
                // every row.
                if (!getString(R.string.user_edit).equals(
                        mTitleBarView.getRightBtn().getText().toString())) {
                    mTitleBarView.setRightBtn(R.string.user_edit);
                    for (int i = 0; i < mDatas.size(); i++) {
                        mDatas.get(i).isEdit = false;
                    }
                    mFollowHospitalAdapter.notifyDataSetChanged();
                } else {
                    // Edit mode is entered only when at least one hospital is listed.
                    if (mDatas != null && mDatas.size() > 0) {
                        mTitleBarView.setRightBtn(R.string.user_complete);
                        for (int i = 0; i < mDatas.size(); i++) {
                            mDatas.get(i).isEdit = true;
                        }
                        mFollowHospitalAdapter.notifyDataSetChanged();
                    }
                }

            }

        });
    }

    @Override
    protected void initData() {
        mUserManager.getFollowHospitalList(new DefaultUICallback<FollowHospitalEntity>() {

            @Override
            public void onReceivedResult(FollowHospitalEntity result) {
                super.onReceivedResult(result);
                // An empty orgList shows the placeholder image and hides the list and the edit
                // button.
                if (!CollectionUtils.isEmpty(result.orgList)) {
                    mTitleBarView.setRightBtnVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                    setRightBtnLis();
                    mDatas.addAll(result.orgList);
                    mFollowHospitalAdapter.setList(mDatas);
                    mFollowHospitalAdapter.notifyDataSetChanged();
                } else {
                    mTitleBarView.setRightBtnVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                }

            }
        }, mPageNo, true);
    }

    @Override
    public void onHeadRefresh() {

    }

    @Override
    public void onFootRefresh() {
        mUserManager.getFollowHospitalList(new BackgroundUICallBack<FollowHospitalEntity>() {

            @Override
            public void onReceivedResult(FollowHospitalEntity result) {
                mListView.onRefreshFootComplete();
                if (!CollectionUtils.isEmpty(result.orgList)) {
                    // mPageNo moves forward only when the page had hospitals, so an empty reply
                    // asks for the same page on the next pull.
                    mPageNo++;
                    mDatas.addAll(result.orgList);
                    mFollowHospitalAdapter.setList(mDatas);
                    mFollowHospitalAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showMessage("无更多关注医院");
                }

            }
        }, mPageNo + 1, true);

    }

    @Override
    public void onItemClickListener(View v, int position) {
        // The id of the hospital the home screen currently shows, read from the user profile.
        String currentOrgId =
                UserProfileManager.getInstance().getUserProfileValue(
                        "org_id");
        final FollowHospital_OrgList entity =
                mFollowHospitalAdapter.getList().get(position - 1);
        // Tapping the current hospital does nothing; if no org_id is stored, equals returns false
        // and the dialog is shown.
        if (entity.orgId.equals(currentOrgId)) {// 和当前医院相同，不处理
        } else {// 显示确认对话框

            mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton)
                    .setTitle("提示")
                    .setContent("您的首页将却换至" + entity.orgName + "，你也可以稍后自行却换回来，确定继续吗？")
                    .setLeftButton("取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                        }
                    }).setRightButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The dialog is closed first, then the drawer-toggle event is posted
                            // before the switch.
                            mAlertDialog.dismiss();
                            mEventManager.sendEvent("MAIN_MENU_DRAWER_TOGGLE_MENU", null);

                            // The hospital's id, name and level are written through HospitalDao
                            // before the main screen is launched with its id and name.
                            HospitalDao hospitalDao = new HospitalDao(FollowHospitalActivity.this);
                            hospitalDao.insert(entity.orgId, entity.orgName, entity.orgLevelInd);
                            CRMMainScreenActivity.launch(FollowHospitalActivity.this, entity.orgId,
                                    entity.orgName);
                        }
                    }).show();

        }

    }

    @Override
    public void clickCancelButton(final int position) {
        // Unlike item clicks, button positions index the adapter list directly with no offset.
        final FollowHospital_OrgList entity = mFollowHospitalAdapter.getList().get(position);
        mUserManager.cancelFollowHospital(new DefaultUICallback<CRMBaseEntity>() {
            @Override
            public void onReceivedResult(CRMBaseEntity result) {
                super.onReceivedResult(result);
                // Hospital rows have no group headers, so the row is simply removed and the
                // placeholder is shown once the list is empty.
                mFollowHospitalAdapter.getList().remove(position);
                mFollowHospitalAdapter.notifyDataSetChanged();
                if (mFollowHospitalAdapter.getList().size() == 0) {
                    mListView.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                }
            }
        }, entity.orgId);
    }

}
