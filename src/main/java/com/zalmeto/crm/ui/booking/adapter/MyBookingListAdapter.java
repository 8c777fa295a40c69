/*
 * Binds a user's booking records into list rows that show booking number, organisation,
 * subspecialty, care provider, date, time range and status. Rows reuse a ViewHolder kept in the
 * view tag, and the status text also selects the background of the status label.
 */
package com.zalmeto.crm.ui.booking.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.booking.entity.MyBookingListEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;

public class MyBookingListAdapter extends ListAdapter<MyBookingListEntity.Booking> {
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder lViewHolder;
    // Child views are looked up and cached only when a new row is inflated; recycled rows take the
    // holder from the tag instead.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.listitem_booking_my_booking, null);
      lViewHolder = new ViewHolder();
      lViewHolder.mHisRegnBookingNO = (TextView) convertView.findViewById(R.id.mybooking_hisRegnBookingNo);
      lViewHolder.mRegnStatus = (TextView) convertView.findViewById(R.id.mybooking_regnStatus);
      lViewHolder.mOrgName = (TextView) convertView.findViewById(R.id.mybooking_orgName);
      lViewHolder.mSubName = (TextView) convertView.findViewById(R.id.mybooking_subspecialtyName);
      lViewHolder.mCareName = (TextView) convertView.findViewById(R.id.mybooking_careproviderName);
      lViewHolder.mRegnDate = (TextView) convertView.findViewById(R.id.mybooking_regnDate);
      lViewHolder.mTimeRangeName = (TextView) convertView.findViewById(R.id.mybooking_timeRangeName);
      convertView.setTag(lViewHolder);
    }
    else {
      lViewHolder = (ViewHolder) convertView.getTag();
    }
    
    MyBookingListEntity.Booking lEntity = mList.get(position);
    lViewHolder.mHisRegnBookingNO.setText(lEntity.hisRegnBookingNo);
    lViewHolder.mOrgName.setText(lEntity.orgName);
    lViewHolder.mSubName.setText(lEntity.subspecialtyName);
    lViewHolder.mCareName.setText(lEntity.careproviderName);
    lViewHolder.mRegnDate.setText(lEntity.regnDate);
    lViewHolder.mTimeRangeName.setText(lEntity.timeRangeName);
    lViewHolder.mRegnStatus.setText(lEntity.regnStatus);
    // The status is matched as an exact string against three fixed texts, and every branch sets a
    // background, so a recycled row never keeps the previous label colour. Any status that matches
    // none of the three falls through to the visited background.
    if(lEntity.regnStatus.equals("待看诊")){
      lViewHolder.mRegnStatus.setBackgroundResource(R.drawable.booking_mybooking_normal);
    }else if(lEntity.regnStatus.equals("已取消")){
      lViewHolder.mRegnStatus.setBackgroundResource(R.drawable.booking_mybooking_cancel);
    }else if(lEntity.regnStatus.equals("失约")){
      lViewHolder.mRegnStatus.setBackgroundResource(R.drawable.booking_mybooking_miss);
    }else{
      lViewHolder.mRegnStatus.setBackgroundResource(R.drawable.booking_mybooking_visited);
    }
    return convertView;
  }
  
  /**
   * Holds the row's child views so that getView looks them up only once, when a row is first
   * inflated.
   */
  public class ViewHolder {
    public TextView mHisRegnBookingNO;
    public TextView mRegnStatus;
    public TextView mOrgName;
    public TextView mSubName;
    public TextView mCareName;
    public TextView mRegnDate;
    public TextView mTimeRangeName;
  }
  
}
