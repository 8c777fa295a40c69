/*
 * Generic base for list adapters: subclasses implement only getView and read mList, mInflater and
 * the shared image loader. Count and item lookups tolerate a null list, and setList swaps the
 * reference and redraws.
 */
package com.zalmeto.crm.ui.tools;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Base of the app's list adapters: holds the list as given and answers the count, item and id.
 */
public abstract class ListAdapter<T> extends BaseAdapter {

	protected List<T> mList;

	protected LayoutInflater mInflater;

	/**
	 * The shared ImageLoader singleton, available to subclasses that load pictures.
	 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	public ListAdapter() {
		// One application-context inflater per adapter.
		mInflater = UiTools.getLayoutInflater();
	}

	public ListAdapter(List<T> list) {
		// Calls the no-argument constructor first so that the inflater is set up as well.
		this();
		mList = list;
	}

	/**
	 * Keeps the reference, with no copy, and redraws.
	 */
	public void setList(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		// A null list or an out-of-range position gives null instead of throwing.
		if (mList == null || position < 0 || position >= mList.size()) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
