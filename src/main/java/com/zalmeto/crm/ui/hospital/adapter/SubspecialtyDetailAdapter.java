/*
 * Binds section and content pairs to rows built in code as SectionView widgets, with each section
 * shown as a button title and each content shown as text. A new row is built, its child views are
 * cached in a ViewHolder stored as the row's tag, and packUp is called on it. A recycled row skips
 * all of that and only gets the current item's text. Item data comes from the inherited mList.
 */
package com.zalmeto.crm.ui.hospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.hospital.entity.CRMSubspecialtyInfoEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.widget.SectionView;

/**
  * 专科/服务项目详情界面相关Adapter
  */
public class SubspecialtyDetailAdapter extends ListAdapter<CRMSubspecialtyInfoEntity.SubspecialtyInfo_OtherInfoList> {
	
	/**
	 * The only use of this Context is to construct new SectionView rows.
	 */
	private Context mContext;
	
	public SubspecialtyDetailAdapter(Context ctx) {
		mContext=ctx;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView ==null){
			
			// The row is constructed in code instead of being inflated, so its child ids come from
			// whatever SectionView builds internally.
			convertView = new SectionView<String>(mContext, SectionView.ContentType.Text,true);
			holder = new ViewHolder();
			holder.mImageView = (ImageView)convertView.findViewById(R.id.listview_scalable_arrowIv);
			holder.mTitleButton = (Button)convertView.findViewById(R.id.listview_scalable_titleB);
			
			holder.mContentTextView = (TextView)convertView.findViewById(R.id.listview_scalable_contentTv);
			
			((SectionView<String>)convertView).packUp();
		
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Binding runs for new and recycled rows alike, so both text fields are always overwritten
		// with the current item's values.
		CRMSubspecialtyInfoEntity.SubspecialtyInfo_OtherInfoList entity = mList.get(position);
		holder.mTitleButton.setText(entity.section);
		holder.mContentTextView.setText(entity.content);
		
		return convertView;
	}
	
	/**
	 * Caches child views found once per row, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView mImageView;
		public Button mTitleButton;
		public TextView mContentTextView;
	}
	 
	/**
	  * 标题位收缩展开时的监听
	  */
	public interface TitleClickLis{
		/**
		 * Takes no arguments and returns nothing, so a listener learns only that a title was
		 * clicked.
		 */
		void titleClick();
	}

}
