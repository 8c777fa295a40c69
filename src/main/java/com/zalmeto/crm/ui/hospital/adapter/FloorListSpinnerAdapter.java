/*
 * Binds drop-down entries to the platform's select-dialog item rows. Each row shows the entry's
 * normal description, in black when the entry's relation flag is set and in gray otherwise. The
 * row's ViewHolder keeps the entry's primary id next to the text view. setmList supplies the
 * entries, and a missing list counts as empty.
 */
package com.zalmeto.crm.ui.hospital.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeto.crm.ui.tools.DropDownBo;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.List;

public class FloorListSpinnerAdapter extends BaseAdapter {

	private List<DropDownBo> mList;
	
	public void setmList(List<DropDownBo> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		DropDownBo bo = mList.get(position);
		ViewHolder holder;
		if (converView == null) {
			converView = UiTools.getLayoutInflater().inflate(android.R.layout.select_dialog_item, null, true);
			holder = new ViewHolder();
			holder.floorName = (TextView) converView.findViewById(android.R.id.text1);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		// The colour is set on every bind, whichever way the flag goes, so a recycled row never
		// keeps the previous entry's colour.
		if (bo.isRelationFlag()) {
			holder.floorName.setTextColor(Color.BLACK);
		} else {
			holder.floorName.setTextColor(Color.GRAY);
		}
		holder.floorId = bo.getPrimaryId();
		holder.floorName.setText(bo.getNormalDesc());
		return converView;
	}
	
	public class ViewHolder{
		public TextView floorName;
		public String floorId;
	}

}
