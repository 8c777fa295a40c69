/*
 * Shows the doctors the user follows as a paged list grouped by hospital, with a title-bar button
 * that switches every row in or out of edit mode. initData loads page mPageNo (1), and
 * onFootRefresh requests mPageNo + 1, moving mPageNo forward only when that page returns
 * hospitals. Both paths flatten the nested hospital-to-doctor response through conversionDataModel
 * and append the rows to mDatas before handing it to the adapter. Row buttons call back into
 * clickCancelButton, which unfollows a doctor and removes the row while keeping group headers
 * right, and clickBookingButton, which settles a subspecialty before opening the booking calendar.
 */
package com.zalmeto.crm.ui.user;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.BaseManager.UICallback;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.booking.CalendarActivity;
import com.zalmeto.crm.ui.booking.entity.SchemaListEntity.CareproviderSchema;
import com.zalmeto.crm.ui.hospital.CRMCareproviderDetailActivity;
import com.zalmeto.crm.ui.hospital.CRMHospitalManager;
import com.zalmeto.crm.ui.user.adapter.CpSchemaSubListAdapter;
import com.zalmeto.crm.ui.user.adapter.FollowDoctorAdapter;
import com.zalmeto.crm.ui.user.adapter.FollowDoctorAdapter.ItemButtonClick;
import com.zalmeto.crm.ui.user.entity.FollowDoctorEntity;
import com.zalmeto.crm.ui.user.entity.FollowDoctorEntity.FollowDoctor_CareproviderList;
import com.zalmeto.crm.ui.user.entity.SubListEntity;
import com.zalmeto.crm.ui.user.entity.SubListEntity.Sub;
import com.zalmeto.crm.ui.widget.ExpandListView;
import com.zalmeto.crm.ui.widget.ExpandListView.OnRefreshListener;
import com.zalmeto.crm.ui.widget.ListDialog;
import com.zalmeto.crm.ui.widget.ListDialog.DialogModle;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description:关注医生
 * @FileName:com.zalmeto.crm.ui.user.FollowDoctorActivity.java
 */

