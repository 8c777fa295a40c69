/*
 * Reports a fixed count of 20 rows and returns the news row layout without binding any data,
 * reusing the recycled view when one is given.
 */
package com.zalmeto.crm.ui.news.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.news.entity.NewsList;
import com.zalmeto.crm.ui.tools.ListAdapter;

public class NewsListAdapter extends ListAdapter<NewsList.News> {

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_news, null, false);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return 20;
	}

}
