/*
 * Binds one activity record per list row: getView reuses or inflates the row layout, takes the
 * record at that position from the inherited mList and passes both to setData. setData fills the
 * texts, the price or free marker, a quantity label, the image and the recommended marker.
 */
package com.zalmeto.crm.ui.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.ui.activity.entity.Activities;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.tools.UiTools;

public class ActivityAdapter extends ListAdapter<Activities.Activity>{
	
	private Context mContext;
	
	public ActivityAdapter(Context context) {
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// A recycled row is reused as is, which works because setData rewrites every view it
			// touches and toggles both markers each time.
			convertView = mInflater.inflate(R.layout.listitem_activitybrowser, null, false);
		}
		Activities.Activity activity = mList.get(position);
		setData(convertView,activity);
		return convertView;
	}
	
	private void setData(View view, Activities.Activity activity){
		UiTools.setText(view, R.id.soldactivity_activitydesc, activity.activityName);
		// An empty or null salePrice shows the free marker and clears the price text; otherwise
		// the marker hides and the price gets a currency prefix, so 30 becomes ￥30.
		if(TextUtils.isEmpty(activity.salePrice)) {
			view.findViewById(R.id.soldactivity_free).setVisibility(View.VISIBLE);
			UiTools.setText(view, R.id.soldactivity_salePrice, null);
		}else {
			view.findViewById(R.id.soldactivity_free).setVisibility(View.GONE);
			UiTools.setText(view, R.id.soldactivity_salePrice, String.format("￥%s", activity.salePrice));
		}
		UiTools.setText(view, R.id.soldactivity_date, activity.activityDatetime);
		// Worked cases: registedQty 3 and limitQty 10 give the registered prefix, 3/10 and the
		// unit suffix; only limitQty 10 switches to the limit prefix with 10; neither empties the
		// label and drops the suffix.
		String activityQty = "已报  " + activity.registedQty;
		if(!StringUtils.isEmpty(activity.limitQty) && StringUtils.isEmpty(activity.registedQty)) {
			activityQty = "限报  " + activity.limitQty;
		}
		if(!StringUtils.isEmpty(activity.limitQty) && !StringUtils.isEmpty(activity.registedQty)) {
			activityQty += "/" + activity.limitQty;
		}
		if(StringUtils.isEmpty(activity.limitQty) && StringUtils.isEmpty(activity.registedQty)) {
			activityQty = "";
		}
		if(TextUtils.isEmpty(activityQty)) {
			UiTools.setText(view, R.id.soldactivity_leftQty, activityQty);
		}else {
			UiTools.setText(view, R.id.soldactivity_leftQty, activityQty + "人");	
		}
		UiTools.setText(view, R.id.soldactivity_summary, activity.introSummary);
		UiTools.setText(view, R.id.soldactivity_orgDesc, activity.orgName);
		BitmapManager.loadImage((ImageView)view.findViewById(R.id.soldactivity_imagePath), activity.imagePath);
		
		// The recommended marker is visible only when recommendInd is true.
		view.findViewById(R.id.soldactivity_recommendInd).setVisibility(activity.recommendInd?View.VISIBLE:View.GONE);
		
	}
	
	

}
