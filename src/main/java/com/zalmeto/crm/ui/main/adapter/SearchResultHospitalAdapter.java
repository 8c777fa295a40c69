/*
 * Binds a flat list of hospital search results into rows that show the hospital name, its
 * stateName and a level marker. The list is handed to the base ListAdapter in the constructor, and
 * rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.zalmeto.crm.ui.main.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.main.entity.Hospital;
import com.zalmeto.crm.ui.tools.ListAdapter;

import java.util.List;

public class SearchResultHospitalAdapter extends ListAdapter<Hospital> {

	public SearchResultHospitalAdapter(List<Hospital> hosps) {
		setList(hosps);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listitem_search_hosp_result, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.hosp_name);
			holder.city = (TextView) convertView.findViewById(R.id.hosp_city);
			holder.threea = convertView.findViewById(R.id.hospital_threea);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// When the item is null, no field is set and the recycled row keeps its old text and
		// marker.
		Hospital currentItem = getItem(position);
		if (currentItem != null) {
			holder.name.setText(currentItem.orgName);
			holder.city.setText(currentItem.stateName);
			// A null orgLevelInd hides the marker just as false does.
			if (currentItem.orgLevelInd != null && currentItem.orgLevelInd) {
				holder.threea.setVisibility(View.VISIBLE);
			} else {
				holder.threea.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Subviews found once per inflated row and kept as its tag.
	 */
	static class ViewHolder {
		TextView name;
		TextView city;
		View threea;
	}

}
