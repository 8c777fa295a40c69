/*
 * Binds hospital floors to list rows, showing each floor's name and greying out floors whose
 * location flag is not true. Each row's ViewHolder tag also carries the floor's id, its image path
 * and both flags as booleans, so code holding a row can read them without the list. setmList
 * supplies the data, and with no list set the count is 0.
 */
package com.zalmeto.crm.ui.hospital.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.tools.Logger;
import com.zalmeto.crm.ui.hospital.entity.HospitalFloorEntity.HospitalFloor;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.List;

public class FloorListAdapter extends BaseAdapter {

	private List<HospitalFloor> mList;
	
	public void setmList(List<HospitalFloor> mList) {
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
		HospitalFloor entity = mList.get(position);
		ViewHolder holder;
		if (converView == null) {
			converView = UiTools.getLayoutInflater().inflate(R.layout.listitem_navigation_floor, null);
			holder = new ViewHolder();
			holder.floorName = (TextView) converView.findViewById(R.id.floor_name);
			// The inflated layout's own text colours are saved once, when the row is created, so
			// later binds can restore them.
			holder.defaultColors = holder.floorName.getTextColors();
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		// The gray colour is decided on every bind from the item at that position; otherwise
		// the layout's own colours are restored so a reused row does not keep a stale colour.
		if (!Boolean.valueOf(entity.hasLocationsInd)) {
			holder.floorName.setTextColor(Color.GRAY);
		} else {
			holder.floorName.setTextColor(holder.defaultColors);
		}
		Logger.i(entity.floorName);
		holder.floorId = entity.floorId;
		holder.floorName.setText(entity.floorName);
		holder.imagePath = entity.imagePath;
		// The flags are converted through Boolean.valueOf, so any value other than a true one is
		// stored as false.
		holder.hasFloorImageInd = Boolean.valueOf(entity.hasFloorImageInd);
		holder.hasLocationsInd = Boolean.valueOf(entity.hasLocationsInd);
		return converView;
	}
	
	public class ViewHolder{
		public TextView floorName;
		public String floorId;
		public String imagePath;
		public boolean hasFloorImageInd;
		public boolean hasLocationsInd;
		public ColorStateList defaultColors;
	}

}
