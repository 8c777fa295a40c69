/*
 * Lists news categories, each with a name and a follow checkbox. When the user toggles a checkbox,
 * the adapter calls the SubscriptionAction with follow or unfollow and the category id.
 */
package com.zalmeto.crm.ui.news.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.news.entity.NewsCatList;
import com.zalmeto.crm.ui.tools.ListAdapter;

public class NewsCatAdapter extends ListAdapter<NewsCatList.NewsCategory> {

	private SubscriptionAction mSubscriptionAction;

	/**
	 * Cleared while getView sets a checkbox from data, so that changes made by the code are not
	 * reported as user actions.
	 */
	private boolean isUserOperating;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_news_cat, null);
			holder = new ViewHolder();
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.news_cat_checkbox);
			holder.mTextView = (TextView) convertView.findViewById(R.id.news_cat_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsCatList.NewsCategory entity = mList.get(position);
		holder.mTextView.setText(entity.catName);
		// A recycled row still has its previous listener attached when setChecked runs, so without
		// this flag that listener would report a follow or unfollow the user never made.
		isUserOperating = false;
		// A null followInd counts as not followed.
		if (entity.followInd != null && entity.followInd) {
			holder.mCheckBox.setChecked(true);
		} else {
			holder.mCheckBox.setChecked(false);
		}
		isUserOperating = true;

		holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isUserOperating) {
					NewsCatList.NewsCategory entity = mList.get(position);
					if (isChecked) {
						mSubscriptionAction.follow(entity.catId);
					} else {
						mSubscriptionAction.unfollow(entity.catId);
					}
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		public CheckBox mCheckBox;
		public TextView mTextView;
	}

	/**
	 * Must be called before the user can toggle a box, because the listener calls the action
	 * without a null check.
	 */
	public void setSubscriptionAction(SubscriptionAction mSubscriptionAction) {
		this.mSubscriptionAction = mSubscriptionAction;
	}

	public interface SubscriptionAction {

		public void follow(String catId);

		public void unfollow(String catId);

	}

}
