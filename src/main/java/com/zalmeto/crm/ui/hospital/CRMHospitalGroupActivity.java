/*
 * Shows a hospital group's introduction above a cover-flow of its member organizations, and lets
 * the user switch to one of them. initData fetches the group through CRMHospitalManager,
 * preselects the organization whose orgId equals the user profile's org_id, and fills the title,
 * cover-flow adapter, image and text. currentSelectionIndex is shared by the selection and click
 * listeners. A tap on an organization first selects it, and a tap on the one already selected
 * stores it through HospitalDao and opens CRMMainScreenActivity for it. Taps on the user's current
 * organization do nothing.
 */
package com.zalmeto.crm.ui.hospital;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.dao.HospitalDao;
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.ui.hospital.adapter.CoverFlowAdapter;
import com.zalmeto.crm.ui.hospital.entity.CRMHospitalGroupEntity;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.widget.TitleBarView;

@ContentView(R.layout.layout_hospital_introduction_group)
/**
 * 集团列表
 *
 */
public class CRMHospitalGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {

    @InjectView(R.id.titlebar)
    private TitleBarView                    mTitleBarView;

    @InjectView(R.id.introduction_main_navigationFcf)
    private FancyCoverFlow                  mNavigationFcf;

    @InjectView(R.id.introduction_main_titleTv)
    private TextView                        mTitleTv;
    
    @InjectView(R.id.introduction_main_imageI)
    private ImageView                       mImageI;
    
    @InjectView(R.id.introduction_main_contentTv)
    private TextView                        mContentTv;
    
    private CRMHospitalGroupEntity           mCrmHospitalGroupEntity;

    @Inject
    private CRMHospitalManager              mCrmHospitalManager;

    private CoverFlowAdapter                mCoverFlowAdapter;
    // 当前选中的位置
    private int                             currentSelectionIndex = -1;

    /**
     * Cancelling the progress dialog resets the request counter and cancels every task pending on
     * the hospital manager.
     */
    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mCrmHospitalManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        // Both listeners go on the cover flow; the adapter stays empty until the group response
        // calls setList.
        mCoverFlowAdapter = new CoverFlowAdapter(mContext);
        mNavigationFcf.setAdapter(mCoverFlowAdapter);
        mNavigationFcf.setOnItemClickListener(this);
        mNavigationFcf.setOnItemSelectedListener(this);
    }

    @Override
    protected void initData() {
        mCrmHospitalManager.getGroup(new DefaultUICallback<CRMHospitalGroupEntity>() {
            @Override
            public void onReceivedResult(final CRMHospitalGroupEntity result) {
                super.onReceivedResult(result);
                mCrmHospitalGroupEntity = result;
                // Each organization is compared with the profile's org_id. With several matches
                // the last index wins, and with no match currentSelectionIndex stays -1.
                for (int i = 0; i < result.orgList.size(); i++) {
                    String orgId = UserProfileManager.getInstance().getUserProfileValue(
                            "org_id");
                    if (orgId.equals(result.orgList.get(i).orgId)) {
                        mNavigationFcf.setSelection(i);
                        currentSelectionIndex = i;
                    }
                }

                mTitleBarView.setTitle(result.section);

                mCoverFlowAdapter.setList(result.orgList);
                mCoverFlowAdapter.notifyDataSetChanged();
                
                // A section X gives the heading X介绍; the same section also becomes the title-bar
                // text.
                mTitleTv.setText(String.format("%s介绍", result.section));
                
                // The image view is made visible only inside this listener, so an empty imagePath
                // leaves its visibility as the layout defines it.
                if(!TextUtils.isEmpty(result.imagePath)) {
                    BitmapManager.loadImage(mImageI, result.imagePath, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            mImageI.setImageBitmap(loadedImage);
                            mImageI.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // This request turns imagePath into a URL through StringUtils.generateImageUrl and
                // sits outside the emptiness check above.
                mImageLoader.displayImage(StringUtils.generateImageUrl(result.imagePath), mImageI);
                
                mContentTv.setText(result.content);
            }
        });
    }

    /**
     * Nothing happens for the organization that matches the profile's org_id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CRMHospitalGroupEntity.HospitalGroup_OrgList item = mCoverFlowAdapter.getItem(position);
        if (!item.orgId.equals(UserProfileManager.getInstance().getUserProfileValue(
                "org_id"))) {
            // Two-step choice. With the index at 2, a tap on position 4 only sets the index to 4;
            // a second tap on 4 then inserts that organization into HospitalDao and launches the
            // main screen with its id and name.
            if (currentSelectionIndex != position) {
                currentSelectionIndex = position;
            } else {
                HospitalDao hospitalDao = new HospitalDao(this);
                hospitalDao.insert(item.orgId, item.orgName, item.orgLevelInd);
                CRMMainScreenActivity.launch(this, item.orgId, item.orgName);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Scrolling the cover flow also updates the index, so a single tap on an item already
        // selected by scrolling goes straight to the launch branch.
        currentSelectionIndex = position;
    }

    /**
     * No selection leaves currentSelectionIndex unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
