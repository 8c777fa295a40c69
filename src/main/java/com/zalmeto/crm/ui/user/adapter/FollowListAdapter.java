/*
 * Binds a mixed list of followed packages and activities into two row layouts, choosing the layout
 * for each item from its itemType. getView inflates or reuses a row and caches its child views in
 * a PackageHolder or ActivityHolder stored as the row's tag. It then hands that holder and the
 * item to setPackageData or setActivityData. Rows flagged isEdit show a cancel-follow control. A
 * tap on it passes the row position to the ItemButtonClick registered for that row kind, and
 * nothing happens if none is registered.
 */
package com.zalmeto.crm.ui.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.entity.MyPackageActivityEntity;

public class FollowListAdapter extends ListAdapter<MyPackageActivityEntity.MyPackageActivity_ItemList> {

	/**
	 * View type codes returned by getItemViewType; they must stay in the range 0 to
	 * getViewTypeCount() - 1.
	 */
	public static final int ITEM_PACKAGE = 0;
	public static final int ITEM_ACTIVITY = 1;
	
	private Context mContext;
	
	/**
	 * Separate callbacks for package rows and activity rows; either may be null, in which case
	 * taps on that kind's cancel icon are ignored.
	 */
	private ItemButtonClick mItemPackageButtonClick;
	private ItemButtonClick mItemActivityButtonClick;
	
	public FollowListAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Receives the list position of the row whose cancel-follow icon was tapped.
	 */
	public interface ItemButtonClick {
		void clickCancelButton(int position);
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types let the ListView keep recycled rows of each layout apart, so a convertView
		// passed to getView always carries the holder class that its type is cast to.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only the exact string "packages" selects the package layout; any other value, including
		// null, falls to the activity layout.
		if ("packages".equals(mList.get(position).itemType))
			return ITEM_PACKAGE;
		else
			return ITEM_ACTIVITY;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		
		PackageHolder packageHolder = null;
		ActivityHolder activityHolder = null;
		
		// A new row is inflated and its child views looked up once, then cached as the tag so
		// later binds skip findViewById.
		if (convertView == null) {
			switch (type) {
			case ITEM_PACKAGE:
				// Null root with attachToRoot false: the ListView attaches the row itself.
				convertView = mInflater.inflate(R.layout.listitem_soldpackagebrowser, null, false);
				packageHolder = new PackageHolder();
				packageHolder.packageDesc = (TextView) convertView.findViewById(R.id.soldpackage_packagedesc);
				packageHolder.free = convertView.findViewById(R.id.soldpackage_free);
				packageHolder.salePrice = (TextView) convertView.findViewById(R.id.soldpackage_salePrice);
				packageHolder.discountDesc = (TextView) convertView.findViewById(R.id.soldpackage_discountDesc);
				packageHolder.saleEndAt = (TextView) convertView.findViewById(R.id.soldpackage_saleEndAt);
				packageHolder.leftQty = (TextView) convertView.findViewById(R.id.soldpackage_leftQty);
				packageHolder.orgDesc = (TextView) convertView.findViewById(R.id.soldpackage_orgDesc);
				packageHolder.imagePath = (ImageView) convertView.findViewById(R.id.soldpackage_imagePath);
				packageHolder.recommendInd = convertView.findViewById(R.id.soldpackage_recommendInd);
				packageHolder.cancelFollowArea = convertView.findViewById(R.id.soldpackage_cancelfollow);
				packageHolder.cancelFollowIcon = convertView.findViewById(R.id.soldpackage_cancelfollow_icon);
				
				convertView.setTag(packageHolder);
				break;
				
			case ITEM_ACTIVITY:
				convertView = mInflater.inflate(R.layout.listitem_activitybrowser, null, false);
				activityHolder = new ActivityHolder();
				activityHolder.activityDesc = (TextView) convertView.findViewById(R.id.soldactivity_activitydesc);
				activityHolder.free = convertView.findViewById(R.id.soldactivity_free);
				activityHolder.salePrice = (TextView) convertView.findViewById(R.id.soldactivity_salePrice);
				activityHolder.activityDate = (TextView) convertView.findViewById(R.id.soldactivity_date);
				activityHolder.leftQty = (TextView) convertView.findViewById(R.id.soldactivity_leftQty);
				activityHolder.summary = (TextView) convertView.findViewById(R.id.soldactivity_summary);
				activityHolder.orgDesc = (TextView) convertView.findViewById(R.id.soldactivity_orgDesc);
				activityHolder.imagePath = (ImageView) convertView.findViewById(R.id.soldactivity_imagePath);
				activityHolder.recommendInd = convertView.findViewById(R.id.soldactivity_recommendInd);
				activityHolder.cancelFollowArea = convertView.findViewById(R.id.soldactivity_cancelfollow);
				activityHolder.cancelFollowIcon = convertView.findViewById(R.id.soldactivity_cancelfollow_icon);
				
				convertView.setTag(activityHolder);
				break;
			}
		}
		else {
			// Reused row: take the holder cached at inflation; its class matches the type because
			// recycling is kept per view type.
			switch (type) {
			case ITEM_PACKAGE:
				packageHolder = (PackageHolder) convertView.getTag();
				break;
				
			case ITEM_ACTIVITY:
				activityHolder = (ActivityHolder) convertView.getTag();
				break;
			}
		}
		
