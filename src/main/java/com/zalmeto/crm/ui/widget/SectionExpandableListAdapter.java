/*
 * Base adapter that flattens a Map of section titles to item lists into one run of positions for
 * an ExpandableListView with pinned headers. updateTotalCount walks the map in its iteration
 * order, filling parallel arrays of keys, start positions and sizes, and appending every item to
 * mListDatas. Each flat item is one group, so groups are items and not sections.
 * getSectionForPosition binary-searches the start positions, and the pinned-header methods use it
 * to choose the header text and to tell when the next section pushes the header up. The map's
 * iteration order fixes the section order.
 */
package com.zalmeto.crm.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.tools.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * @ClassName: SectionExpandableListAdapter
 * @Description: ExpandableList section适配器
 *
 */
public abstract class SectionExpandableListAdapter<T> extends
		BaseExpandableListAdapter implements PinnedListView.PinnedHeaderAdapter {

	private ExpandableListView mListview;
	protected final LayoutInflater mInflater;

	protected Map<String, List<T>> mDatas;

	/* 索引在数据集中的位置 */
	protected int[] mPositions;

	/* 每个索引的大小 */
	protected int[] mCountsOfEachSection;

	/* 数据项总数目 */
	protected int mTotalCount;

	/* 存索引 */
	protected String[] mSections;

	protected List<T> mListDatas = new ArrayList<T>();

	public SectionExpandableListAdapter(ExpandableListView ListView,
			LayoutInflater Inflater, Map<String, List<T>> datas) {
		mListview = ListView;
		mInflater = Inflater;
		mDatas = datas;
		updateTotalCount();
	}

	/**
	 * Called only from the constructor, so the arrays describe the map as it was then.
	 */
	private synchronized void updateTotalCount() {
		mTotalCount = 0;
		int sectionCount = mDatas.size();
		mSections = new String[sectionCount];
		mCountsOfEachSection = new int[sectionCount];
		mPositions = new int[sectionCount];
		Set<Map.Entry<String, List<T>>> dataEntries = mDatas.entrySet();
		int i = 0;
		int positionOfSection = 0;

		mListDatas.clear();

		for (Map.Entry<String, List<T>> dataEntry : dataEntries) {
			// Sections A(3), B(2), C(4) give starts 0, 3, 5, sizes 3, 2, 4 and mTotalCount 9; an
			// empty section repeats the next section's start.
			mPositions[i] = positionOfSection;
			mSections[i] = dataEntry.getKey();
			List<T> value = dataEntry.getValue();
			int currentCounts = value.size();
			mListDatas.addAll(value);
			mCountsOfEachSection[i] = currentCounts;
			positionOfSection += currentCounts;
			i++;
		}
		mTotalCount = positionOfSection;
	}

	/* 返回值：0 隐藏，1 显示，2 被下一个索引顶起 */
	@Override
	public int getPinnedHeaderState(int position) {
		if (mDatas == null) {
			return 0;
		}
		int realPosition = position;
		if (realPosition < 0) {
			return 0;
		}

		int section = getSectionForPosition(realPosition);
		// Returns 2 on the last item of a section: with starts 0, 3, 5, position 4 is in section 1
		// and 4 equals 5 minus 1. In the last section the next start is -1, so the result is 1.
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1
				&& realPosition == nextSectionPosition - 1) {

			Logger.i("PINNED_HEADER_PUSHED_UP");
			return 2;
		}
		return 1;

	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int realPosition = position;
		// A position outside 0 to mTotalCount-1 gives section -1, and the index below then throws.
		int section = getSectionForPosition(realPosition);
		String title = (String) mSections[section];
		((TextView) header.findViewById(R.id.header_text)).setText(title);
	}

	public int getCount() {
		return mTotalCount;
	}

	public T getItemAtPosition(int position) {

		// With starts 0, 3, 5, position 4 maps to section 1, which starts at 3, so it reads index
		// 1 of that section's list from mDatas.
		int sectionnum = this.getSectionForPosition(position);
		String key = mSections[sectionnum];
		List<T> values = mDatas.get(key);
		int positioninsection = this.getPositionForSection(sectionnum);
		int index = position - positioninsection;
		T value = values.get(index);
		return value;
	}

	public long getItemId(int position) {
		return 0;
	}

	public int getPositionForSection(int section) {
		// -1 past the last section is how getPinnedHeaderState detects the last section.
		return section >= mPositions.length ? -1 : mPositions[section];
	}

	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mTotalCount) {
			return -1;
		}
		int index = Arrays.binarySearch(mPositions, position);
		// Empty sections share a start with the next one; with starts 0, 3, 3, 5 and position 3
		// the search may land on either 3, and the loop moves to index 2, the non-empty section.
		while (index >= 0 && index + 1 < mPositions.length
				&& mPositions[index + 1] == position) {
			index++;
		}
		/*
		 * Consider this example: section positions are 0, 3, 5; the supplied
		 * position is 4. The section corresponding to position 4 starts at
		 * position 3, so the expected return value is 1. Binary search will not
		 * find 4 in the input array; instead, it returns -3 (i.e. -i-1), where
		 * i is the position where element 4 would need to be inserted to keep
		 * the array sorted. Since we want the position of the element just
		 * smaller than 4, we return -i-2 or -(i+2).
		 */
		return index >= 0 ? index : -index - 2;
	}

	public T getItem(int position) {
		// Out-of-range positions yield null instead of throwing.
		return (position < 0 || position >= mListDatas.size()) ? null
				: mListDatas.get(position);
	}

	@Override
	public int getGroupCount() {
		// One group per flat item, so the group count is the item total and not the number of
		// sections.
		return this.getCount();
	}

	@Override
	public T getGroup(int groupPosition) {
		return this.getItem(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group id is 0, in line with hasStableIds returning false.
		return getItemId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
