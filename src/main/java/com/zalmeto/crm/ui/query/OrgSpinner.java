/*
 * Provides a spinner for choosing an organization from a popup list. setOrgListEntity uses the
 * popupWindow and orgChooser built in createPopupWindow. It sizes the popup to the number of orgs,
 * sets each org's enableInd from the cached function permissions for the given function code, and
 * selects the first enabled org, or else the first org. Tapping an enabled row sets selectedOrg,
 * updates the text, closes the popup and notifies the listener. Rows that are not enabled are
 * drawn grey and, when explicitly disabled, ignore taps.
 */
package com.zalmeto.crm.ui.query;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.ui.query.entity.OrgListEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.List;

/**
 * 组织结构选择控件
 */
public class OrgSpinner extends BaseSpinner {

	/**
	 * Fired only when the user taps an enabled org, not when setOrgListEntity picks the initial
	 * org.
	 */
	public interface IOrgChangedListener {
		void onOrgChanged();
	}
	
	private OrgListEntity orgListEntity;
	private IOrgChangedListener orgChangedListener;
	private OrgChooser orgChooser;
	/**
	 * Stays null until a non-empty org list is set, and getSelectedOrgId returns "" in that case.
	 */
	private OrgListEntity.OrgEntity selectedOrg;

	public OrgSpinner(Context context) {
		super(context);
	}

	public OrgSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrgSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOrgChangedListener(IOrgChangedListener orgChangedListener) {
		this.orgChangedListener = orgChangedListener;
	}

	/**
	 * A null or empty orgList leaves the popup, the text and the selection unchanged.
	 */
	public void setOrgListEntity(OrgListEntity orgListEntity, String functionCode) {
		this.orgListEntity = orgListEntity;
		if (this.orgListEntity.orgList != null
				&& this.orgListEntity.orgList.size() > 0) {
			// The height is in dp plus 30 px. Fewer than 3 orgs reserve 2*60+4 = 124 dp; 3 to 6
			// orgs get 40 dp per row (5 orgs give 204 dp); 7 or more are capped at 6 rows, 244 dp,
			// and the list scrolls.
			if (orgListEntity.orgList.size() < 3) {
				this.popupWindow
						.setHeight(UiTools.dip2px(getContext(), 2 * 60 + 4) + 30);
			} else if (orgListEntity.orgList.size() < 7) {
				this.popupWindow
						.setHeight(UiTools.dip2px(getContext(), orgListEntity.orgList
										.size() * 40 + 4) + 30);
			} else {
				this.popupWindow.setHeight(UiTools.dip2px(getContext(), 6 * 40 + 4) + 30);
			}
			this.orgChooser.setOrgList(orgListEntity);
			int index = 0;
			boolean isSet = false;
			// Without a cached function list, no enableInd is changed and index stays 0.
			if(CacheUserProfileManager.getInstance()
					.getFunctionListEntity()!=null){
					for(int m=0;m < this.orgListEntity.orgList.size();m++){
						for(int k=0;k<CacheUserProfileManager.getInstance()
						.getFunctionListEntity().orgList.size();k++){
							if(this.orgListEntity.orgList.get(m).orgId
									.equals(CacheUserProfileManager.getInstance()
									.getFunctionListEntity().orgList.get(k).orgId)){
								for(int s=0;s<CacheUserProfileManager.getInstance()
										.getFunctionListEntity().orgList.get(k).functionList.size();s++){
									String functionCodeItem = CacheUserProfileManager.getInstance()
											.getFunctionListEntity().orgList.get(k).functionList.get(s).functionCode;
									Boolean enable = CacheUserProfileManager.getInstance()
											.getFunctionListEntity().orgList.get(k).functionList.get(s).enableInd;
									// For an org found in the cache, enableInd takes the flag of
									// each entry for this function code, and index records the
									// first enabled org. If no org is enabled, index stays 0, so a
									// disabled org can be shown as selected.
									if(functionCodeItem.equals(functionCode)
											&& enable){
										this.orgListEntity.orgList.get(m).enableInd=enable;
										if(!isSet){
											index = m;
											isSet = true;
										}
									}
									if(functionCodeItem.equals(functionCode)
											&& !enable){
										this.orgListEntity.orgList.get(m).enableInd=enable;
									}
								}
							}
						}
					}
			}
			
			this.spinnerTextView.setText(this.orgListEntity.orgList.get(index).orgName);
			this.selectedOrg = this.orgListEntity.orgList.get(index);
		}
	}

