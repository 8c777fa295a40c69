/*
 * Binds hospital-introduction other-info entries to list rows. Each row is a SectionView whose
 * title button shows the section and whose text view shows the content. A row is created and shown
 * once, with its child views cached in a ViewHolder tag, and a recycled row only gets new text.
 * The entries come from mList in the ListAdapter base.
 */
package com.zalmeto.crm.ui.hospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.hospital.entity.CRMIntroductionEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.widget.SectionView;

/**
 * 
 * 医院简介adapter
 */
public class IntroductionAdapter extends ListAdapter<CRMIntroductionEntity.Introduction_OtherInfoList> {
	private Context mContext;
	public IntroductionAdapter(Context mContext) {
		this.mContext = mContext;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Here the SectionView gets true as its third argument, where the care-provider
			// adapter passes false; show() runs only when a row is first created.
			convertView = new SectionView<CRMIntroductionEntity.Introduction_OtherInfoList>(mContext, SectionView.ContentType.Text, true);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.listview_scalable_arrowIv);
			holder.mTitleButton = (Button) convertView.findViewById(R.id.listview_scalable_titleB);
			holder.mContentTextView = (TextView) convertView.findViewById(R.id.listview_scalable_contentTv);
			SectionView<CRMIntroductionEntity.Introduction_OtherInfoList> temp = (SectionView) convertView;
			temp.show();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CRMIntroductionEntity.Introduction_OtherInfoList entity = mList.get(position);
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
