/*
 * Lists the bookable schedules for one department, whose id and name arrive as intent extras from
 * the department grid. initView wires two adapters whose booking buttons call back into this
 * activity. initData fetches the schedule list and fills a doctor section and a department
 * section, hiding any section whose list is empty. The click handlers index by position into the
 * lists kept from that result. Tapping a doctor row opens a follow-up dialog that is filled once
 * that doctor's info arrives, and each booking button opens CalendarActivity for the chosen entry.
 */
package com.zalmeto.crm.ui.booking;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.ui.booking.adapter.SchemaDoctorAdapter;
import com.zalmeto.crm.ui.booking.adapter.SchemaSubspecialtyAdapter;
import com.zalmeto.crm.ui.booking.entity.SchemaListEntity;
import com.zalmeto.crm.ui.hospital.CRMHospitalManager;
import com.zalmeto.crm.ui.hospital.entity.CRMCareproviderInfoEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.widget.FollowDoctorDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.List;

/**
 * 排班
 * com.zalmeto.crm.ui.booking
 */
@ContentView(R.layout.layout_booking_subschema)
public class SchemaActivity extends BaseActivity implements SchemaDoctorAdapter.SchemaDoctorItemButtonClick,SchemaSubspecialtyAdapter.SchemaSubItemButtonClick
{
	@InjectView(R.id.titlebar)
	private TitleBarView mTitleBarView;
	
	@InjectView(R.id.cpgroup)
	private View mCpGroup;
	@InjectView(R.id.cpgroupname)
	private TextView mCpGroupName;
	@InjectView(R.id.cplist)
	private ListView mCpList;
	
	@InjectView(R.id.subgroup)
	private View mSubGroup;
	@InjectView(R.id.booking_schema_shadow)
	private View mShadow;
	@InjectView(R.id.subgroupname)
	private TextView mSubGroupName;
	@InjectView(R.id.sublist)
	private ListView mSubList;
	
	private BookingManager mBookingManager;
	private CRMHospitalManager mCrmHospitalManager;
	
	private SchemaDoctorAdapter mSchemaDoctorAdapter;
	private SchemaSubspecialtyAdapter mSchemaSubspecialtyAdapter;
	
	/**
	 * Assigned only when the fetched list has items; otherwise its section is hidden and has no
	 * rows to click or book.
	 */
	private List<SchemaListEntity.CareproviderSchema> mCareproviderSchemas;
	private List<SchemaListEntity.SubSchema> mSubSchemas;
	
	/**
	 * Only BookingManager tasks are cancelled here; the hospital manager's doctor-info request is
	 * left running.
	 */
	@Override
	protected void onProgressDialogCanceled()
	{
		resetRequestingCount();
		mBookingManager.cancelAllTask();
	}

	@Override
	protected void initView()
	{
		mBookingManager = new BookingManager();
		mCrmHospitalManager = new CRMHospitalManager();
		
		mSchemaDoctorAdapter = new SchemaDoctorAdapter();
		// The activity is the button listener for both adapters and receives the row position
		// back.
		mSchemaDoctorAdapter.setItemButtonClick(this);
		
		mSchemaSubspecialtyAdapter = new SchemaSubspecialtyAdapter();
		mSchemaSubspecialtyAdapter.setItemButtonClick(this);
		
		mCpList.setAdapter(mSchemaDoctorAdapter);
		mSubList.setAdapter(mSchemaSubspecialtyAdapter);
		
		// The extra keys must match the spelling SubspecialtyActivity uses when it puts them,
		// "subspeicaltyName" and "subspeicaltyId".
		mTitleBarView.setTitle(getIntent().getStringExtra("subspeicaltyName"));
		
		mCpList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The dialog opens at once with the doctor id from the tapped row and gets its
				// details in initData once the info request returns.
				final FollowDoctorDialog dialog = new FollowDoctorDialog(SchemaActivity.this, mCareproviderSchemas.get(position).careproviderId);//跟进医生
				dialog.show();
				mCrmHospitalManager.getCareproviderInfo(new DefaultUICallback<CRMCareproviderInfoEntity>(){
					 public void onReceivedResult(CRMCareproviderInfoEntity result) 
					 {
						super.onReceivedResult(result);
						dialog.initData(result);
					}
				}, mCareproviderSchemas.get(position).careproviderId,true);
			}
		});
	}

	@Override
	protected void initData()
	{
		
		mBookingManager.getSchemaList(new DefaultUICallback<SchemaListEntity>(){
			 public void onReceivedResult(SchemaListEntity result) 
			{
				super.onReceivedResult(result);
				
				// Each section and its stored list are set only when the matching result list has
				// items, which keeps the positions passed to the click handlers in range.
				if(CollectionUtils.isNotEmpty(result.careproviderNoList))
				{
					mCpGroup.setVisibility(View.VISIBLE);
					mCareproviderSchemas = result.careproviderNoList;
					mCpGroupName.setText(result.careproviderNoGroupName);
					mSchemaDoctorAdapter.setList(result.careproviderNoList);
					UiTools.setListViewHeightBasedOnChildren(mCpList);
					mSchemaDoctorAdapter.notifyDataSetChanged();
				}else{
					
					mCpGroup.setVisibility(View.GONE);
				}
				
				if(CollectionUtils.isNotEmpty(result.subspecialtyNoList))
				{
					mSubGroup.setVisibility(View.VISIBLE);
					// The shadow view shows and hides together with the department section.
					mShadow.setVisibility(View.VISIBLE);
					mSubSchemas = result.subspecialtyNoList;
					mSubGroupName.setText(result.subspecialtyNoGroupName);
					mSchemaSubspecialtyAdapter.setList(result.subspecialtyNoList);
					UiTools.setListViewHeightBasedOnChildren(mSubList);
					mSchemaSubspecialtyAdapter.notifyDataSetChanged();
				}else{
					mSubGroup.setVisibility(View.GONE);
					mShadow.setVisibility(View.GONE);
				}
			}
		}, getIntent().getStringExtra("subspeicaltyId"));

	}

	@Override
	public void clickDoctorBookingButton(int position)
	{
		// Doctor booking passes a null orgId, unlike the rebook path in MyBookingDetailActivity.
		CalendarActivity.launch(mContext, mCareproviderSchemas.get(position), null);
		
	}

	@Override
	public void clickSubBookingButton(int position)
	{
		Intent intent = new Intent(mContext, CalendarActivity.class);
		// Department booking hands the chosen SubSchema to CalendarActivity as the "subspeicalty"
		// extra.
		intent.putExtra("subspeicalty", mSubSchemas.get(position));
		startActivity(intent);
	}

}