	/**
	 * 获得被选中的组织结构ID
	 * @return 被选中的组织结构ID
	 */
	public String getSelectedOrgId() {
		return this.selectedOrg != null ? this.selectedOrg.orgId : "";
	}

	/* (non-Javadoc)
	 * @see com.zalmeto.crm.ui.query.BaseSpinner#createPopupWindow()
	 */
	@Override
	protected void createPopupWindow() {
		this.orgChooser = new OrgChooser(getContext());
		this.orgChooser.getOrgListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tag is the org that getView attached to the row. A null enableInd
						// counts as selectable here, even though the adapter draws it in grey.
						OrgListEntity.OrgEntity temp = (OrgListEntity.OrgEntity) view.getTag();
						if(temp.enableInd == null ||temp.enableInd){
							OrgSpinner.this.selectedOrg = temp;
							popupWindow.dismiss();
							spinnerTextView
							.setText(((OrgListEntity.OrgEntity) view.getTag()).orgName); // 显示组织结构名称
							if (OrgSpinner.this.orgChangedListener != null)
								OrgSpinner.this.orgChangedListener.onOrgChanged(); // 调用Listener，让上一级事件处理调用
						}
					}
				});
		// The popup is half the screen width; the initial 100 dp height is replaced once
		// setOrgListEntity runs.
		this.popupWindow = new PopupWindow(orgChooser,
				getResources().getDisplayMetrics().widthPixels / 2,
				UiTools.dip2px(getContext(), 100));
		this.popupYOff = -11;
	}

	/**
	 * 组织结构选择列表
	 */
	class OrgChooser extends LinearLayout {

		private ListView orgListView; // 组织结构列表ListView

		public OrgChooser(Context context) {
			super(context);
			this.createView();
		}

		/**
		 * Each call installs a new adapter built over the given org list.
		 */
		public void setOrgList(OrgListEntity followedOrgListEntity) {
			this.orgListView.setAdapter(new OrgListAdpater(
					followedOrgListEntity.orgList));
		}

		/**
		 * @return 组织结构列表ListView
		 */
		public ListView getOrgListView() {
			return orgListView;
		}

		private void createView() {
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating into this view must come before the findViewById lookup below.
			inflater.inflate(R.layout.view_query_popup_orglist, this, true);
			this.setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.leftMargin = UiTools.dip2px(getContext(), 5);
			layoutParams.rightMargin = UiTools.dip2px(getContext(), 5);
			layoutParams.topMargin = UiTools.dip2px(getContext(), 5);
			layoutParams.bottomMargin = UiTools.dip2px(getContext(), 5);
			this.setLayoutParams(layoutParams);
			this.orgListView = (ListView) this
					.findViewById(R.id.orgchooser_listview);
		}
	}
	
	/**
	 * 组织结构选择列表的ListView的Adapter
	 */
	class OrgListAdpater extends ListAdapter<OrgListEntity.OrgEntity> {

		public OrgListAdpater(List<OrgListEntity.OrgEntity> list) {
			super(list);
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			// Styling is applied only when a new TextView is created. The text, tag and colour are
			// set on every bind, because a recycled view still carries the previous row's values.
			if (convertView == null) {
				convertView = new TextView(getContext());
				textView = (TextView) convertView;
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(14);
				textView.setHeight(UiTools.dip2px(getContext(), 40));
				textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.comm_item_click_selector));
				textView.setTextColor(getResources().getColor(R.color.color_636363));
			} else {
				textView = (TextView) convertView;
			}
			textView.setText(((OrgListEntity.OrgEntity) getItem(position)).orgName);
			textView.setTag(getItem(position));
			
			// Only an enableInd that is true gives the dark text; both null and false give grey.
			if (((OrgListEntity.OrgEntity) getItem(position)).enableInd != null && ((OrgListEntity.OrgEntity) getItem(position)).enableInd) {
				textView.setTextColor(getResources().getColor(
						R.color.color_636363));
			} else {
				textView.setTextColor(getResources()
						.getColor(R.color.color_909090));
			}
			return convertView;
		}
	}
}
