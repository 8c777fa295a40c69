/*
 * Shows one image per news entry by handing the entry's imagePath and the row's ImageView to
 * BitmapManager. Rows are recycled through a ViewHolder kept as the view's tag, and entries with
 * an empty or null path load nothing.
 */
package com.zalmeto.crm.ui.main.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.ui.main.entity.NewsList;
import com.zalmeto.crm.ui.main.entity.NewsList.News;
import com.zalmeto.crm.ui.tools.ListAdapter;

import java.util.List;

public class MainGalleryAdapter extends ListAdapter<News> {

	public MainGalleryAdapter(List<NewsList.News> newsList) {
		setList(newsList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listitem_news_navigationitem, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.navigationitem_imageview);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		News newsEntity = mList.get(position);
		// With an empty path no load starts, so a recycled row keeps the image it showed before.
		if (!TextUtils.isEmpty(newsEntity.imagePath)) {
			BitmapManager.loadImage(holder.imageView, newsEntity.imagePath);
		}
		
		return convertView;
	}



	/**
	 * Caches the row's ImageView so it is found only once per inflated row.
	 */
	class ViewHolder {
		public ImageView imageView;
	}

}
