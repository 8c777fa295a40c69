/*
 * Binds a paged list of charge items to list rows. setmList supplies the rows and
 * setChargeItemEntity supplies the page that holds them, and both must be set before the list
 * draws. Each row shows a name, a price, a spec, a colored class label and a unit. Drawing any row
 * also writes the page number and page count into the two TextViews given to the constructor. Row
 * views are reused through a ViewHolder kept in each view's tag.
 */
package com.zalmeto.crm.ui.chargeitem.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.chargeitem.entity.ChargeItemEntity;
import com.zalmeto.crm.ui.chargeitem.entity.ChargeItemEntity.ChargeItem;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.List;

public class ChargeItemAdapter extends BaseAdapter {

	/**
	 * Rows to show; a null list counts as empty in getCount.
	 */
	private List<ChargeItem> mList;
	private ChargeItemEntity chargeItemEntity;
	private TextView currentPageNo;
	private TextView totalPageQty;
	private Context mContext;
	
	public void setmList(List<ChargeItem> mList) {
		this.mList = mList;
	}
	
	public void setChargeItemEntity(ChargeItemEntity chargeItemEntity){
		this.chargeItemEntity = chargeItemEntity;
	}
	/**
	 * The two TextViews are outside the rows and are overwritten on every non-empty getView call,
	 * so they show the page of the last entity set.
	 */
	public ChargeItemAdapter(TextView currentPageNo,TextView totalPageQty,Context context){
		this.currentPageNo = currentPageNo;
		this.totalPageQty = totalPageQty;
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflating only when no recycled view is given keeps the findViewById lookups to once per
		// row view; a recycled view gets its holder back from the tag.
		if (convertView == null) {
			convertView = UiTools.getLayoutInflater().inflate(
					R.layout.listitem_chargeitem, null);
			holder = new ViewHolder();
			holder.chargeItemName = (TextView) convertView.findViewById(R.id.chargeitem_name);
			holder.chargeItemPrice = (TextView) convertView.findViewById(R.id.chargeitem_price);
			holder.chargeItemSpec = (TextView) convertView.findViewById(R.id.chargeitem_spec);
			holder.chargeItemMioClass = (TextView) convertView.findViewById(R.id.chargeitem_mioclass);
			holder.chargeItemUnit = (TextView) convertView.findViewById(R.id.chargeitem_unit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (null != mList && mList.size() > 0) {
			ChargeItem entity = mList.get(position);
			
			holder.chargeItemName.setText(entity.chargeItemDesc);
			// The price is the localized currency string followed by the raw unitPrice text, so a
			// unitPrice of "12.5" shows as that prefix plus "12.5".
			holder.chargeItemPrice.setText(new StringBuilder(mContext.getString(R.string.yuan)).append(entity.unitPrice).toString());
			holder.chargeItemSpec.setText(entity.spec);
			holder.chargeItemMioClass.setText(entity.mioClassDesc);
			// mioClassColor must be a string that Color.parseColor accepts, such as "#RRGGBB".
			holder.chargeItemMioClass.setTextColor(Color.parseColor(entity.mioClassColor));
			holder.chargeItemUnit.setText(entity.uomDesc);
			
			// chargeItemEntity is read without a check whenever the list is non-empty, so it must
			// be set before rows draw.
			currentPageNo.setText(chargeItemEntity.pageNo);
			totalPageQty.setText(chargeItemEntity.pageQty);
		}
		return convertView;
	}
	
	@Override
	public int getCount() {
		return null != mList ? mList.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);

	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list changes.
		return position;
	}

	public class ViewHolder {
		public TextView chargeItemName;
		public TextView chargeItemPrice;
		public TextView chargeItemSpec;
		public TextView chargeItemMioClass;
		public TextView chargeItemUnit;
		public TextView currentPageNo;
		public TextView totalPageQty;
	}
}
