/*
 * Shows one floor's plan in a WebView, with two drop-downs for the floor and the location on it,
 * and reloads the plan when either choice changes. initData reads the building, floor and location
 * ids from the intent and fills both spinners from CRMHospitalManager. It also loads a first plan
 * at once, without waiting for either list. The three select* fields hold the current choice and
 * are what loadPlan is always called with, so each listener updates its field before reloading.
 * Picking a floor refetches its locations, preselects the first one and reloads, while picking a
 * location reloads only the plan. A JavaScript bridge named "myjs" lets the page report a location
 * name, which is shown on the location spinner's button.
 */
package com.zalmeto.crm.ui.hospital;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.http.HttpHelper;
import com.zalmeto.crm.ui.hospital.adapter.FloorListSpinnerAdapter;
import com.zalmeto.crm.ui.hospital.adapter.LocationListSpinnerAdapter;
import com.zalmeto.crm.ui.hospital.entity.HospitalFloorEntity;
import com.zalmeto.crm.ui.hospital.entity.HospitalLocationEntity;
import com.zalmeto.crm.ui.tools.DropDownBo;
import com.zalmeto.crm.ui.widget.CustomSinnper;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.layout_navigation_location_plan)
@SuppressLint({ "SetJavaScriptEnabled","NewApi","JavascriptInterface" })
public class CRMHospitalNavigationFloorPlanActivity extends BaseActivity {

	@Inject
	private CRMHospitalManager mHospitalManager;
	@Inject
	private WebView mWebView;
	@InjectView(R.id.location_plan_titlebar)
	private TitleBarView mTitleBarView;

	@Inject
	private CustomSinnper floorSpinner;
	@Inject
	private CustomSinnper locationSpinner;
	@Inject
	private FloorListSpinnerAdapter floorAdapter;
	@Inject
	private LocationListSpinnerAdapter locationAdapter;
	// The current building, floor and location ids. They are set first from the intent extras and
	// then by the spinner listeners.
	private String selectBuildingId;
	private String selectFloorId;
	private String selectLocationId;

	@Override
	protected void onProgressDialogCanceled() {
		resetRequestingCount();
		mHospitalManager.cancelAllTask();
	}

