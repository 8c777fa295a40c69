/*
 * Builds the home-screen block that previews up to two packages and a "more" label, mirroring the
 * activity block but filling rows through UiTools.setPackageData. Construction inflates the layout
 * and sends all three views' taps to onClick. setData keeps the list that onClick later indexes by
 * position, so it must be called before any row is tapped.
 */
package com.zalmeto.crm.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.main.entity.PackagesAndActicities;
import com.zalmeto.crm.ui.soldpackage.PackageDetailActivity;
import com.zalmeto.crm.ui.soldpackage.PackageListActivity;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.List;

public class MainTopPackageLayout extends FrameLayout implements View.OnClickListener{
	private TextView mTotalCount;
	private View mFirstItem;
	private View mSecondItem;
	private List<PackagesAndActicities.Package> mDataList;
	
	public MainTopPackageLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MainTopPackageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MainTopPackageLayout(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		// Inflated without a parent; the addView call that follows gives it MATCH_PARENT width and
		// WRAP_CONTENT height, and only after that can findViewById reach its children.
		View view = UiTools.getLayoutInflater(context).inflate(R.layout.view_main_top_packages, null, false);
		addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTotalCount = (TextView) findViewById(R.id.main_package_count);
		mFirstItem = findViewById(R.id.main_package_first_item);
		mSecondItem = findViewById(R.id.main_package_second_item);
		
		mTotalCount.setOnClickListener(this);
		mFirstItem.setOnClickListener(this);
		mSecondItem.setOnClickListener(this);
	}
	
	public void setTotalCount(String totalCount){
		// Fills totalCount into the placeholder of the main_more format string.
		mTotalCount.setText(String.format(getContext().getString(R.string.main_more),totalCount));
	}
	
	/**
	 * At least one element is required because index 0 is read directly; a one-element list hides
	 * the second row, so a tap on it that would read index 1 cannot occur.
	 */
	public void setData(List<PackagesAndActicities.Package> list){
		mDataList = list;
		UiTools.setPackageData(mFirstItem, list.get(0));
		if(list.size()>1){
			mSecondItem.setVisibility(View.VISIBLE);
			UiTools.setPackageData(mSecondItem, list.get(1));
		}else{
			mSecondItem.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.main_package_count:
			// The count label opens the full package list; the item rows open
			// PackageDetailActivity for that row's packageId with an empty string and the
			// "enteroutehome" tag.
			UiTools.startActivity(getContext(), PackageListActivity.class);
			break;
		case R.id.main_package_first_item:
			PackageDetailActivity.launch(getContext(), mDataList.get(0).packageId, "", "enteroutehome");
			break;
		case R.id.main_package_second_item:
			PackageDetailActivity.launch(getContext(), mDataList.get(1).packageId, "", "enteroutehome");
			break;
		}
	}
}
