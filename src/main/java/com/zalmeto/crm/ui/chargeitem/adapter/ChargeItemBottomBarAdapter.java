/*
 * Fills a bar view with the current page number and the total page count from the entity given
 * through setChargeItemEntity. The inflated view is reused through a ViewHolder stored in its tag.
 */
package com.zalmeto.crm.ui.chargeitem.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.chargeitem.entity.ChargeItemEntity;
import com.zalmeto.crm.ui.tools.UiTools;

public class ChargeItemBottomBarAdapter extends BaseAdapter {

	private ChargeItemEntity chargeItemEntity;
	
	public void setChargeItemEntity(ChargeItemEntity chargeItemEntity){
		this.chargeItemEntity = chargeItemEntity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new view is inflated and searched; a reused view brings back its holder from the
		// tag, so each TextView is looked up once.
		if (convertView == null) {
			convertView = UiTools.getLayoutInflater().inflate(
					R.layout.layout_chargeitem, null);
			holder = new ViewHolder();
			holder.currentPageNo = (TextView) convertView.findViewById(R.id.current_page_no_tv);
			holder.totalPageQty = (TextView) convertView.findViewById(R.id.total_page_qty_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// chargeItemEntity is read without a null check, so setChargeItemEntity must run before
		// any view is drawn.
		holder.currentPageNo.setText(chargeItemEntity.pageNo);
		holder.totalPageQty.setText(chargeItemEntity.pageQty);
		return convertView;
	}
	
	@Override
	public int getCount() {
		
		return 0;
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}
	@Override
	public long getItemId(int position) {
		// The position is returned as the id.
		return position;
	}

	public class ViewHolder {
		public TextView currentPageNo;
		public TextView totalPageQty;
	}
}
