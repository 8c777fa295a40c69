/*
 * Binds PersonalInfoEntity.IdTypeEntity items to listitem_simple_text rows and shows each item's
 * idTypeDesc. List storage and lookups come from ListAdapter, and row views are reused through a
 * tag holder.
 */
package com.zalmeto.crm.ui.user.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.user.entity.PersonalInfoEntity;

public class IdTypeListAdapter extends ListAdapter<PersonalInfoEntity.IdTypeEntity> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_simple_text, null);
			holder = new ViewHolder();
			holder.mTextView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads mList directly; positions always come from below getCount, which is 0 for a null
		// list.
		holder.mTextView.setText(mList.get(position).idTypeDesc);
		return convertView;
	}

	class ViewHolder {
		public TextView mTextView;
	}

}
