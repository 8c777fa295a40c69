/*
 * Builds the home-screen block that previews up to two activities from a list plus a "more" label,
 * and routes taps to the list or detail screens. Construction inflates the block's layout and
 * wires all three tappable views to this class's own onClick. setData stores the list and fills
 * the first row and, when present, the second; onClick later reads that same stored list by index,
 * so setData must run before the rows are tapped.
 */
package com.zalmeto.crm.ui.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.ui.activity.ActivityDetailActivity;
import com.zalmeto.crm.ui.activity.ActivityListActivity;
import com.zalmeto.crm.ui.main.entity.PackagesAndActicities;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.List;

public class MainTopActivityLayout extends FrameLayout implements View.OnClickListener{
	private TextView mTotalCount;
	private View mFirstItem;
	private View mSecondItem;
	private List<PackagesAndActicities.Activity> mDataList;
	
	/**
	 * Every constructor ends in init, so however the view is created its children exist and have
	 * listeners.
	 */
	public MainTopActivityLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MainTopActivityLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MainTopActivityLayout(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		// The layout is inflated without a parent, so the next line's addView supplies its width
		// (MATCH_PARENT) and height (WRAP_CONTENT).
		View view = UiTools.getLayoutInflater(context).inflate(R.layout.view_main_top_activities, null, false);
		addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The lookups only succeed after addView, because findViewById searches this frame's own
		// children.
		mTotalCount = (TextView) findViewById(R.id.main_activity_count);
		mFirstItem = findViewById(R.id.main_activity_first_item);
		mSecondItem = findViewById(R.id.main_activity_second_item);
		
		mTotalCount.setOnClickListener(this);
		mFirstItem.setOnClickListener(this);
		mSecondItem.setOnClickListener(this);
	}
	
	public void setTotalCount(String totalCount){
		// The main_more string resource is used as a format pattern, with totalCount filled into
		// its placeholder.
		mTotalCount.setText(String.format(getContext().getString(R.string.main_more),totalCount));
	}
	
	/**
	 * The list must hold at least one element, since index 0 is read unconditionally; with exactly
	 * one, the second row is hidden (GONE), so it can take no tap that would read index 1.
	 */
	public void setData(List<PackagesAndActicities.Activity> list){
		mDataList = list;
		setData(mFirstItem, list.get(0));
		if(list.size()>1){
			mSecondItem.setVisibility(View.VISIBLE);
			setData(mSecondItem, list.get(1));
		}else{
			mSecondItem.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills one row from an Activity entry by looking up the fixed soldactivity_* ids inside the
	 * given row view.
	 */
	private void setData(View v, PackagesAndActicities.Activity data){
		UiTools.setText(v, R.id.soldactivity_activitydesc, data.name);
		// An empty price shows the "free" marker and clears the price text; otherwise the price is
		// shown behind a yuan sign, e.g. "30" becomes "￥30".
		if (TextUtils.isEmpty(data.price)) {
			v.findViewById(R.id.soldactivity_free).setVisibility(View.VISIBLE);
			UiTools.setText(v, R.id.soldactivity_salePrice, null);
		} else {
			v.findViewById(R.id.soldactivity_free).setVisibility(View.GONE);
			UiTools.setText(v, R.id.soldactivity_salePrice,
					String.format("￥%s", data.price));
		}
		
		UiTools.setText(v, R.id.soldactivity_date, data.activityDatetime);
		
		// Quantity text, traced: sold "5", limit "20" gives "已报  5/20人"; sold empty, limit "20"
		// gives "限报  20人"; sold "5", limit empty gives "已报  5人"; both empty gives an empty string.
		String text = "已报  " + data.saledQty;
		if (!StringUtils.isEmpty(data.limitQty) && StringUtils.isEmpty(data.saledQty)) {
			text = "限报  " +data.limitQty;
		}
		if (!StringUtils.isEmpty(data.limitQty ) && !StringUtils.isEmpty(data.saledQty)) {
			text = text + "/" + data.limitQty ;
		}
		if(StringUtils.isEmpty(data.limitQty) && StringUtils.isEmpty(data.saledQty)){
			text = "";
		}
		// The "人" suffix is only appended to non-empty text, so the both-empty case leaves the
		// field blank.
		if (TextUtils.isEmpty(text)) {
			UiTools.setText(v, R.id.soldactivity_leftQty, text);
		} else {
			UiTools.setText(v, R.id.soldactivity_leftQty, text + "人");
		}
		UiTools.setText(v, R.id.soldactivity_summary, data.summary);
		UiTools.setText(v, R.id.soldactivity_orgDesc, data.orgName);
		BitmapManager.loadImage((ImageView) v
				.findViewById(R.id.soldactivity_imagePath), data.imagePath);
		
		// The recommended badge takes no space (GONE) when recommendInd is false.
		v.findViewById(R.id.soldactivity_recommendInd).setVisibility(data.recommendInd?View.VISIBLE: View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.main_activity_count:
			UiTools.startActivity(getContext(), ActivityListActivity.class);
			break;
		case R.id.main_activity_first_item:
			// Detail launches pass the clicked entry's activityId, an empty string and the
			// "enteroutehome" tag.
			ActivityDetailActivity.launch(getContext(), mDataList.get(0).activityId, "", "enteroutehome");
			break;
		case R.id.main_activity_second_item:
			ActivityDetailActivity.launch(getContext(), mDataList.get(1).activityId, "", "enteroutehome");
			break;
		}
	}
}
