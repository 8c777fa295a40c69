/*
 * Lists the floors of one building and leads to a floor's locations. initData reads the
 * "buildingId" and "buildingName" extras set by the building screens and titles the bar with the
 * name. It then fetches that building's floors through CRMHospitalManager and binds the adapter
 * when they arrive. Tapping a floor opens the location list only when the floor's holder says it
 * has locations. The back key and the title bar's left button both start HospitalMainActivity with
 * "SELECTED_CATEGORY" set to "HOSPITAL_NAVIGATION". The back key first sends
 * "HOSPITAL_NAVIGATION_REFRESH", which makes the building-plan screen reload its page.
 */
package com.zalmeto.crm.ui.hospital;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.ui.hospital.adapter.FloorListAdapter;
import com.zalmeto.crm.ui.hospital.entity.HospitalFloorEntity;
import com.zalmeto.crm.ui.widget.TitleBarView;

@ContentView(R.layout.layout_navigation_floor)
public class CRMHospitalNavigationFloorActivity extends BaseActivity {

	@InjectView(R.id.floor_lv)
	private ListView mContentLv;
	@Inject
	private FloorListAdapter mFloorListAdapter;
	@InjectView(R.id.floor_search_image)
	private ImageView mSearchImage;
	@InjectView(R.id.floor_titlebar)
	private TitleBarView mTitleBarView;
	@Inject
	private CRMHospitalManager mHospitalManager;

	@Override
	protected void onProgressDialogCanceled() {
		resetRequestingCount();
		mHospitalManager.cancelAllTask();
	}

	/**
	 * 返回键跳到主页
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Sent before the main screen starts so that a listening plan screen reloads. The
			// event carries no data.
			mEventManager.sendEvent("HOSPITAL_NAVIGATION_REFRESH",null);
			Intent intent = new Intent();
			intent.setClass(mContext, HospitalMainActivity.class);
			intent.putExtra("SELECTED_CATEGORY", "HOSPITAL_NAVIGATION");
			startActivity(intent);
        }
        // The key still goes to super, so the default back handling runs after the new activity
        // has been started.
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void initView() {
		
		// Unlike the back key, this button sends no refresh event.
		mTitleBarView.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, HospitalMainActivity.class);
				intent.putExtra("SELECTED_CATEGORY", "HOSPITAL_NAVIGATION");
				startActivity(intent);
			}
		});
		
		mFloorListAdapter = new FloorListAdapter();
		mSearchImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(CRMHospitalNavigationSearchActivity.class);
			}
		});

		mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FloorListAdapter.ViewHolder holer = (FloorListAdapter.ViewHolder) view.getTag();
				// Floors without locations ignore the tap. Only "floorId" is passed on, and the
				// location screen fetches by it.
				if (holer.hasLocationsInd) {
					Intent intent = new Intent();
					intent.putExtra("floorId", holer.floorId);
					intent.setClass(mContext, CRMHospitalNavigationLocationActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initData() {
		String buildingId = getIntent().getStringExtra("buildingId");
		String buildingName = getIntent().getStringExtra("buildingName");
		mTitleBarView.setTitle(buildingName);
		// The building id goes to the manager after the callback. If the extra is missing,
		// getStringExtra yields null and that null is what the manager receives.
		mHospitalManager.getNavigationFloorList(new DefaultUICallback<HospitalFloorEntity>() {

			@Override
			public void onReceivedResult(HospitalFloorEntity result) {
				super.onReceivedResult(result);
				mFloorListAdapter.setmList(result.floorList);
				mContentLv.setAdapter(mFloorListAdapter);
			}
		}, buildingId);
	}

}
