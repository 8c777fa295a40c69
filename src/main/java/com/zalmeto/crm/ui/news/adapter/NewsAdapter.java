/*
 * Binds news items to list rows. Each row shows the item's section, a two-line summary, the
 * publish date and a thumbnail. Views are looked up once per inflated row and kept in a ViewHolder
 * stored as the row's tag, so recycled rows skip the findViewById calls.
 */
package com.zalmeto.crm.ui.news.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.ui.news.entity.NewsList;
import com.zalmeto.crm.ui.tools.ListAdapter;

public class NewsAdapter extends ListAdapter<NewsList.News> {

	/**
	 * One instance serves every row: the default drawable stands in while loading, when the path
	 * is empty and when loading fails, and loaded images are cached in memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.comm_default).showImageOnFail(R.drawable.comm_default)
			.showImageOnLoading(R.drawable.comm_default).cacheInMemory(true).build();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_news, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.listitem_news_imageview);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.listitem_news_textview_title);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.listitem_news_textview_content);
			holder.dateTextView = (TextView) convertView.findViewById(R.id.listitem_news_textview_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// mList and mInflater come from the ListAdapter base class, and position must lie within
		// the list's bounds.
		NewsList.News newsEntity = mList.get(position);
		holder.titleTextView.setText(newsEntity.section);
		holder.contentTextView.setText(newsEntity.summary);
		holder.contentTextView.setMaxLines(2);
		holder.dateTextView.setText(newsEntity.publishedDateTime);
		
		BitmapManager.loadImage(holder.imageView, newsEntity.thumbnailsPath,options);

		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView titleTextView;
		public TextView contentTextView;
		public TextView dateTextView;
	}
}
