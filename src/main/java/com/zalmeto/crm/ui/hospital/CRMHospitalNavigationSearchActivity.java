/*
 * Lets the user look up navigation locations by keyword, lists the matches, and opens a floor plan
 * for a chosen match. The Enter key on the search field and the search button run the same steps.
 * Each hides the keyboard and, when the keyword is not empty, asks the injected hospital manager
 * for a location list. The callback puts that list into the adapter and attaches the adapter to
 * the list view. Tapping a row reads the identifiers stored in that row's view holder tag and
 * passes them as extras to the floor-plan screen.
 */
package com.zalmeto.crm.ui.hospital;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.hospital.adapter.LocationListAdapter;
import com.zalmeto.crm.ui.hospital.entity.HospitalLocationEntity;
import com.zalmeto.crm.ui.tools.UiTools;

@ContentView(R.layout.layout_navigation_search)
public class CRMHospitalNavigationSearchActivity extends BaseActivity {
	
	@InjectView(R.id.search_titlebar_left_btn)
	private ImageButton mBackB;
	
	@InjectView(R.id.search_titlebar_search_et)
	private EditText mSearchEt;
	
	@InjectView(R.id.search_titlebar_search_btn)
	private Button mSearchB;
	
	@InjectView(R.id.location_lv)
	private ListView mContentLv;
	
	@Inject
    private CRMHospitalManager mHospitalManager;
	
	@Inject
	private LocationListAdapter mLocationListAdapter;
	
	/**
	 * Runs when the progress dialog is cancelled: the request counter is reset first, then the
	 * manager's cancelAllTask is called.
	 */
	@Override
	protected void onProgressDialogCanceled() {
		resetRequestingCount();
    	mHospitalManager.cancelAllTask();
	}

	@Override
	protected void initView() {
		// Assigning a new adapter here overwrites whatever the @Inject field held, and every
		// callback below uses this instance.
		mLocationListAdapter = new LocationListAdapter();
		mBackB.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		mSearchEt.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key code is tested. Returning false at the end leaves the event
				// unconsumed, so the EditText still handles the Enter key itself.
				if(KeyEvent.KEYCODE_ENTER == keyCode){
					UiTools.hideSoftKeyBoard(mContext);
	                String keyWord = mSearchEt.getText().toString();
					// With an empty keyword no request is made, and the list keeps whatever it
					// showed before.
					if (!TextUtils.isEmpty(keyWord)) {
		                mHospitalManager.getNavigationLocationList(new DefaultUICallback<HospitalLocationEntity>() {
		
		                    @Override
		                    public void onReceivedResult(HospitalLocationEntity result) {
		                        super.onReceivedResult(result);
		                        // The adapter receives the list even when it is null, and it is
		                        // set on the list view again on every result, which rebinds the
		                        // rows.
		                        mLocationListAdapter.setmList(result.locationList);
		                        mContentLv.setAdapter(mLocationListAdapter);
		                        
		                        // A null list and an empty list both count as no result, and both
		                        // show the location_search_result message after the adapter has
		                        // been updated.
		                        if(null == result.locationList || 0 == result.locationList.size()){
		                        	ToastUtil.showMessage(R.string.location_search_result);
		                        }
		                    }
		                }, null, keyWord);
		            }
				}
				return false;
			}
				
			
		});
		
		// The button path runs the same lookup as the Enter key handler, but it has no key code to
		// check.
		mSearchB.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				UiTools.hideSoftKeyBoard(mContext);
                String keyWord = mSearchEt.getText().toString();
				if (!TextUtils.isEmpty(keyWord)) {
	                mHospitalManager.getNavigationLocationList(new DefaultUICallback<HospitalLocationEntity>() {
	
	                    @Override
	                    public void onReceivedResult(HospitalLocationEntity result) {
	                        super.onReceivedResult(result);
	                        mLocationListAdapter.setmList(result.locationList);
	                        mContentLv.setAdapter(mLocationListAdapter);
	                        
	                        if(null == result.locationList || 0 == result.locationList.size()){
	                        	ToastUtil.showMessage(R.string.location_search_result);
	                        }
	                    }
	                }, null, keyWord);
	            }
			}
			
		});
		
		mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row view's tag is cast to the adapter's ViewHolder, which carries that row's
				// building, floor and location identifiers.
				LocationListAdapter.ViewHolder holder = (LocationListAdapter.ViewHolder)view.getTag();
				// A row with an empty or null floorImagePath does not respond to a tap, so only
				// rows that have a floor image open the floor-plan screen.
				if (!TextUtils.isEmpty(holder.floorImagePath)) {
	                Intent intent = new Intent();
	                intent.setClass(mContext, CRMHospitalNavigationFloorPlanActivity.class);
	                intent.putExtra("buildingId", holder.buildingId);
	                // buildingName is sent as the text currently shown in the holder's view, a
	                // CharSequence, while the other extras come from plain holder fields.
	                intent.putExtra("buildingName", holder.buildingName.getText());
	                intent.putExtra("floorId", holder.floorId);
	                intent.putExtra("locationId", holder.locationId);
	                CRMHospitalNavigationSearchActivity.this.startActivity(intent);
				}
			}
			
		});
		
	}

	/**
	 * Nothing is loaded on start; the list fills only from searches.
	 */
	@Override
	protected void initData() {
		
	}

}
