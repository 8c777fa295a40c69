/*
 * Binds a mixed list of purchased items to two row layouts, one for packages and one for
 * activities. getItemViewType chooses the layout from each item's itemType. getView then inflates
 * or reuses a row and its holder for that type, and passes the holder and the item to
 * setPackageData or setActivityData to fill the views. The list and the inflater come from the
 * ListAdapter base class. The context passed in is used only to read the string resource for the
 * sale end text.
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
import com.zalmeto.crm.ui.user.entity.MyPackageActivityEntity.MyPackageActivity_ItemList;

public class BuyListAdapter extends ListAdapter<MyPackageActivity_ItemList> {
	/**
	 * Read only by setPackageData, to look up R.string.main_package_to.
	 */
	private Context mContext;
	/**
	 * View type values must stay within 0 to getViewTypeCount() - 1, because the list uses them to
	 * keep its recycled rows in separate pools.
	 */
	public static final int ITEM_PACKAGE = 0; //套餐
	public static final int ITEM_ACTIVITY = 1;//活动
	public BuyListAdapter(Context context){
		mContext=context;
	}
	@Override
	public int getViewTypeCount() {
		// With two pools, the list hands back a convertView only if it was inflated for the same
		// type as the position being shown.
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		// Only the exact string "packages" gives a package row; any other itemType, including
		// null, gets the activity layout.
		return "packages".equals(mList.get(position).itemType)?ITEM_PACKAGE:ITEM_ACTIVITY;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type=getItemViewType(position);
		PackageHolder packageHolder=null;
		ActivityHolder activityHolder=null;
		// For a new row, the layout for the type is inflated, each child is looked up once, and
		// the holder is stored as the view's tag so that a reused row skips findViewById.
		if(convertView==null){
			switch (type) {
			case ITEM_PACKAGE:
				convertView=mInflater.inflate(R.layout.listitem_user_buy_package, null, false);
				packageHolder=new PackageHolder();
				packageHolder.packageDesc  = (TextView)convertView.findViewById(R.id.soldpackage_packagedesc);
				packageHolder.free         = convertView.findViewById(R.id.soldpackage_free);
				packageHolder.salePrice    = (TextView)convertView.findViewById(R.id.soldpackage_salePrice);
				packageHolder.discountDesc = (TextView)convertView.findViewById(R.id.soldpackage_discountDesc);
				packageHolder.saleEndAt    = (TextView)convertView.findViewById(R.id.soldpackage_saleEndAt);
				packageHolder.leftQty      = (TextView)convertView.findViewById(R.id.soldpackage_leftQty);
				packageHolder.orgDesc      = (TextView)convertView.findViewById(R.id.soldpackage_orgDesc);
				packageHolder.imagePath    = (ImageView)convertView.findViewById(R.id.soldpackage_imagePath);
				packageHolder.recommendInd = convertView.findViewById(R.id.soldpackage_recommendInd);
				convertView.setTag(packageHolder);
				break;
			case ITEM_ACTIVITY:
				convertView = mInflater.inflate(R.layout.listitem_user_buy_activity, null, false);
				activityHolder=new ActivityHolder();
				activityHolder.activityDesc  = (TextView)convertView.findViewById(R.id.soldactivity_activitydesc);
				activityHolder.free          = convertView.findViewById(R.id.soldactivity_free);
				activityHolder.salePrice     = (TextView)convertView.findViewById(R.id.soldactivity_salePrice);
				activityHolder.activityDate  = (TextView)convertView.findViewById(R.id.soldactivity_date);
				activityHolder.leftQty       = (TextView)convertView.findViewById(R.id.soldactivity_leftQty);
				activityHolder.summary       = (TextView)convertView.findViewById(R.id.soldactivity_summary);
				activityHolder.orgDesc       = (TextView)convertView.findViewById(R.id.soldactivity_orgDesc);
				activityHolder.imagePath     = (ImageView)convertView.findViewById(R.id.soldactivity_imagePath);
				activityHolder.recommendInd  = convertView.findViewById(R.id.soldactivity_recommendInd);
				convertView.setTag(activityHolder);
				break;
			default:
				break;
			}
		}else{
			// The cast from the tag holds because a reused row always comes from the pool for this
			// same type.
			switch (type) {
			case ITEM_PACKAGE:
				packageHolder=(PackageHolder)convertView.getTag();
				break;
			case ITEM_ACTIVITY:
				activityHolder=(ActivityHolder)convertView.getTag();
				break;
			default:
				break;
			}
		}
		// The default branch is not reached, since getItemViewType returns only the two constants.
		switch (type) {
		case ITEM_PACKAGE:
			setPackageData(packageHolder,mList.get(position));
			break;
		case ITEM_ACTIVITY:
			setActivityData(activityHolder,mList.get(position));
			break;
		default:
			break;
		}
		return convertView;
	}
	class PackageHolder{
		public TextView packageDesc;  //套餐描述
		public View free;
		public TextView salePrice; 	  //售价
		public TextView discountDesc; //折扣描述
		public TextView saleEndAt;  //截止时间（描述）
		public TextView leftQty;    //订单号
		public TextView orgDesc;    //机构
		public ImageView imagePath;   //机构图标
		public View recommendInd; // 推荐
	}
	class ActivityHolder{
		public TextView activityDesc; //活动描述
		public View free;
		public TextView salePrice;    //售价
		public TextView activityDate; //活动日期
		public TextView leftQty;      //订单号
		public TextView summary;      //活动简介
		public TextView orgDesc;      //机构
		public ImageView imagePath;     //机构图标
		public View recommendInd; // 推荐
	}
	/**
	 * Fills a package row; the null check covers a holder that was never created, which can happen
	 * only when the type is neither constant.
	 */
	private void setPackageData(PackageHolder packageHolder,MyPackageActivity_ItemList pacItem){
		if(packageHolder!=null){
			packageHolder.packageDesc.setText(pacItem.itemDesc);
			// Both branches set every view they touch, so a recycled row keeps nothing from its
			// previous item. An empty or null price shows the free marker and blanks the price and
			// discount, while a price of "99" hides the marker and shows "￥99" with the discount
			// text.
			if(TextUtils.isEmpty(pacItem.salePrice)){
				packageHolder.free.setVisibility(View.VISIBLE);
				packageHolder.salePrice.setVisibility(View.GONE);
				packageHolder.salePrice.setText("");
				packageHolder.discountDesc.setText("");
			}else{
				packageHolder.free.setVisibility(View.GONE);
				packageHolder.salePrice.setVisibility(View.VISIBLE);
				packageHolder.salePrice.setText(String.format("￥%s", pacItem.salePrice));
				packageHolder.discountDesc.setText(pacItem.discount);
			}
			// The end text is the resource string followed by saleEndAt; a null saleEndAt is
			// appended by StringBuilder as the text "null".
			packageHolder.saleEndAt.setText(new StringBuilder(mContext.getResources().getString(R.string.main_package_to))
			.append(pacItem.saleEndAt).toString());
			// Shows the bill number, not a quantity: billNo "A1" gives "订单号:A1".
			packageHolder.leftQty.setText(String.format("订单号:%s", pacItem.billNo));
			packageHolder.orgDesc.setText(pacItem.orgName);
			BitmapManager.loadImage(packageHolder.imagePath, pacItem.imagePath);
			// The badge is set both ways, because the row may be reused from a recommended item.
			packageHolder.recommendInd.setVisibility(pacItem.recommendInd?View.VISIBLE:View.GONE);
		}
	}
	/**
	 * Fills an activity row the same way as setPackageData, except that the price view is never
	 * hidden, only cleared when the price is empty, and there is no discount line.
	 */
	private void setActivityData(ActivityHolder activityHolder,MyPackageActivity_ItemList actItem){
		if(activityHolder!=null){
			activityHolder.activityDesc.setText(actItem.itemDesc);
			if(TextUtils.isEmpty(actItem.salePrice)){
				activityHolder.free.setVisibility(View.VISIBLE);
				activityHolder.salePrice.setText("");
			}else{
				activityHolder.free.setVisibility(View.GONE);
				activityHolder.salePrice.setText(String.format("￥%s", actItem.salePrice));
			}
			activityHolder.activityDate.setText(actItem.activityDatetime);
			activityHolder.leftQty.setText(String.format("订单号:%s", actItem.billNo));
			activityHolder.summary.setText(actItem.summary);
			activityHolder.orgDesc.setText(actItem.orgName);
			BitmapManager.loadImage(activityHolder.imagePath, actItem.imagePath);
			activityHolder.recommendInd.setVisibility(actItem.recommendInd?View.VISIBLE:View.GONE);
		}
	}
}
