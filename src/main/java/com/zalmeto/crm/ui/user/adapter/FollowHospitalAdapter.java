/*
 * Shows followed hospitals as rows with a logo, name, an optional level label and an address.
 * getView reuses a row tagged with its holder and uses the entity's isEdit flag to switch between
 * the logo area and a cancel area. Cancel clicks are forwarded with the row position to the
 * ItemButtonClick set through setItemButtonClick. Rows whose orgId equals the "org_id" value in
 * the user profile are coloured differently from other organisations.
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
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.user.entity.FollowDoctorEntity;
import com.zalmeto.crm.ui.user.entity.FollowHospitalEntity;

public class FollowHospitalAdapter extends ListAdapter<FollowHospitalEntity.FollowHospital_OrgList> {

	/**
	 * Null until setItemButtonClick is called; clicks are dropped while it is null.
	 */
	private ItemButtonClick mItemButtonClick;

	/**
	 * The default hospital image covers loading, an empty URI and failure, and loaded logos are
	 * kept in the memory cache.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.comm_default)
	.showImageOnFail(R.drawable.comm_default)
	.showImageOnLoading(R.drawable.comm_default)
	.cacheInMemory(true)
	.build();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_user_followhospital, null);
			holder = new ViewHolder();
			holder.mHeadIv = (ImageView) convertView.findViewById(R.id.followhospital_headIv);
			holder.mOrgNameTv = (TextView) convertView.findViewById(R.id.followhospital_orgNameTv);
			holder.mLevelTv = (TextView) convertView.findViewById(R.id.followhospital_levelTv);
			holder.mAddressTv = (TextView) convertView.findViewById(R.id.followhospital_addressTv);
			holder.mCancelB = (Button) convertView.findViewById(R.id.followhospital_cancelB);
			holder.mCancelAreaV = (View) convertView.findViewById(R.id.followhospital_cancelArea);
			holder.mClickableIv = (ImageView) convertView.findViewById(R.id.followhospital_clickableIv);
			holder.mHeadAreaV = (View) convertView.findViewById(R.id.followhospital_headArea);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FollowHospitalEntity.FollowHospital_OrgList entity = mList.get(position);
		BitmapManager.loadImage(holder.mHeadIv, entity.logoPath, options);
		holder.mOrgNameTv.setText(entity.orgName);
		// The level label is only shown or hidden here and is never given text, so its wording
		// comes from the layout.
		if (entity.orgLevelInd) {
			holder.mLevelTv.setVisibility(View.VISIBLE);
		} else {
			holder.mLevelTv.setVisibility(View.GONE);
		}
		holder.mAddressTv.setText(entity.address);
		// 如果是编辑状态，显示“取消关注”，点击取消关注
		if (entity.isEdit) {
			holder.mHeadAreaV.setVisibility(View.GONE);
			holder.mCancelAreaV.setVisibility(View.VISIBLE);
			holder.mCancelB.setOnClickListener(new View.OnClickListener() {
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
			// Both areas are set in each branch, so a recycled row does not keep the previous
			// item's mode.
			holder.mHeadAreaV.setVisibility(View.VISIBLE);
			holder.mCancelAreaV.setVisibility(View.GONE);
		}

		// 绑定的机构和其他机构要显示不同颜色
		String currentOrgId = UserProfileManager.getInstance().getUserProfileValue("org_id");
		// entity.orgId is the receiver of equals, so a null profile value just gives the ordinary
		// colours. All three text colours are set in both branches, so a reused row never keeps a
		// previous item's highlight.
		if (entity.orgId.equals(currentOrgId)) {
			holder.mOrgNameTv.setTextColor(CommUtils.getAppContext().getResources().getColor(R.color.color_0385da));
			holder.mLevelTv.setTextColor(CommUtils.getAppContext().getResources().getColor(R.color.color_0385da));;
			holder.mAddressTv.setTextColor(CommUtils.getAppContext().getResources().getColor(R.color.color_0385da));;
		} else {
			holder.mOrgNameTv.setTextColor(CommUtils.getAppContext().getResources().getColor(R.color.color_2b2b2b));
			holder.mLevelTv.setTextColor(CommUtils.getAppContext().getResources().getColor(R.color.color_909090));;
			holder.mAddressTv.setTextColor(CommUtils.getAppContext().getResources().getColor(R.color.color_909090));;
		}

		return convertView;
	}

	public class ViewHolder {
		public ImageView mHeadIv;
		public TextView mOrgNameTv;
		public TextView mLevelTv;
		public TextView mAddressTv;
		public Button mCancelB;
		public FollowDoctorEntity.FollowDoctor_OrgList mData;
		public View mHeadAreaV;
		public View mCancelAreaV;
		public ImageView mClickableIv; // 点击响应的view
	}

	/**
	 * A single callback, receiving the list position of the row to unfollow.
	 */
	public interface ItemButtonClick {
		public void clickCancelButton(int pos);
	}

	public void setItemButtonClick(ItemButtonClick mItemButtonClick) {
		this.mItemButtonClick = mItemButtonClick;
	}
}
