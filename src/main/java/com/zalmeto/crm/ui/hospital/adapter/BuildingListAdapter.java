/*
 * Adapter for a list of hospital buildings that shows each building's name in one row. setmList
 * only stores the list and does not call notifyDataSetChanged, so callers must redraw after
 * replacing it. A null list shows as empty. Each row's ViewHolder also carries the building's id
 * and name, so click handlers can read them from the row's tag.
 */
package com.zalmeto.crm.ui.hospital.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.hospital.entity.HospitalBuildingEntity.HospitalBuilding;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.List;

public class BuildingListAdapter extends BaseAdapter {

	private List<HospitalBuilding> mList;

	public void setmList(List<HospitalBuilding> mList) {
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
		ViewHolder holder;
		if (converView == null) {
			// Uses the application-context inflater with no parent view.
			converView = UiTools.getLayoutInflater().inflate(R.layout.listitem_navigation_building, null);
			holder = new ViewHolder();
			holder.buildingName = (TextView) converView.findViewById(R.id.building_name);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		HospitalBuilding entity = mList.get(position);
		// Rewritten on every bind because recycled rows still hold their previous position's
		// values.
		holder.buildingId = entity.buildingId;
		holder.buildingNameStr = entity.buildingName;
		holder.buildingName.setText(entity.buildingName);
		return converView;
	}

	public class ViewHolder {
		public TextView buildingName;
		public String buildingId;
		public String buildingNameStr;
	}

}
