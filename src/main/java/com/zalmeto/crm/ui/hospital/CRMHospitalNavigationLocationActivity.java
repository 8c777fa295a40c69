/*
 * Lists the locations on one floor, or those found by a keyword, and opens the floor plan for a
 * tapped location. initData reads "floorId" and "keyWord" from the intent and fetches the matching
 * locations. When the result arrives it binds the adapter, and from the first entry it keeps the
 * building name and titles the bar "building—floor". A row tap passes the building id, the kept
 * building name, the floor id and the location id to the floor-plan screen.
 */
package com.zalmeto.crm.ui.hospital;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.ui.hospital.adapter.LocationListAdapter;
import com.zalmeto.crm.ui.hospital.entity.HospitalLocationEntity;
import com.zalmeto.crm.ui.widget.TitleBarView;

@ContentView(R.layout.layout_navigation_location)
public class CRMHospitalNavigationLocationActivity extends BaseActivity {

	@InjectView(R.id.location_lv)
	private ListView mContentLv;
	@InjectView(R.id.location_titlebar)
	private TitleBarView mTitleBarView;
	@Inject
	private LocationListAdapter mLocationListAdapter;
	@Inject
	private CRMHospitalManager mHospitalManager;
	/**
	 * Taken from the first result so that row taps can hand it on. It stays null until a non-empty
	 * result arrives.
	 */
	private String buildingName;

	@Override
	protected void onProgressDialogCanceled() {
		resetRequestingCount();
		mHospitalManager.cancelAllTask();
	}

	@Override
	protected void initView() {
		mLocationListAdapter = new LocationListAdapter();
		mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LocationListAdapter.ViewHolder holer = (LocationListAdapter.ViewHolder) view.getTag();
				// Only rows with a floor image path open the plan; taps on other rows do nothing.
				if (!TextUtils.isEmpty(holer.floorImagePath)) {
					Intent intent = new Intent();
					intent.putExtra("buildingId", holer.buildingId);
					intent.putExtra("buildingName", buildingName);
					intent.putExtra("floorId", holer.floorId);
					intent.putExtra("locationId", holer.locationId);
					intent.setClass(mContext, CRMHospitalNavigationFloorPlanActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void initData() {
		String floorId = getIntent().getStringExtra("floorId");
		// When opened from the floor list only "floorId" is set, so keyword arrives as null there.
		String keyword = getIntent().getStringExtra("keyWord");
		mHospitalManager.getNavigationLocationList(new DefaultUICallback<HospitalLocationEntity>() {

			@Override
			public void onReceivedResult(HospitalLocationEntity result) {
				super.onReceivedResult(result);
				mLocationListAdapter.setmList(result.locationList);
				mContentLv.setAdapter(mLocationListAdapter);
				if (result.locationList != null && result.locationList.size() > 0) {
					// The title and the building name passed on by every row tap both come from
					// the first location only.
					buildingName = result.locationList.get(0).buildingName;
					String floorName = result.locationList.get(0).floorName;
					mTitleBarView.setTitle(buildingName + "—" + floorName);
				}
			}
		}, floorId, keyword);
	}

}
