/*
 * Supplies the items of a FancyCoverFlow, one per user, each showing an avatar with a frame drawn
 * over it and the nickname below. The constructor converts fixed dip sizes into pixels and stores
 * them in static fields. CustomViewGroup reads those fields when it builds an item, so an adapter
 * must be constructed before any item view is created. The user list is given through setList and
 * read by getCount and getCoverFlowItem on each call.
 */
package com.zalmeto.crm.ui.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.entity.User;

import java.util.List;

public class UserCoverFlowAdapter extends FancyCoverFlowAdapter {

	/**
	 * Pixel sizes computed from dips by the constructor; being static, they are shared by all
	 * instances and overwritten by each new one.
	 */
	private static int IMAGE_WIDTH;
	private static int IMAGE_HEIGHT;
	private static int COVER_FLOW_WIDTH;
	private static int COVER_FLOW_HEIGHT;
	private static int PADDING;
	private static int PADDINT_TOP;
	
	private Context mContext;
	private List<User> mList;
	
	public UserCoverFlowAdapter(Context context){
		mContext = context;
		
		IMAGE_WIDTH = ScreenAdjustManager.getInstance(mContext).dip2px(100.0f);
		IMAGE_HEIGHT = ScreenAdjustManager.getInstance(mContext).dip2px(100.0f);
		COVER_FLOW_WIDTH = ScreenAdjustManager.getInstance(mContext).dip2px(105.0f);
		COVER_FLOW_HEIGHT = ScreenAdjustManager.getInstance(mContext).dip2px(155.0f);
		PADDING = ScreenAdjustManager.getInstance(mContext).dip2px(10.0f);
		PADDINT_TOP = ScreenAdjustManager.getInstance(mContext).dip2px(5.0f);
	}
	
	@Override
	public int getCount() {
		// No list yet means an empty cover flow.
		return mList == null? 0 : mList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the item id.
		return i;
	}

	@Override
	public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
		
		CustomViewGroup customViewGroup = null;
		
		// A reusable view here is one this adapter created earlier, so the cast to CustomViewGroup
		// holds; new items get a 105 by 155 dip frame and a 10 dip top padding.
		if (reuseableView != null) {
			customViewGroup = (CustomViewGroup) reuseableView;
		}
		else {
			customViewGroup = new CustomViewGroup(viewGroup.getContext());
			customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(COVER_FLOW_WIDTH, COVER_FLOW_HEIGHT));
			customViewGroup.setPadding(0, PADDING, 0, 0);
		}
		
		User entity = mList.get(i);
		
		// Users without an avatar path get an empty image over the placeholder background.
		if (TextUtils.isEmpty(entity.imagepath)) {
			customViewGroup.imageView.setImageDrawable(null);
			customViewGroup.imageView.setBackgroundResource(R.drawable.user_login_avatar_bg);
		} else
			BitmapManager.loadImage(customViewGroup.imageView, entity.imagepath);
		
		customViewGroup.textView.setText(entity.nickname);
		
		return customViewGroup;
	}

	class ViewHolder {
		public ImageView mImageView;
		public TextView mTitleTv;
	}
	
	/**
	 * Vertical item layout: a FrameLayout stacking the avatar and its frame overlay, then the
	 * nickname.
	 */
	private class CustomViewGroup extends LinearLayout {

		public ImageView imageView;
		private TextView textView;
		public ImageView imageViewBg;
		
		private CustomViewGroup(Context context) {
			super(context);
			
			setOrientation(LinearLayout.VERTICAL);
			setWeightSum(5);
			
			imageView = new ImageView(context);
			textView = new TextView(context);
			imageViewBg = new ImageView(context);
			
			FrameLayout fl = new FrameLayout(context);
			
			LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
			imageView.setLayoutParams(imageLayoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setAdjustViewBounds(true);
			
			// Both images share one 100 by 100 dip layout params object, and imageViewBg is added
			// after imageView so the frame is drawn on top of the avatar.
			imageViewBg.setLayoutParams(imageLayoutParams);
			imageViewBg.setBackgroundResource(R.drawable.user_login_avatar_frontbg);
			imageViewBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViewBg.setAdjustViewBounds(true);
			
			fl.addView(imageView);
			fl.addView(imageViewBg);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(layoutParams);
			textView.setTextColor(context.getResources().getColor(R.color.color_2b2b2b));
			// 18 is in scaled pixels, the default unit of TextView.setTextSize.
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setPadding(0, PADDINT_TOP, 0, 0);
			
			addView(fl);
			addView(textView);
		}
	}
	
	
	/**
	 * Keeps the given list by reference; later getCount and getCoverFlowItem calls read it
	 * directly.
	 */
	public void setList(List<User> list) {
		this.mList = list;
	}
}
