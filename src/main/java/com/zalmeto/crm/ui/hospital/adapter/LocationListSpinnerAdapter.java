/*
 * Adapter that shows DropDownBo entries in the platform's select_dialog_item row layout, with the
 * text taken from getNormalDesc. setmList stores the list without notifying, so callers must
 * redraw themselves. Each row's ViewHolder keeps the entry's primary id, so the tag of a picked
 * row yields that id.
 */
package com.zalmeto.crm.ui.hospital.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeto.crm.ui.tools.DropDownBo;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.List;

public class LocationListSpinnerAdapter extends BaseAdapter {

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
			// With a null root the attach flag has no effect, and the inflated row is returned
			// unattached.
			converView = UiTools.getLayoutInflater().inflate(android.R.layout.select_dialog_item, null, true);
			holder = new ViewHolder();
			holder.locationName = (TextView) converView.findViewById(android.R.id.text1);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		// Refreshed on every bind so that a recycled row never reports its old entry's id.
		holder.locationId = bo.getPrimaryId();
		holder.locationName.setText(bo.getNormalDesc());
		return converView;
	}

	public class ViewHolder {
		public TextView locationName;
		public String locationId;
	}

}
