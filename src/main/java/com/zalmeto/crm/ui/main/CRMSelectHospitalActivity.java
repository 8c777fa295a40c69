/*
 * Lets the user choose a hospital when none is saved, leaving the list, tabs and search UI to
 * SelectHospitalLogic backed by a HomepageManager. A click records the hospital in HospitalDao and
 * saves org_id and org_name, which the launch screen checks on later runs. It then opens the main
 * screen and finishes.
 */
package com.zalmeto.crm.ui.main;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.dao.HospitalDao;
import com.zalmeto.crm.ui.main.entity.Hospital;
import com.zalmeto.crm.ui.tools.UiTools;

@ContentView(R.layout.layout_main_select_hospital)
public class CRMSelectHospitalActivity extends BaseActivity implements SelectHospitalLogic.OnHospitalClickListener {

    private HomepageManager mHomepageManager;
    private HospitalDao mHospitalDao;
    private SelectHospitalLogic mSelectHospitalLogic;

    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mHomepageManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        mHomepageManager = new HomepageManager();
        mSelectHospitalLogic = new SelectHospitalLogic(this, mHomepageManager, this, false);
    }

    @Override
    protected void initData() {
        mSelectHospitalLogic.onSelectHospFrequentTab();
        // Created after the first tab starts loading; onHospitalClicked needs it, so it must exist
        // before any click is delivered.
        mHospitalDao = new HospitalDao(this);
    }

    @Override
    public void onHospitalClicked(Hospital hospital) {
        // Stores the hospital locally; HomepageManager later reads these records through queryLast
        // as the recently viewed list.
        mHospitalDao.insert(hospital);

        UserProfileManager userProfile = UserProfileManager.getInstance();
        userProfile.put("org_id", hospital.orgId);
        userProfile.put("org_name", hospital.orgName);
        // A single commit after both puts saves the two keys together.
        userProfile.commit();

        startActivity(CRMMainScreenActivity.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search panel. Only when closeSearchPanel reports nothing was
        // closed does it show the exit notice.
        if (!mSelectHospitalLogic.closeSearchPanel()) {
            UiTools.exitNotice(this);
        }
    }
}