	@Override
	protected void initView() {
		floorSpinner = (CustomSinnper) findViewById(R.id.floor_spinner);
		locationSpinner = (CustomSinnper) findViewById(R.id.location_spinner);
		
		mWebView = (WebView) findViewById(R.id.floor_plan_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);

		locationAdapter = new LocationListSpinnerAdapter();
		floorAdapter = new FloorListSpinnerAdapter();
		
		floorSpinner.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {

			@Override
			public void onItemSeleted(AdapterView<?> parent, View view, int position, long id) {
				// The items are the DropDownBo objects the adapters were filled with.
				DropDownBo selectView = (DropDownBo) parent.getItemAtPosition(position);
				if (selectView.isRelationFlag() && selectView != null) {
					// Reached only for floors whose relationFlag initData set, meaning those with
					// both a floor image and locations. Picking any other floor leaves the
					// selection and the plan as they were.
					selectFloorId = selectView.getPrimaryId();
					floorSpinner.getTopButton().setText(selectView.getNormalDesc());
					// Fetches the new floor's locations with no keyword. If the floor returns no
					// locations, selectLocationId keeps its previous value.
					mHospitalManager.getNavigationLocationList(new DefaultUICallback<HospitalLocationEntity>() {

						@Override
						public void onReceivedResult(HospitalLocationEntity result) {
							super.onReceivedResult(result);
							List<HospitalLocationEntity.HospitalLocation> list = result.locationList;
							List<DropDownBo> dropList = new ArrayList<DropDownBo>();
							if (list != null && list.size() > 0) {
								for (HospitalLocationEntity.HospitalLocation location : list) {
									DropDownBo tempBo = new DropDownBo();
									tempBo.setPrimaryId(location.locationId);
									tempBo.setNormalDesc(location.locationName);
									dropList.add(tempBo);
								}
								locationAdapter.setmList(dropList);
								locationSpinner.setAdapter(locationAdapter, 0);
								// The spinner was set to index 0, so taking the first location
								// keeps the selection in step with the displayed item.
								selectLocationId = list.get(0).locationId;
							}
							// Runs even when the list is empty, loading the new floor's plan with
							// whatever location id was kept.
							loadPlan(selectBuildingId, selectFloorId, selectLocationId);
						}
					}, selectFloorId, null);
					
				}

			}
		});
		locationSpinner.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {

			@Override
			public void onItemSeleted(AdapterView<?> parent, View view, int position, long id) {

				DropDownBo selectView = (DropDownBo) parent.getItemAtPosition(position);
				locationSpinner.getTopButton().setText(selectView.getNormalDesc());
				if (selectView != null) {
					selectLocationId = selectView.getPrimaryId();
				}
				// A location change keeps the building and floor and reloads only the plan page.
				loadPlan(selectBuildingId, selectFloorId, selectLocationId);
			}
		});
		floorSpinner.setVisibility(View.VISIBLE);
		locationSpinner.setVisibility(View.VISIBLE);
		// The bridge is called off the UI thread, so the view update is posted to mHandler. It
		// only changes the spinner button's text; it neither updates selectLocationId nor reloads
		// the plan.
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void runOnAndroidJavaScript(final String locationName, final String locationId) {
				mHandler.post(new Runnable() {
					public void run() {
						if (locationName != null && locationId != null) {
							mWebView.setWebViewClient(new WebViewClient());
							locationSpinner.getTopButton().setText(locationName);
						}
					}
				});
			}
		}, "myjs");

	}

	@Override
	protected void initData() {
		selectBuildingId = getIntent().getStringExtra("buildingId");
		selectFloorId = getIntent().getStringExtra("floorId");
		selectLocationId = getIntent().getStringExtra("locationId");
		String buildingName = getIntent().getStringExtra("buildingName");
		mTitleBarView.setTitle(buildingName);
		mHospitalManager.getNavigationFloorList(new DefaultUICallback<HospitalFloorEntity>() {

			@Override
			public void onReceivedResult(HospitalFloorEntity result) {
				super.onReceivedResult(result);
				if (result != null) {
					// Stays 0 when the intent's floor id is missing or not in the list, so the
					// first floor is shown. For example, floor ids "A", "B", "C" with
					// selectFloorId "B" give selectIndex 1.
					int selectIndex = 0;
					List<HospitalFloorEntity.HospitalFloor> list = result.floorList;
					List<DropDownBo> dropList = new ArrayList<DropDownBo>();
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							HospitalFloorEntity.HospitalFloor floor = list.get(i);
							if (selectFloorId != null && selectFloorId.equals(floor.floorId)) {
								selectIndex = i;
							}
							DropDownBo tempBo = new DropDownBo();
							tempBo.setPrimaryId(floor.floorId);
							tempBo.setNormalDesc(floor.floorName);
							boolean relationFlag = false;
							// A floor can be picked only when both its image indicator and its
							// locations indicator are true. The outcome travels on the DropDownBo
							// as relationFlag.
							if (Boolean.valueOf(floor.hasFloorImageInd) && Boolean.valueOf(floor.hasLocationsInd)) {
								relationFlag = true;
							}
							tempBo.setRelationFlag(relationFlag);
							dropList.add(tempBo);
						}
						floorAdapter.setmList(dropList);
						// The spinner opens on the intent's floor, at the index found in the loop.
						floorSpinner.setAdapter(floorAdapter, selectIndex);
					}
				}
			}
		}, selectBuildingId);
		// Sent right after the floor request without waiting for it. Each callback fills only its
		// own spinner, using the ids read from the intent.
		mHospitalManager.getNavigationLocationList(new DefaultUICallback<HospitalLocationEntity>() {

			@Override
			public void onReceivedResult(HospitalLocationEntity result) {
				super.onReceivedResult(result);
				if (result != null) {
					int selectIndex = 0;
					List<HospitalLocationEntity.HospitalLocation> list = result.locationList;
					List<DropDownBo> dropList = new ArrayList<DropDownBo>();
					// The null check sits in the loop condition, so a null list still sets an
					// empty adapter, whereas the floor callback skips setAdapter in that case.
					for (int i = 0; list != null && i < list.size(); i++) {
						HospitalLocationEntity.HospitalLocation location = list.get(i);
						if (selectLocationId != null && selectLocationId.equals(location.locationId)) {
							selectIndex = i;
						}
						DropDownBo tempBo = new DropDownBo();
						tempBo.setPrimaryId(location.locationId);
						tempBo.setNormalDesc(location.locationName);
						dropList.add(tempBo);
					}
					locationAdapter.setmList(dropList);
					locationSpinner.setAdapter(locationAdapter, selectIndex);
				}
			}
		}, selectFloorId, null);
		// Loads the plan straight from the intent ids, before either list has come back.
		loadPlan(selectBuildingId, selectFloorId, selectLocationId);
	}

	// Builds the floor-plan URL from the three ids through HttpHelper.getFinalURL and loads it
	// into the WebView. Callers always pass the select* fields.
	private void loadPlan(String buildingId, String floorId, String locationId) {
		String mURL = "http://app.clinicnav.example:7000/app/v13/navigation/floorplan";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("buildingId", buildingId);
		params.put("floorId", floorId);
		params.put("locationId", locationId);
		String url = HttpHelper.getFinalURL(mURL, params);
		mWebView.loadUrl(url);
	}
}
