/*
 * Renders care-provider rows, each with a photo loaded through BitmapManager, a name, a positional
 * title and an introduction, and a booking marker shown only when bookingInd is true. A row's
 * views are inflated once and cached in a ViewHolder kept as the row's tag. Recycled rows reuse
 * that holder and are rebound in full. The holder also records the row's careproviderId, so code
 * holding the row view can read that id from its tag.
 */
package com.zalmeto.crm.ui.hospital.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.ui.hospital.entity.CRMSubspecialtyInfoEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;

/**
  * 专科/服务项目详细界面医护人员Adapter
  */
public class SubspecialtyDetailCPListAdapter extends ListAdapter<CRMSubspecialtyInfoEntity.SubspecialtyInfo_CareproviderList>{
	
	
	/**
	 * One placeholder drawable is used for an empty URI, a failed load and an image still loading.
	 * A recycled ImageView therefore shows the default while its new photo loads. cacheInMemory
	 * keeps decoded bitmaps in memory when rows scroll back into view.
	 */
	private DisplayImageOptions options=new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.comm_default_careprovider)
			.showImageOnFail(R.drawable.comm_default_careprovider)
			.showImageOnLoading(R.drawable.comm_default_careprovider)
			.cacheInMemory(true)
			.build();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView==null){
			// Inflated with a null parent, so the layout root's own layout params are not applied
			// relative to the list.
			convertView = mInflater.inflate(R.layout.listitem_subspecialtydetail_careprovider, null);
			
			holder = new ViewHolder();
			holder.mImageView = (ImageView)convertView.findViewById(R.id.subspecialtydetail_careprovider_image);
			holder.mCareproviderName = (TextView)convertView.findViewById(R.id.subspecialtydetail_careprovider_careproviderName);
			holder.mRegnTypeDesc = (TextView)convertView.findViewById(R.id.subspecialtydetail_careprovider_regnTypeDesc);
			holder.mBriefIntroduction = (TextView)convertView.findViewById(R.id.subspecialtydetail_careprovider_briefIntroduction);
			holder.mIsBookingable = (TextView)convertView.findViewById(R.id.subspecialtydetail_careprovider_isbookingable);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		CRMSubspecialtyInfoEntity.SubspecialtyInfo_CareproviderList entity = mList.get(position);
		
		// The load is called on every bind, including recycled rows, so the ImageView is pointed
		// at the current entity's imagePath.
		BitmapManager.loadImage(holder.mImageView, entity.imagePath, options);
		
		holder.mCareproviderName.setText(entity.name);
		holder.mRegnTypeDesc.setText(entity.positionalTitle);
		holder.mBriefIntroduction.setText(entity.introduce);
		// bookingInd is a Boolean that gets unboxed here, so it must not be null. INVISIBLE,
		// unlike GONE, keeps the marker's space, so the row layout does not shift between bookable
		// and non-bookable providers.
		if(entity.bookingInd){
			holder.mIsBookingable.setVisibility(View.VISIBLE);
		}else{
			holder.mIsBookingable.setVisibility(View.INVISIBLE);
		}
		// Reset on every bind, so a recycled holder never keeps the previous provider's id.
		holder.careproviderId = entity.careproviderId;
		
		return convertView;
	}
 
	/**
	 * Holds the row's child views plus the bound provider id, and is reachable through the row
	 * view's tag.
	 */
	public class ViewHolder{
		public ImageView mImageView;
		public TextView mCareproviderName;
		public TextView mRegnTypeDesc;
		public TextView mBriefIntroduction;
		public TextView mIsBookingable;
		
		public String careproviderId;
	}
	
}
