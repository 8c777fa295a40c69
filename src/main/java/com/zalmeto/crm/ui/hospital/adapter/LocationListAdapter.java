/*
 * Binds hospital locations to rows that show the location name, building, floor and remarks, with
 * the remarks placed in the view whose id is location_path. Each row's ViewHolder tag also keeps
 * the location, building and floor ids and the floor image path, so code holding a row can reach
 * them. setmList supplies the data, and a missing list counts as empty.
 */
package com.zalmeto.crm.ui.hospital.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.hospital.entity.HospitalLocationEntity.HospitalLocation;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.List;

public class LocationListAdapter extends BaseAdapter {

	private List<HospitalLocation> mList;
	
	public void setmList(List<HospitalLocation> mList) {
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
			converView = UiTools.getLayoutInflater().inflate(R.layout.listitem_navigation_location, null);
			holder = new ViewHolder();
			holder.locationName = (TextView) converView.findViewById(R.id.location_name);
			holder.buildingName = (TextView) converView.findViewById(R.id.location_building);
			holder.floorName = (TextView) converView.findViewById(R.id.location_floor);
			holder.remarks = (TextView) converView.findViewById(R.id.location_path);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		// All texts and ids are reassigned on every bind, so a reused row carries only the current
		// location's values.
		HospitalLocation entity = mList.get(position);
		holder.locationId = entity.locationId;
		holder.locationName.setText(entity.locationName);
		holder.buildingId = entity.buildingId;
		holder.buildingName.setText(entity.buildingName);
		holder.floorId = entity.floorId;
		holder.floorName.setText(entity.floorName);
		holder.remarks.setText(entity.remarks);
		holder.floorImagePath = entity.floorImagePath;
		return converView;
	}

	public class ViewHolder{
		public TextView locationName;
		public TextView buildingName;
		public TextView floorName;
		public String locationId;
		public String buildingId;
		public String floorId;
		public String coordinate;
		public String floorImagePath;
		public TextView remarks;
	}
}
