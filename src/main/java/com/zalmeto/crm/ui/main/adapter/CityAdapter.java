/*
 * Adapts provinces grouped under section keys into an expandable list where each province is a
 * group row and its hospitals are the child rows. getGroupView turns a flat group position into a
 * section and an offset inside it through the base class's section lookups, and shows the section
 * header only above the first province of each section. Hospital children are kept apart from the
 * province data, in a SparseArray keyed by group position and filled through setChildList. Until a
 * group's list is set, getChildrenCount reports zero, so nothing shows under that group.
 */
package com.zalmeto.crm.ui.main.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.ui.main.entity.Hospital;
import com.zalmeto.crm.ui.main.entity.ProvinceList.Province;
import com.zalmeto.crm.ui.widget.SectionExpandableListAdapter;

import java.util.List;
import java.util.Map;

public class CityAdapter extends SectionExpandableListAdapter<Province> {
	
	/**
	 * Hospital lists keyed by group position; a position with no entry counts as having no
	 * children.
	 */
	private SparseArray<List<Hospital>> mHospMap;

	public CityAdapter(ExpandableListView listview, LayoutInflater inflater,
			Map<String, List<Province>> datas) {
		super(listview, inflater, datas);
		mHospMap = new SparseArray<List<Hospital>>();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		int position = groupPosition;
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_city_with_group,
					null);
			holder = new ViewHolder();
			holder.headerTv = (TextView) convertView
					.findViewById(R.id.header_text);
			holder.itemTv = (TextView) convertView.findViewById(R.id.city_name);
			holder.headerParent = convertView.findViewById(R.id.header_parent);
			holder.foldIcon = (ImageView) convertView.findViewById(R.id.fold_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the icon because a recycled row still carries the icon of the group it
		// showed before.
		if (isExpanded) {
			holder.foldIcon.setImageResource(R.drawable.icon_unfold);
		}else {
			holder.foldIcon.setImageResource(R.drawable.icon_fold);
		}

		int sectionIndex = getSectionForPosition(position);
		String section = mSections[sectionIndex];
		List<Province> list = mDatas.get(section);
		int sectionPosition = getPositionForSection(sectionIndex);
		// The offset is the flat position minus the position where the section starts: if a
		// section starts at 3, group position 4 gives offset 1, so the header is hidden for that
		// row.
		int positionInSection = position - sectionPosition;
		Province currentItem = list.get(positionInSection);
		if (currentItem != null) {
			holder.itemTv.setText(currentItem.provinceName);
			// The header is shown or hidden on every bind, since a recycled row may come from a
			// section's first row.
			if (positionInSection == 0) {
				holder.headerParent.setVisibility(View.VISIBLE);
				holder.headerTv.setText(section);
			} else {
				holder.headerParent.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * A later call for the same position replaces the earlier list; nothing here asks the list to
	 * redraw.
	 */
	public void setChildList(int position, List<Hospital> hospitals) {
		mHospMap.put(position, hospitals);
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		List<Hospital> list = mHospMap.get(groupPosition);
		// A group that was never given a list reports 0 children.
		return list == null ? 0 : list.size();
	}
	
	@Override
	public Hospital getChild(int groupPosition, int childPosition) {
		List<Hospital> list = mHospMap.get(groupPosition);
		return CollectionUtils.getItem(list, childPosition);
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_city_child_text,
					null, false);
		}

		// The first child gets the top background and the last child the bottom one; with a single
		// child, position 0 is tested first, so that child gets the top background.
		if (childPosition == 0) {
			convertView.setBackgroundResource(R.drawable.city_bg_01);
		} else if (isLastChild) {
			convertView.setBackgroundResource(R.drawable.city_bg_03);
		} else {
			convertView.setBackgroundResource(R.drawable.city_bg_02);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.text);
		View three = convertView.findViewById(R.id.hospital_threea);
		Hospital child = getChild(groupPosition, childPosition);
		if (child != null) {
			tv.setText(child.orgName);
			// orgLevelInd is a Boolean, so null counts as false and hides the level marker.
			if (child.orgLevelInd != null && child.orgLevelInd) {
				three.setVisibility(View.VISIBLE);
			} else {
				three.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Holds the group row's subviews, found once when the row is inflated and kept as the row's
	 * tag.
	 */
	public static class ViewHolder {
		public TextView headerTv;
		public TextView itemTv;
		public View headerParent;
		public ImageView foldIcon;
		
	}

}
