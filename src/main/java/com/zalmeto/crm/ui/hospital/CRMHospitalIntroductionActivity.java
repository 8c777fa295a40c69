/*
 * Shows a hospital introduction as a ListView with a TextSurroundedImageView header and extra info
 * rows from IntroductionAdapter. initView builds both and registers a listener for the
 * HOSPITAL_REFESH_INTRO_ADDRESS_TEL event. The activity sends no request of its own; its content
 * changes only when that event delivers a CRMIntroductionEntity under REFRESH_DATA.
 */
package com.zalmeto.crm.ui.hospital;

import android.content.Intent;
import android.widget.ListView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.ui.hospital.adapter.IntroductionAdapter;
import com.zalmeto.crm.ui.hospital.entity.CRMIntroductionEntity;
import com.zalmeto.crm.ui.widget.TextSurroundedImageView;

/**
 * 
 * 医院介绍页
 * 
 */
@ContentView(R.layout.layout_hospital_introduction)
public class CRMHospitalIntroductionActivity extends BaseActivity {

    @InjectView(R.id.hospitalintroduction_contentLv)
    private ListView                                                    mContentLv;

    @Inject
    private CRMHospitalManager                                          mCrmHospitalManager;
    /**
     * This field hides the inherited mEventManager and holds the same instance, set in initView,
     * so that BaseActivity's onDestroy unregisters the event below.
     */
    private EventManager mEventManager;

    private TextSurroundedImageView                                     mTextSurroundedImageView;

    private IntroductionAdapter                                         mIntroductionAdapter;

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
        mTextSurroundedImageView = new TextSurroundedImageView(getApplicationContext());
        // The header goes in before setAdapter, since older ListView versions reject headers added
        // after an adapter is set.
        mContentLv.addHeaderView(mTextSurroundedImageView);
        mIntroductionAdapter = new IntroductionAdapter(getApplicationContext());
        mContentLv.setAdapter(mIntroductionAdapter);
        mEventManager = getEventManager();
        mEventManager.registerEvent("HOSPITAL_REFESH_INTRO_ADDRESS_TEL", new EventManager.EventListener() {

            @Override
            public void onEventReceived(Intent data) {
                // The sender must put a CRMIntroductionEntity under REFRESH_DATA. A missing extra
                // gives null and the field reads below fail; any other serializable type fails the
                // cast.
                CRMIntroductionEntity entity = (CRMIntroductionEntity) data.getSerializableExtra("REFRESH_DATA");
                mTextSurroundedImageView.setContent(entity.content, entity.imagePath);
                // The adapter list is replaced and redrawn on each event, while the header text
                // and image are set again.
                mIntroductionAdapter.setList(entity.otherInfoList);
                mIntroductionAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initData() {
        getIntent().getBooleanExtra("CLICK_INIT", false);
    }

}
