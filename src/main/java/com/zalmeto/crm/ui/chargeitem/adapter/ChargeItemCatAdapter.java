/*
 * Shows charge-item categories as rows of an icon and a name. A category's catIconCode is used as
 * a drawable resource name only when two things hold: it appears in the icon code list given to
 * the constructor, and it resolves to a real resource. Every other case falls back to a default
 * drawable. The icon background comes from catIconColor and stays transparent when that is empty.
 */
package com.zalmeto.crm.ui.chargeitem.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.tools.Logger;
import com.zalmeto.crm.ui.chargeitem.entity.ChargeItemCatEntity.ChargeItemCat;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.ArrayList;
import java.util.List;

/**<p>收费项目分类adapter</p>
 */
public class ChargeItemCatAdapter extends BaseAdapter {

	private List<ChargeItemCat> mList;
	private Context mContext;
	/**
	 * Icon codes that may be looked up as drawable names; the constructor replaces this list with
	 * its argument.
	 */
	public ArrayList<String> chargeItemIconCodeIdList = new ArrayList<>();
	
	public void setmList(List<ChargeItemCat> mList) {
		this.mList = mList;
	}
	
	public ChargeItemCatAdapter(Context context,ArrayList<String> chargeItemIconCodeIdList){
		mContext = context;
		this.chargeItemIconCodeIdList = chargeItemIconCodeIdList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = UiTools.getLayoutInflater().inflate(
					R.layout.listitem_chargeitem_cat, null);
			holder = new ViewHolder();
			holder.catIcon = (ImageView) convertView.findViewById(R.id.chargeitem_cat_icon);
			holder.catName = (TextView) convertView.findViewById(R.id.chargeitem_cat_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
			// There is no null guard here; getView runs only for positions below getCount, which
			// is 0 for a null list.
			ChargeItemCat entity = mList.get(position);
			
			Logger.i(entity.catName);
			
			holder.catName.setText(entity.catName);
			// catId and catCode are stored on the holder, which stays reachable through the row
			// view's tag.
			holder.catId = entity.catId;
			holder.catCode = entity.catCode;
			
			if(TextUtils.isEmpty(entity.catIconCode))
				holder.catIcon.setImageResource(R.drawable.ity_0000);
			else{
				// A code that is in the list but has no matching drawable gets id 0 from
				// getIdentifier, and the id check below then shows the default icon.
				if(chargeItemIconCodeIdList.contains(entity.catIconCode)){ 
					int id = mContext.getResources().getIdentifier(entity.catIconCode, "drawable", mContext.getPackageName());
					if(id > 0){
						holder.catIcon.setImageResource(id);
					}else{
						holder.catIcon.setImageResource(R.drawable.ity_0000);
					}
				}else{
					holder.catIcon.setImageResource(R.drawable.ity_0000);
				}
			}
			// Every branch sets both the image and the background, so a recycled row never keeps
			// the previous category's icon or color. A non-empty catIconColor must be a string
			// that Color.parseColor accepts.
			if(TextUtils.isEmpty(entity.catIconColor))
				holder.catIcon.setBackgroundColor(Color.TRANSPARENT);
			else
				holder.catIcon.setBackgroundColor(Color.parseColor(entity.catIconColor));
			
		return convertView;
	}
	
	@Override
	public int getCount() {
		
		return null != mList ? mList.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		
		return mList.get(position);

	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public String catId;
		public String catColor;
		public String catCode;
		public ImageView catIcon;
		public TextView catName;
	}
}
