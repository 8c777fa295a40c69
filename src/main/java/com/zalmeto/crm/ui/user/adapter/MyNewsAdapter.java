/*
 * Lists news items, each row showing a section title, a two-line summary, a date and an optional
 * thumbnail. Rows flagged isEdit show a cancel-follow control whose tap passes the row position to
 * the registered ItemButtonClick.
 */
package com.zalmeto.crm.ui.user.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.user.entity.MyNewsEntity;

public class MyNewsAdapter extends ListAdapter<MyNewsEntity.MyNews_News> {

	private ItemButtonClick mItemButtonClick;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		if (convertView == null) {
			// A new row's child views are looked up once and cached in a ViewHolder as its tag.
			convertView = mInflater.inflate(R.layout.listitem_news, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.listitem_news_imageview);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.listitem_news_textview_title);
			holder.contentTextView = (TextView) convertView.findViewById(R.id.listitem_news_textview_content);
			holder.dateTextView = (TextView) convertView.findViewById(R.id.listitem_news_textview_date);
			holder.cancelAreaV = convertView.findViewById(R.id.news_cancelfollow);
			holder.clickableIv = convertView.findViewById(R.id.news_cancelfollow_icon);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MyNewsEntity.MyNews_News newsEntity = mList.get(position);
		
		holder.titleTextView.setText(newsEntity.section);
		holder.contentTextView.setText(newsEntity.summary);
		holder.contentTextView.setMaxLines(2);
		holder.dateTextView.setText(newsEntity.publishedDateTime);
		
		// A non-empty thumbnail path is turned into a full image URL before loading; with no path
		// the drawable is cleared so a recycled row does not keep the previous item's picture.
		if (!TextUtils.isEmpty(newsEntity.thumbnailsPath))
			mImageLoader.displayImage(StringUtils.generateImageUrl(newsEntity.thumbnailsPath), holder.imageView);
		else
			holder.imageView.setImageDrawable(null);
		
		if (newsEntity.isEdit) {
			holder.cancelAreaV.setVisibility(View.VISIBLE);
			// Setting the listener on each bind makes it report this bind's position even after
			// the row is recycled.
			holder.clickableIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mItemButtonClick != null)
						mItemButtonClick.clickCancelButton(position);
				}
			});
		}
		else {
			holder.cancelAreaV.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		public ImageView imageView;
		public TextView titleTextView;
		public TextView contentTextView;
		public TextView dateTextView;
		public View cancelAreaV;
		public View clickableIv;
	}
	
	public interface ItemButtonClick {
		void clickCancelButton(int position);
	}
	
	/**
	 * May be set after rows are bound, since the callback is read only when the icon is tapped.
	 */
	public void setItemButtonClick(ItemButtonClick itemButtonClick) {
		mItemButtonClick = itemButtonClick;
	}
}
