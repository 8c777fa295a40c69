/*
 * Supplies cover-flow items for a hospital group, each an image above an organisation name. The
 * constructor converts fixed dp sizes to pixels, and setList provides the entries.
 * getCoverFlowItem builds or reuses a vertical CustomViewGroup and fills it from the entry at a
 * position. It loads the image from the entry's path, or falls back to a default drawable when
 * there is no path.
 */
package com.zalmeto.crm.ui.hospital.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.ui.hospital.entity.CRMHospitalGroupEntity.HospitalGroup_OrgList;

import java.util.List;

/**
 * 
 * 医疗集团adapter
 */
public class CoverFlowAdapter extends FancyCoverFlowAdapter {
	private Context mContext;
	private List<HospitalGroup_OrgList> mList;
	/**
	 * These sizes are static, so all instances share them, and the most recent constructor's
	 * dp-to-pixel results apply to every instance.
	 */
	private static int IMAGE_WIDTH;
	private static int IMAGE_HEIGHT;
	private static int PADDING;
	private static int PADDINT_TOP;
	private static int COVER_FLOW_WIDTH;
	private static int COVER_FLOW_HEIGHT;

	public CoverFlowAdapter(Context mContext) {
		this.mContext = mContext;
		IMAGE_WIDTH = ScreenAdjustManager.getInstance(mContext).dip2px(160);
		IMAGE_HEIGHT = ScreenAdjustManager.getInstance(mContext).dip2px(120);
		COVER_FLOW_WIDTH = ScreenAdjustManager.getInstance(mContext).dip2px(160);
		COVER_FLOW_HEIGHT = ScreenAdjustManager.getInstance(mContext).dip2px(170);
		PADDING = ScreenAdjustManager.getInstance(mContext).dip2px(10);
		PADDINT_TOP = ScreenAdjustManager.getInstance(mContext).dip2px(0);
	}

	@Override
	public int getCount() {
		// getCount is 0 until setList provides a list. getItem and getCoverFlowItem read mList
		// directly, so the list must be set before items are requested.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public HospitalGroup_OrgList getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getCoverFlowItem(int position, View reuseableView,
			ViewGroup parent) {
		CustomViewGroup customViewGroup = null;
		// A reused view is cast to CustomViewGroup as built below. A new view gets the fixed cover
		// size and a 10dp top padding.
		if (reuseableView != null) {
			customViewGroup = (CustomViewGroup) reuseableView;
		} else {
			customViewGroup = new CustomViewGroup(parent.getContext());
			customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(
					COVER_FLOW_WIDTH, COVER_FLOW_HEIGHT));
			customViewGroup.setPadding(0, PADDING, 0, 0);
		}

		HospitalGroup_OrgList entity = mList.get(position);
		// With no path, the view shows the default drawable.
		if (!TextUtils.isEmpty(entity.imagePath)) {
			BitmapManager.loadImage(customViewGroup.getImageView(), entity.imagePath);
		} else {
			customViewGroup.getImageView().setImageResource(R.drawable.comm_default);
		}
		customViewGroup.textView.setText(entity.orgName);
		return customViewGroup;
	}

	public void setList(List<HospitalGroup_OrgList> list) {
		// The adapter keeps the caller's list reference as given rather than a copy.
		mList = list;
	}

	/**
	 * A vertical layout with a 160x120dp FIT_XY image that starts on the default drawable, and
	 * below it an 18sp horizontally centred text that fills the remaining space.
	 */
	private class CustomViewGroup extends LinearLayout {
		public ImageView imageView;
		private TextView textView;

		private CustomViewGroup(Context context) {
			super(context);
			this.setOrientation(LinearLayout.VERTICAL);
			setWeightSum(5);
			imageView = new ImageView(context);
			textView = new TextView(context);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
					IMAGE_WIDTH, IMAGE_HEIGHT);

			imageView.setLayoutParams(imageLayoutParams);
			imageView.setImageResource(R.drawable.comm_default);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			textView.setLayoutParams(layoutParams);
			textView.setTextColor(context.getResources().getColor(
					R.color.color_0080d7));
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);

			addView(imageView);
			addView(textView);
		}

		private ImageView getImageView() {
			return imageView;
		}
	}

	class ViewHolder {
		public ImageView mImageView;
		public TextView mTitleTv;
	}
}
