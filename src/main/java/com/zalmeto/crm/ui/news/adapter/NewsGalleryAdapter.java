/*
 * Shows one image per auto news item, loading it from the item's image path into the row's
 * ImageView. The list is handed to the base class when the adapter is constructed.
 */
package com.zalmeto.crm.ui.news.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.ui.news.entity.NewsList;
import com.zalmeto.crm.ui.tools.ListAdapter;

import java.util.List;

public class NewsGalleryAdapter extends ListAdapter<NewsList.AutoNews> {

	public NewsGalleryAdapter(List<NewsList.AutoNews> list) {
		setList(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_news_navigationitem, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.navigationitem_imageview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewsList.AutoNews newsEntity = mList.get(position);

		// An empty or null path skips loading, so a recycled row keeps whatever image it showed
		// before.
		if (!TextUtils.isEmpty(newsEntity.imagePath)) {
			BitmapManager.loadImage(holder.imageView, newsEntity.imagePath);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
	}
}
