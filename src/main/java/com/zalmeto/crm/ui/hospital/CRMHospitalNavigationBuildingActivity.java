/*
 * Shows the hospital's buildings as a list and leads from a tapped building to its floors.
 * initView wires the search icon and the row taps, and initData asks CRMHospitalManager for the
 * building list. The adapter is bound only once that result arrives. A row tap reads the building
 * id and name from the ViewHolder kept as that row's tag and passes them as the "buildingId" and
 * "buildingName" extras, which the floor screen reads back.
 */
package com.zalmeto.crm.ui.hospital;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.ui.hospital.adapter.BuildingListAdapter;
import com.zalmeto.crm.ui.hospital.entity.HospitalBuildingEntity;

@ContentView(R.layout.layout_navigation_building)
public class CRMHospitalNavigationBuildingActivity extends BaseActivity {

	@InjectView(R.id.building_lv)
	private ListView mContentLv;
	@Inject
	private BuildingListAdapter mBuildingListAdapter;
	@InjectView(R.id.building_search_image)
	private ImageView mSearchImage;
	@Inject
	private CRMHospitalManager mHospitalManager;

	@Override
	protected void onProgressDialogCanceled() {
		resetRequestingCount();
		mHospitalManager.cancelAllTask();
	}

	@Override
	protected void initView() {
		mBuildingListAdapter = new BuildingListAdapter();
		mSearchImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(CRMHospitalNavigationSearchActivity.class);
			}
		});

		mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// This relies on the adapter storing a BuildingListAdapter.ViewHolder as each row
				// view's tag. The building data comes from that holder, not from position.
				BuildingListAdapter.ViewHolder holder = (BuildingListAdapter.ViewHolder) view.getTag();
				intent.setClass(mContext, CRMHospitalNavigationFloorActivity.class);
				intent.putExtra("buildingId", holder.buildingId);
				intent.putExtra("buildingName", holder.buildingNameStr);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		mHospitalManager.getNavigationBulidingList(new DefaultUICallback<HospitalBuildingEntity>() {

			@Override
			public void onReceivedResult(HospitalBuildingEntity result) {
				super.onReceivedResult(result);
				mBuildingListAdapter.setmList(result.buildingList);
				// The adapter is set on the list here, after setmList, so the list stays empty
				// until the first result comes back.
				mContentLv.setAdapter(mBuildingListAdapter);
			}
		});
	}

}
