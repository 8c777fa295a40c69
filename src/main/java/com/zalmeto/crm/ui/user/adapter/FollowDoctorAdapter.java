/*
 * Shows followed doctors, grouped by organisation, as rows whose button role depends on each
 * entity's flags. getView reuses a row tagged with its holder and loads the head image with
 * placeholder options. It then picks cancel-follow mode, booking mode or no action from isEdit and
 * bookingInd. Clicks on the button or on the clickable image are forwarded with the row position
 * to the ItemButtonClick set through setItemButtonClick, and are dropped while none is set. The
 * first row of each group shows the organisation name as a header.
 */
package com.zalmeto.crm.ui.user.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.user.entity.FollowDoctorEntity;

public class FollowDoctorAdapter extends ListAdapter<FollowDoctorEntity.FollowDoctor_CareproviderList> {

	/**
	 * Null until setItemButtonClick is called; every click handler checks it before use.
	 */
	private ItemButtonClick mItemButtonClick;
	

	/**
	 * The same default doctor image is shown while loading, for an empty URI and on failure, and
	 * loaded images are kept in the memory cache.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.comm_default_careprovider)
	.showImageOnFail(R.drawable.comm_default_careprovider)
	.showImageOnLoading(R.drawable.comm_default_careprovider)
	.cacheInMemory(true)
	.build();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_user_followdoctor, null);
			holder = new ViewHolder();
			holder.mHeaderTv = (TextView) convertView.findViewById(R.id.header_text);
			holder.mHeadIv = (ImageView) convertView.findViewById(R.id.followdoctor_headIv);
			holder.mNameTv = (TextView) convertView.findViewById(R.id.followdoctor_nameTv);
			holder.mMainPositionalTv = (TextView) convertView.findViewById(R.id.followdoctor_mainPositionalTv);
			holder.mSubDescTv = (TextView) convertView.findViewById(R.id.followdoctor_subdescTv);
			holder.mIntroduceTv = (TextView) convertView.findViewById(R.id.followdoctor_introduceTv);
			holder.mBookingB = (Button) convertView.findViewById(R.id.followdoctor_bookingB);
			holder.mHeaderParent = (View) convertView.findViewById(R.id.followdoctor_header_parent);
			holder.mClickableIv = (ImageView) convertView.findViewById(R.id.followdoctor_clickableIv);
			holder.mBookingIcon = (View) convertView.findViewById(R.id.followdoctor_booking_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// mList is the item list held by the ListAdapter base.
		final FollowDoctorEntity.FollowDoctor_CareproviderList entity = mList.get(position);
		BitmapManager.loadImage(holder.mHeadIv, entity.imagePath, options);
		holder.mNameTv.setText(entity.careproviderName);
		holder.mMainPositionalTv.setText(entity.positionalTitle);
		holder.mSubDescTv.setText(entity.subspecialtyName);
		holder.mIntroduceTv.setText(entity.introduce);

		// New listeners are set on each bind and replace those from the row's earlier item, so the
		// callback receives this binding's captured position.
		if (entity.isEdit) {
			// 如果是编辑状态，显示“取消关注”，点击取消关注
			holder.mBookingIcon.setVisibility(View.VISIBLE);
			holder.mBookingB.setBackgroundResource(R.drawable.user_followdoctor_cancel_bg);
			// The "\n" breaks the label onto two lines.
			holder.mBookingB.setText("取消\n关注");
			holder.mBookingB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemButtonClick != null) {
						mItemButtonClick.clickCancelButton(position);
					}
				}
			});
			holder.mClickableIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemButtonClick != null) {
						mItemButtonClick.clickCancelButton(position);
					}
				}
			});
		} else {
			// Outside edit mode, the booking flag decides whether the icon shows and whether
			// clicks report clickBookingButton instead of a cancel.
			if (entity.bookingInd) {
				// 可以预约 显示“预约”，点击有响应逻辑
				holder.mBookingIcon.setVisibility(View.VISIBLE);
				holder.mBookingB.setBackgroundResource(R.drawable.hospital_careprovider_gh);
				holder.mBookingB.setText("预约");
				holder.mBookingB.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mItemButtonClick != null) {
							mItemButtonClick.clickBookingButton(position);
						}
					}
				});
				holder.mClickableIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mItemButtonClick != null) {
							mItemButtonClick.clickBookingButton(position);
						}
					}
				});
			} else {
				// 不可以预约
				holder.mBookingIcon.setVisibility(View.GONE);
			}
		}

		// The header is also hidden explicitly, so a row reused from a group's first item does not
		// keep its organisation title.
		if (entity.isGroupHeader) {
			// 每一组第一条数据会显示机构标题,否则隐藏
			holder.mHeaderParent.setVisibility(View.VISIBLE);
			holder.mHeaderTv.setText(entity.orgName);
		} else {
			holder.mHeaderParent.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView mHeaderTv;
		public ImageView mHeadIv;
		public TextView mNameTv;
		public TextView mMainPositionalTv;
		public TextView mSubDescTv;
		public TextView mIntroduceTv;
		public Button mBookingB;
		public FollowDoctorEntity.FollowDoctor_OrgList mData;
		public View mHeaderParent;
		public ImageView mClickableIv; //点击响应的view
		private View mBookingIcon;
	}
	
	/**
	 * Row actions; both methods receive the list position of the clicked row.
	 */
	public interface ItemButtonClick {
		public void clickCancelButton(int pos);
		public void clickBookingButton(int pos);
	}

	public void setItemButtonClick(ItemButtonClick mItemButtonClick) {
		this.mItemButtonClick = mItemButtonClick;
	}
}
