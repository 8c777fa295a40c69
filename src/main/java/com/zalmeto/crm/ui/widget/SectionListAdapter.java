/*
 * Adapts a map of titled groups to one flat ListView and supplies the sticky section header for
 * PinnedListView. At construction, updateTotalCount walks the map once, in its iteration order. It
 * fills parallel arrays of titles, start positions and sizes, plus a flattened item list, and
 * every later lookup reads those arrays rather than re-walking the map. getSectionForPosition
 * binary-searches the start positions, and the header methods and getItemAtPosition build on it.
 * Subclasses supply getView, so the row layouts are theirs.
 */
package com.zalmeto.crm.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.tools.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 适用于有Section标题的ListView，并且实现了Section粘滞效果。
 * <p/>
 * 这是一个抽象类，使用时需要子类结合自己的实际逻辑进行实现，主要需要实现getView(int position, View convertView, ViewGroup parent)，用来决定每一个item的样式。
 * 
 * @param <T>
 */
public abstract class SectionListAdapter<T> extends BaseAdapter implements PinnedListView.PinnedHeaderAdapter {

    /**
     * Kept for subclasses, which inflate their rows in getView.
     */
    protected final LayoutInflater mInflater;
    // 所有的数据，key是每个Section，value是相应的数据集合。可以用来填充ListView.
    protected Map<String, List<T>> mDatas;
    // 真正得到到itemcount
    protected int mTotalCount;
    /**
     * Titles in map iteration order; index i here matches index i in mPositions and
     * mCountsOfEachSection.
     */
    protected String[] mSections;
    /**
     * Flat position of each section's first item, non-decreasing, with repeated values wherever a
     * section is empty; getSectionForPosition relies on this ordering.
     */
    protected int[] mPositions;
    // 每个Section包含的item的数量。
    protected int[] mCountsOfEachSection;
    /**
     * False by default, so the header count is only written after setShowCounts(true).
     */
    private boolean isShowCounts;
    /**
     * Every item of every section in display order, so getItem can index it directly with a flat
     * position.
     */
    protected List<T> mListDatas = new ArrayList<T>();

    public SectionListAdapter(LayoutInflater inflater,
            Map<String, List<T>> datas) {
        mInflater = inflater;
        mDatas = datas;
        updateTotalCount();
    }

    /**
     * Rebuilds every derived array from mDatas, and only runs from the constructor, so changes
     * made to the map later are not reflected in these counts. Example: section sizes 3, 0 and 2
     * give starts 0, 3, 3 and a total of 5.
     */
    private synchronized void updateTotalCount() {
        mTotalCount = 0;
        int sectionCount = mDatas.size();

        mSections = new String[sectionCount];
        mCountsOfEachSection = new int[sectionCount];
        mPositions = new int[sectionCount];

        Set<java.util.Map.Entry<String, List<T>>> datas = mDatas.entrySet();

        // 已经持有section个数，利用该变量定位上一个SectionPosition
        int i = 0;
        // 已经持有item的总个数，利用该变量定位下一个SectionPosition.
        int positionOfSection = 0;
        // Cleared first so the flattened list never keeps items from an earlier build.
        mListDatas.clear();
        for (Map.Entry<String, List<T>> dataEntry : datas) {
            mPositions[i] = positionOfSection;
            mSections[i] = dataEntry.getKey();
            List<T> value = dataEntry.getValue();
            int currentCounts = value.size();
            mListDatas.addAll(value);
            mCountsOfEachSection[i] = currentCounts;
            positionOfSection += currentCounts;
            i++;
        }
        // 总计有 Sum(mCountsOfEachSection)个item.
        mTotalCount = positionOfSection;
    }

    // 实现PinnedHeaderAdapter定义的接口，用来获取PinnedHeader的状态。
    // 0: 不显示，1: 显示，2: 被下一个Section推上去
    @Override
    public int getPinnedHeaderState(int position) {

        int realPosition = position;

        if ((mDatas == null) || (realPosition < 0)) {
            return 0;
        }

        int section = getSectionForPosition(realPosition);

        int nextSectionPosition = getPositionForSection(section + 1);
        // Returns 2 when position is the last row of its section, which lets the next header push
        // this one up. Example: sizes 3 and 2 give starts 0 and 3; position 2 lies in section 0,
        // and 3 - 1 = 2, so the result is 2. The last section has no next start (-1), so it always
        // gets 1.
        if (nextSectionPosition != -1
                && realPosition == nextSectionPosition - 1) {
            Logger.i("PINNED_HEADER_PUSHED_UP");
            return 2;
        }

        return 1;
    }

    // 实现PinnedHeaderAdapter定义的接口，用来配置PinnedHeader。
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {

        int realPosition = position;

        int section = getSectionForPosition(realPosition);
        // The title and the optional count both come from the section that contains the top
        // position.
        String title = mSections[section];
        ((TextView) header.findViewById(R.id.header_text)).setText(title);

        if (isShowCounts) {
            // The count is shown in parentheses, e.g. 5 becomes "(5)".
            int qty = mCountsOfEachSection[section];
            ((TextView) header.findViewById(R.id.header_qty)).setText(String.format("(%s)", qty));
        }
    }

    // 用来给调用者配置是否需要显示数量
    public void setShowCounts(boolean isShowCounts) {
        this.isShowCounts = isShowCounts;
    }

    @Override
    public int getCount() {
        return mTotalCount;
    }

    /**
     * Reads the item through the map, using its offset inside the section, rather than from
     * mListDatas. Example: with starts 0 and 3, position 4 is index 1 of section 1.
     */
    public T getItemAtPosition(int position) {
        int sectionIndex = getSectionForPosition(position);
        String section = mSections[sectionIndex];
        List<T> list = mDatas.get(section);
        int sectionPosition = getPositionForSection(sectionIndex);
        int positionInSection = position - sectionPosition;
        T currentItem = list.get(positionInSection);
        return currentItem;
    }

    @Override
    public T getItem(int position) {
        // Positions out of range give null instead of throwing.
        if (position >= 0 && position < mListDatas.size()) {
            return mListDatas.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // 根据Section的序号，得到该Section第一个item的position，不存在时返回-1。
    // 依据实际情况看是否需要重新这个方法
    public int getPositionForSection(int section) {
        // A section index past the end yields -1, which getPinnedHeaderState uses to recognise the
        // last section.
        return section >= mPositions.length ? -1 : mPositions[section];
    }

    // 根据划过ListView顶部的真实position，得到该position位于第几个Section之中。
    // 依据实际情况看是否需要重新这个方法
    public int getSectionForPosition(int position) {
        int index = -1;
        // Positions outside 0 to mTotalCount - 1 give -1.
        if ((position < 0) || (position >= mTotalCount)) {
            index = -1;
        } else {
            // On a miss, binarySearch returns -(insertion point) - 1, so -index - 2 is the
            // insertion point minus one: the section whose start lies just below position.
            // Example: starts 0, 3, 3 and position 4 give -4, which becomes 2.
            index = Arrays.binarySearch(mPositions, position);
            index = (index < 0) ? -index - 2 : index;
            // Empty sections share a start with the next one; the last such section holds position.
            while (index + 1 < mPositions.length && mPositions[index + 1] == position) {
                index++;
            }
        }
        return index;
    }

    public Map<String, List<T>> getDatas() {
        return mDatas;
    }
}
