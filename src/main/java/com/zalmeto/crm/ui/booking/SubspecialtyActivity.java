/*
 * Shows the departments available for booking in a three-column grid and opens SchemaActivity for
 * the tapped one. initView sizes the cells and sets the click handler, then initData fetches the
 * department list into the adapter.
 */
package com.zalmeto.crm.ui.booking;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.ui.hospital.adapter.SubspecialtyItemAdapter;
import com.zalmeto.crm.ui.hospital.entity.CRMSubspecialtyListEntity;
import com.zalmeto.crm.ui.widget.TitleBarView;

/**
 * 科室
 * com.zalmeto.crm.ui.booking
 */
@ContentView(R.layout.layout_hospital_subspecialty)
public class SubspecialtyActivity extends BaseActivity
{
	@InjectView(R.id.titlebar)
	private TitleBarView mTitleBarView;
	@InjectView(R.id.hospital_subspecialty_gridview)
	private GridView mGridView;
	
	private BookingManager mBookingManager;
	private SubspecialtyItemAdapter mSubspecialtyItemAdapter;

	@Override
	protected void onProgressDialogCanceled()
	{
		resetRequestingCount();
		mBookingManager.cancelAllTask();
	}

	@Override
	protected void initView(){
	
		mBookingManager = new BookingManager();
		
		mTitleBarView.setVisibility(View.VISIBLE);
		mTitleBarView.setTitle("选择科室");
		
		// The cell width is the screen width minus a 30dp gap, split three ways. At 3x density on
		// a 1080px screen, the gap is 90px, the grid 990px and each cell 330px.
		int widthgap = ScreenAdjustManager.getInstance(mContext).dip2px(30.0F);//间隔
		int gvWidth = ScreenAdjustManager.getInstance(mContext).getScreenWidth() - widthgap;//展示的GridView宽度
		int mCellWidth = gvWidth / 3;
		mSubspecialtyItemAdapter = new SubspecialtyItemAdapter(this, mCellWidth);
		mGridView.setAdapter(mSubspecialtyItemAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The department id and title come from the tapped cell's ViewHolder tag, so the
				// adapter must tag every cell it builds.
				SubspecialtyItemAdapter.ViewHolder holder = (SubspecialtyItemAdapter.ViewHolder) view.getTag();
				Intent intent = new Intent();
				intent.setClass(mContext, SchemaActivity.class);
				// These keys, spelled "subspeicaltyId" and "subspeicaltyName", are the ones
				// SchemaActivity reads back.
				intent.putExtra("subspeicaltyId", holder.subId);
				intent.putExtra("subspeicaltyName", holder.title.getText());
				
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData()
	{

		mBookingManager.getSubspecailtyList(new DefaultUICallback<CRMSubspecialtyListEntity>(){
			 public void onReceivedResult(CRMSubspecialtyListEntity result) 
			{
				super.onReceivedResult(result);
				// The fetched list replaces the adapter's list, then the grid is redrawn.
				mSubspecialtyItemAdapter.setmList(result.subspecialtyList);
				mSubspecialtyItemAdapter.notifyDataSetChanged();
			}
		});
		
	}

	
}