		// Binding runs on both the new and the reused path, so every field must be reset here
		// rather than left over from the previous item.
		switch (type) {
		case ITEM_PACKAGE:
			setPackageData(packageHolder, mList.get(position), position);
			break;
			
		case ITEM_ACTIVITY:
			setActivityData(activityHolder, mList.get(position), position);
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Fills a package row. Each view is set in both branches so a recycled row never keeps values
	 * from its earlier item.
	 */
	private void setPackageData(PackageHolder packageHolder, MyPackageActivityEntity.MyPackageActivity_ItemList item, final int position) {
		
		if (packageHolder != null) {
			
			packageHolder.packageDesc.setText(item.itemDesc);
			// An empty or null salePrice marks the item free: the free marker shows and the price
			// and discount views are hidden and blanked. Otherwise a price "25" shows as "￥25"
			// with the discount text beside it.
			if (TextUtils.isEmpty(item.salePrice)) {
				packageHolder.free.setVisibility(View.VISIBLE);
				packageHolder.salePrice.setVisibility(View.GONE);
				packageHolder.discountDesc.setVisibility(View.GONE);
				packageHolder.salePrice.setText("");
				packageHolder.discountDesc.setText("");
			}
			else {
				packageHolder.free.setVisibility(View.GONE);
				packageHolder.salePrice.setVisibility(View.VISIBLE);
				packageHolder.salePrice.setText(String.format("￥%s", item.salePrice));
				packageHolder.discountDesc.setVisibility(View.VISIBLE);
				packageHolder.discountDesc.setText(item.discount);
			}
			// Shows the localized "to" prefix followed directly by the sale end text.
			packageHolder.saleEndAt.setText(new StringBuilder(mContext.getResources().getString(R.string.main_package_to)).append(item.saleEndAt).toString());
			// Sold and limit quantities are turned into one line of text by UiTools.
			packageHolder.leftQty.setText(UiTools.getPackageSaleDesc(item.saledQty, item.limitQty));
			packageHolder.orgDesc.setText(item.orgName);
			
			BitmapManager.loadImage(packageHolder.imagePath, item.imagePath);
			
			packageHolder.recommendInd.setVisibility((item.recommendInd ? View.VISIBLE : View.GONE));
			
			// isEdit is a boxed Boolean, so null is treated like false.
			if (item.isEdit != null && item.isEdit) {
				packageHolder.cancelFollowArea.setVisibility(View.VISIBLE);
				// The listener is set anew on every bind so that it captures this bind's position;
				// a recycled row then reports its current position, not an old one.
				packageHolder.cancelFollowIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mItemPackageButtonClick != null)
							mItemPackageButtonClick.clickCancelButton(position);
					}
					
				});
			}
			else {
				packageHolder.cancelFollowArea.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Fills an activity row the same way as setPackageData, with the event date and summary in
	 * place of the sale end and discount.
	 */
	private void setActivityData(ActivityHolder activityHolder, MyPackageActivityEntity.MyPackageActivity_ItemList item, final int position) {
		
		if (activityHolder != null) {
			
			activityHolder.activityDesc.setText(item.itemDesc);
			// A free activity only toggles the free marker and blanks the price; the price view
			// itself stays visible.
			if (TextUtils.isEmpty(item.salePrice)) {
				activityHolder.free.setVisibility(View.VISIBLE);
				activityHolder.salePrice.setText("");
			}
			else {
				activityHolder.free.setVisibility(View.GONE);
				activityHolder.salePrice.setText(String.format("￥%s", item.salePrice));
			}
			activityHolder.activityDate.setText(item.activityDatetime);
			activityHolder.leftQty.setText(UiTools.getActivitySaleDesc(item.saledQty, item.limitQty));
			activityHolder.summary.setText(item.summary);
			activityHolder.orgDesc.setText(item.orgName);
			
			BitmapManager.loadImage(activityHolder.imagePath, item.imagePath);
			
			activityHolder.recommendInd.setVisibility((item.recommendInd ? View.VISIBLE : View.GONE));
			
			if (item.isEdit != null && item.isEdit) {
				activityHolder.cancelFollowArea.setVisibility(View.VISIBLE);
				activityHolder.cancelFollowIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mItemActivityButtonClick != null)
							mItemActivityButtonClick.clickCancelButton(position);
					}
					
				});
			}
			else {
				activityHolder.cancelFollowArea.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Cached child views of a package row, stored as the row's tag.
	 */
	class PackageHolder {
		public TextView packageDesc;
		public View free;
		public TextView salePrice;
		public TextView discountDesc;
		public TextView saleEndAt;
		public TextView leftQty;
		public TextView orgDesc;
		public ImageView imagePath;
		public View recommendInd;
		public View cancelFollowArea;
		public View cancelFollowIcon;
	}
	
	class ActivityHolder {
		public TextView activityDesc;
		public View free;
		public TextView salePrice;
		public TextView activityDate;
		public TextView leftQty;
		public TextView summary;
		public TextView orgDesc;
		public ImageView imagePath;
		public View recommendInd;
		public View cancelFollowArea;
		public View cancelFollowIcon;
	}
	
	/**
	 * Registers the cancel callback for package rows; it is read at tap time, so it can be set
	 * after rows are bound.
	 */
	public void setItemPackageButtonClick(ItemButtonClick onClick) {
		mItemPackageButtonClick = onClick;
	}
	
	public void setItemActivityButtonClick(ItemButtonClick onClick) {
		mItemActivityButtonClick = onClick;
	}
}
