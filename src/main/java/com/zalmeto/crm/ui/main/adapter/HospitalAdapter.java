/*
 * Binds hospitals grouped under section keys into a flat sectioned list, with a header above the
 * first hospital of each section and a level marker for hospitals whose orgLevelInd is true. The
 * row is split into a section and an offset through the base class's section lookups. For the
 * section titled "关注医院", the header also shows a "more" link with the followed total from
 * CacheUserProfileManager when that total exceeds 3. Tapping the link calls the FollowHospital
 * callback set with setFollowHospital.
 */
package com.zalmeto.crm.ui.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.ui.main.entity.Hospital;
import com.zalmeto.crm.ui.widget.SectionListAdapter;

import java.util.List;
import java.util.Map;

public class HospitalAdapter extends SectionListAdapter<Hospital> {

	/**
	 * May be null; taps on the "more" link then do nothing.
	 */
	private FollowHospital mFollowHospital;

	public void setFollowHospital(FollowHospital mFollowHospital) {
		this.mFollowHospital = mFollowHospital;
	}

	public HospitalAdapter(LayoutInflater inflater,
			Map<String, List<Hospital>> datas) {
		super(inflater, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listitem_hospital_with_group, null);
			holder = new ViewHolder();
			holder.headerTv = (TextView) convertView
					.findViewById(R.id.header_text);
			holder.itemTv = (TextView) convertView
					.findViewById(R.id.hospital_name);
			holder.headerParent = convertView.findViewById(R.id.header_parent);
			holder.threea = convertView.findViewById(R.id.hospital_threea);
			holder.headerSumTv = (TextView) convertView
					.findViewById(R.id.header_sum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int sectionIndex = getSectionForPosition(position);
		String section = mSections[sectionIndex];
		List<Hospital> list = mDatas.get(section);
		int sectionPosition = getPositionForSection(sectionIndex);
		// Offset inside the section: a section starting at 5 puts position 7 at offset 2, which is
		// not a header row.
		int positionInSection = position - sectionPosition;
		Hospital currentItem = list.get(positionInSection);
		if (currentItem != null) {
			holder.itemTv.setText(currentItem.orgName);

			// A null orgLevelInd hides the marker just as false does.
			if (currentItem.orgLevelInd != null && currentItem.orgLevelInd) {
				holder.threea.setVisibility(View.VISIBLE);
			} else {
				holder.threea.setVisibility(View.GONE);
			}
			if (positionInSection == 0) {
				holder.headerParent.setVisibility(View.VISIBLE);
				holder.headerTv.setText(section);
				// The null check comes before the comparison so that unboxing the total cannot
				// throw; with a total of 5 the link reads with 5, and a total of 3 or null clears
				// it.
				if (section.equals("关注医院")
						&& CacheUserProfileManager.getInstance().getFollowedOrgTotalNum() != null
						&& CacheUserProfileManager.getInstance()
								.getFollowedOrgTotalNum() > 3) {
					holder.headerSumTv
							.setText(String
									.format("更多(%s)>",
											CacheUserProfileManager.getInstance()
													.getFollowedOrgTotalNum()));

					// The callback field is read when the tap happens, so a callback set after
					// binding still runs.
					holder.headerSumTv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mFollowHospital != null) {
								mFollowHospital.clickAction();
							}
						}
					});
				} else {
					// Text and listener are cleared because a recycled header row may still carry
					// the link from the followed section.
					holder.headerSumTv.setText("");
					holder.headerSumTv.setOnClickListener(null);
				}
			} else {
				holder.headerParent.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Called when the followed section's "more" link is tapped.
	 */
	public interface FollowHospital {
		public void clickAction();
	}

	static class ViewHolder {
		TextView headerTv;
		TextView itemTv;
		View headerParent;
		View threea;
		TextView headerSumTv;
	}

}
