/*
 * Binds care-provider other-info entries to list rows. Each row is a SectionView whose title
 * button shows the entry's section and whose text view shows its content. A new row is built and
 * shown once, and its child views are cached in a ViewHolder tag; a recycled row only gets new
 * text. The entries come from mList in the ListAdapter base.
 */
package com.zalmeto.crm.ui.hospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.hospital.entity.CRMCareproviderInfoEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.widget.SectionView;

/**
 * 
 * 核心提供者详细信息adapter
 */
public class CareproviderDetailAdapter extends ListAdapter<CRMCareproviderInfoEntity.CareproviderInfo_OtherInfoList> {

	private Context mContext;
	public CareproviderDetailAdapter(Context mContext) {
		this.mContext = mContext;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row is built with text content and false as the third argument; show() runs only
			// when a row is created, not when it is reused.
			convertView = new SectionView<CRMCareproviderInfoEntity.CareproviderInfo_OtherInfoList>(mContext, SectionView.ContentType.Text, false);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.listview_scalable_arrowIv);
			holder.mTitleButton = (Button) convertView.findViewById(R.id.listview_scalable_titleB);
			holder.mContentTextView = (TextView) convertView.findViewById(R.id.listview_scalable_contentTv);
			SectionView<CRMCareproviderInfoEntity.CareproviderInfo_OtherInfoList> temp = (SectionView) convertView;
			temp.show();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both texts are set on every bind, so a reused row shows the current entry.
		CRMCareproviderInfoEntity.CareproviderInfo_OtherInfoList entity = mList.get(position);
		holder.mTitleButton.setText(entity.section);
		holder.mContentTextView.setText(entity.content);
		return convertView;
	}
	class ViewHolder {
		public ImageView mImageView;
		public Button mTitleButton;
		public TextView mContentTextView;
	}
}