@ContentView(R.layout.layout_user_followdoctor)
public class FollowDoctorActivity extends BaseActivity implements OnRefreshListener,
        ItemButtonClick {

    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;
    @InjectView(R.id.followdoctor_contentLv)
    private ExpandListView mListView;
    private FollowDoctorAdapter mFollowDoctorAdapter;
    @InjectView(R.id.followdoctor_nodata)
    private ImageView mNoData;
    /**
     * Flattened doctor rows from every loaded page, in load order; conversionDataModel reads its
     * last row to decide whether a new page continues the same hospital group.
     */
    private List<FollowDoctor_CareproviderList> mDatas = new ArrayList<FollowDoctor_CareproviderList>();

    /**
     * Created directly rather than injected; its tasks are canceled along with the user manager's
     * when the progress dialog is canceled.
     */
    private CRMHospitalManager mCrmHospitalManager = new CRMHospitalManager();
    @Inject
    private UserManager mUserManager;

    /**
     * Last page that loaded successfully; initData requests this page and onFootRefresh requests
     * the one after it.
     */
    private int mPageNo = 1;

    @Override
    protected void onProgressDialogCanceled() {
        // Clears the base activity's request count, then cancels pending tasks on both managers.
        resetRequestingCount();
        mUserManager.cancelAllTask();
        mCrmHospitalManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        mTitleBarView.setTitle(R.string.user_followdoctor);
        // The edit button stays hidden until initData receives at least one hospital.
        mTitleBarView.setRightBtnVisibility(View.GONE);
        // Registers this activity for refresh callbacks; only onFootRefresh does any work here.
        mListView.setonRefreshListener(this, false, true);
        mFollowDoctorAdapter = new FollowDoctorAdapter();
        mFollowDoctorAdapter.setItemButtonClick(this);
        mListView.setAdapter(mFollowDoctorAdapter);
    }

    private void setRightBtnLis() {
        mTitleBarView.setRightBtn(R.string.user_edit, new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The button label is the mode flag: if it does not read the edit label, the list
                // is in edit mode, so this branch restores the label and clears isEdit on every
                // row.
                if (!getString(R.string.user_edit).equals(
                        mTitleBarView.getRightBtn().getText().toString())) {
                    mTitleBarView.setRightBtn(R.string.user_edit);
                    for (int i = 0; i < mDatas.size(); i++) {
                        mDatas.get(i).isEdit = false;
                    }
                    mFollowDoctorAdapter.notifyDataSetChanged();
                } else {
                    // Edit mode is entered only when there is at least one row; with an empty list
                    // the button keeps the edit label.
                    if (mDatas != null && mDatas.size() > 0) {
                        mTitleBarView.setRightBtn(R.string.user_complete);
                        for (int i = 0; i < mDatas.size(); i++) {
                            mDatas.get(i).isEdit = true;
                        }
                        mFollowDoctorAdapter.notifyDataSetChanged();
                    }
                }

            }

        });
    }

    @Override
    protected void initData() {
        mUserManager.getFollowDoctorList(new DefaultUICallback<FollowDoctorEntity>() {

            @Override
            public void onReceivedResult(FollowDoctorEntity result) {
                super.onReceivedResult(result);
                // An empty orgList shows the placeholder image and hides both the list and the
                // edit button.
                if (!CollectionUtils.isEmpty(result.orgList)) {
                    mTitleBarView.setRightBtnVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // The edit listener is attached only once there is data to edit.
                    setRightBtnLis();
                    // conversionDataModel compares against the current last row of mDatas, so it
                    // runs before the new rows are appended.
                    mDatas.addAll(conversionDataModel(result));
                    mFollowDoctorAdapter.setList(mDatas);
                    mFollowDoctorAdapter.notifyDataSetChanged();
                } else {
                    mTitleBarView.setRightBtnVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }

            }

        }, mPageNo);
    }

    /**
     * Turns result.orgList into one row per doctor, copying each hospital's orgName and orgId onto
     * its doctors, marking the first doctor of each hospital as the group header and clearing
     * isEdit. Example: A[d1, d2], B[d3] gives d1 (header), d2, d3 (header). If the last row
     * already loaded has the same orgId as the first new row, that row loses its header flag, so a
     * hospital split across pages keeps one header: a page that starts with B[d4] after rows
     * ending in B gives d4 without a header. A hospital with no doctors adds no rows.
     */
    private List<FollowDoctor_CareproviderList> conversionDataModel(FollowDoctorEntity result) {
        List<FollowDoctor_CareproviderList> temp = new ArrayList<FollowDoctor_CareproviderList>();

        for (int i = 0; i < result.orgList.size(); i++) {
            for (int j = 0; j < result.orgList.get(i).careproviderList.size(); j++) {
                FollowDoctor_CareproviderList entity = result.orgList.get(i).careproviderList.get(j);
                String orgId = result.orgList.get(i).orgId;
                if (j == 0) {
                    entity.isGroupHeader = true;
                } else {
                    entity.isGroupHeader = false;
                }
                entity.isEdit = false;
                entity.orgName = result.orgList.get(i).orgName;
                entity.orgId = orgId;
                temp.add(entity);
            }

        }
        // 前一页最后一组的进行判断，如果和后一页第一个组一样，后一页第一个组的item不显示组头部
        if (mDatas != null && mDatas.size() > 0) {
            // temp.size() > 0 covers a page whose hospitals all have empty doctor lists.
            if (temp.size() > 0 && mDatas.get(mDatas.size() - 1).orgId.equals(temp.get(0).orgId)) {
                temp.get(0).isGroupHeader = false;
            }
        }
        return temp;
    }

    @Override
    public void onHeadRefresh() {

    }

    @Override
    public void onFootRefresh() {
        // A plain UICallback is used here, and each outcome (result, cancel, exception, error
        // result) calls onRefreshFootComplete so the footer leaves its loading state.
        mUserManager.getFollowDoctorList(new UICallback<FollowDoctorEntity>() {

            @Override
            public void onPreTask() {

            }

            @Override
            public void onReceivedResult(FollowDoctorEntity result) {
                mListView.onRefreshFootComplete();
                if (!CollectionUtils.isEmpty(result.orgList)) {
                    // mPageNo moves forward only on a non-empty page, so an empty or failed load
                    // asks for the same page next time: after page 1 this requests 2, and an empty
                    // reply leaves mPageNo at 1, so the next pull requests 2 again.
                    mPageNo++;
                    mDatas.addAll(conversionDataModel(result));
                    mFollowDoctorAdapter.setList(mDatas);
                    mFollowDoctorAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showMessage("无更多关注医生");
                }

            }

            @Override
            public void onCanceled() {
                mListView.onRefreshFootComplete();
            }

            @Override
            public void onException(Exception exceptions) {
                mListView.onRefreshFootComplete();
                ToastUtil.showMessage(R.string.net_error);
            }

            @Override
            public void onReceivedErrorResult(FollowDoctorEntity result) {
                mListView.onRefreshFootComplete();
            }

        }, mPageNo + 1);

    }

    @Override
    public void onItemClickListener(View v, int position) {
        // Indexes mDatas at position - 1, so a click reported at position 1 opens the first
        // followed doctor.
        CRMCareproviderDetailActivity.launch(mContext,mDatas.get(position-1).careproviderId, false);
    }

    @Override
    public void clickCancelButton(final int position) {
        // Reads the row before the request so its careproviderId can be sent; the callback then
        // removes the row at this same position.
        final FollowDoctor_CareproviderList entity = mFollowDoctorAdapter.getList().get(position);
        mUserManager.cancelFollowDoctor(new DefaultUICallback<CRMBaseEntity>() {
            @Override
            public void onReceivedResult(CRMBaseEntity result) {
                super.onReceivedResult(result);
                // If the removed row headed its hospital group and another row follows, that row
                // takes the header flag. Example: A has d1 (header) at 0 and d2 at 1; removing 0
                // makes d2 the header. If the next row belongs to another hospital, it was already
                // a header.
                if (entity.isGroupHeader && position + 1 <= mFollowDoctorAdapter.getList().size() - 1) {
                    mFollowDoctorAdapter.getList().get(
                            position + 1).isGroupHeader = true;
                }
                mFollowDoctorAdapter.getList().remove(position);
                mFollowDoctorAdapter.notifyDataSetChanged();
                // Removing the last row swaps the list for the placeholder image.
                if (mFollowDoctorAdapter.getList().size() == 0) {
                    mListView.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                }
            }
        }, entity.careproviderId);
    }

    @Override
    public void clickBookingButton(int position) {
        final FollowDoctor_CareproviderList entity =
                mFollowDoctorAdapter.getList().get(position);
        // Fetches the doctor's subspecialties at this row's hospital; the result decides whether
        // the calendar opens at once or after a choice.
        mUserManager.getCpSchemaSubList(new DefaultUICallback<SubListEntity>() {

            @Override
            public void onReceivedResult(SubListEntity result) {
                super.onReceivedResult(result);
                // With zero or one entry, the row's own subspecialty is used and the returned list
                // is not read.
                if (result.subspecialtyList.size() <= 1) {
                    CareproviderSchema careproviderSchema = new CareproviderSchema();
                    careproviderSchema.careproviderId = entity.careproviderId;
                    careproviderSchema.careproviderName = entity.careproviderName;
                    careproviderSchema.subspecialtyId = entity.subspecialtyId;
                    careproviderSchema.subspecialtyName = entity.subspecialtyName;
                    careproviderSchema.positionalTitle = entity.positionalTitle;
                    CalendarActivity.launch(mContext, careproviderSchema, entity.orgId);
                } else {
                    final CpSchemaSubListAdapter listAdapter = new CpSchemaSubListAdapter();
                    listAdapter.setList(result.subspecialtyList);
                    // The dialog is kept in the shared mAlertDialog field so the item handler can
                    // dismiss it after launching the calendar.
                    mAlertDialog = new ListDialog.Builder(mContext, DialogModle.gone, listAdapter).
                            setTitle("选择科室")
                            .setOnItemClickListener(new OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                                    // This position is the dialog item index, not the list row's,
                                    // and it indexes the adapter list with no offset.
                                    Sub sub = listAdapter.getList().get(position);

                                    CareproviderSchema careproviderSchema =
                                            new CareproviderSchema();
                                    careproviderSchema.careproviderId = entity.careproviderId;
                                    careproviderSchema.careproviderName = entity.careproviderName;
                                    // Only the subspecialty comes from the chosen entry; the
                                    // doctor's id, name and title and the hospital id still come
                                    // from the row.
                                    careproviderSchema.subspecialtyId = sub.subId;
                                    careproviderSchema.subspecialtyName = sub.name;
                                    careproviderSchema.positionalTitle = entity.positionalTitle;
                                    CalendarActivity.launch(mContext, careproviderSchema,
                                            entity.orgId);

                                    mAlertDialog.dismiss();
                                }

                            }).show();
                }
            }
        }, entity.careproviderId, entity.orgId);
    }
}
