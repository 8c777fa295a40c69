/*
 * Shows subspecialties as fixed-size grid cells, each with a name and an icon looked up by
 * drawable name. The constructor derives, once, the cell height and the icon's size and margins
 * from the given cell width using fixed ratios. getView applies them to each newly inflated cell.
 * Data arrives through setmList, and until then the count is zero.
 */
package com.zalmeto.crm.ui.hospital.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.hospital.entity.CRMSubspecialtyListEntity;
import com.zalmeto.crm.ui.tools.UiTools;

import java.math.BigDecimal;
import java.util.List;

/**
 * 楼层专科Adapter
 */
public class SubspecialtyItemAdapter extends BaseAdapter{
	
	private BaseActivity mContext;
	private List<CRMSubspecialtyListEntity.SubspecialtyList_SubspecialtyList> mList;
	private int mCellWidth;
	private int mCellHeight;
	private int mImageWidth;
	private int mImageMarginTop;
	private int mImageMarginLeft;
	private AbsListView.LayoutParams mCellParams;
	private RelativeLayout.LayoutParams mImageParams;
	 
	public SubspecialtyItemAdapter(BaseActivity context,int cellWidth){
		mContext = context;
		mCellWidth = cellWidth;
		// Height is the width times 197/181, which is rounded to 1.088. For example, width 181
		// gives 196.928, and intValue truncates that to 196.
		mCellHeight = (new BigDecimal(cellWidth).multiply(new BigDecimal(197).divide(new BigDecimal(181),3,BigDecimal.ROUND_HALF_UP))).intValue();
		// Icon side is the width times 316/530, which is rounded to 0.596. For example, width 530
		// gives 315.88, truncated to 315.
		mImageWidth = (new BigDecimal(cellWidth).multiply(new BigDecimal(316).divide(new BigDecimal(530),3,BigDecimal.ROUND_HALF_UP))).intValue();
		// Top margin is the width times 47/575, which is rounded to 0.082. For example, width 575
		// gives 47.15, truncated to 47.
		mImageMarginTop = (new BigDecimal(cellWidth).multiply(new BigDecimal(47).divide(new BigDecimal(575),3,BigDecimal.ROUND_HALF_UP))).intValue();
		// Left margin is the width times 97/530, which is rounded to 0.183. For example, width 530
		// gives 96.99, truncated to 96.
		mImageMarginLeft= (new BigDecimal(cellWidth).multiply(new BigDecimal(97).divide(new BigDecimal(530),3,BigDecimal.ROUND_HALF_UP))).intValue();
	}

	/**
	 * Only stores the list reference, and the adapter is not notified of the change here.
	 */
	public void setmList(List<CRMSubspecialtyListEntity.SubspecialtyList_SubspecialtyList> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A list that has not been set yet reads as zero items.
		return mList!=null?mList.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids do not stay attached to items when the list
		// changes.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		
		if(convertView==null){
			// Inflated with a null parent, so the cell has no usable layout params from XML, which
			// is why explicit params are set just below.
			convertView = UiTools.getLayoutInflater().inflate(R.layout.listitem_introduction_subspecialtyitem, null);
			
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.hospital_subspecialty_item_title);
			holder.image =(ImageView)convertView.findViewById(R.id.hospital_subspecialty_item_imageview);
			
			
			//item的大小
			mCellParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mCellHeight);
			// Gives each new cell full width and the derived fixed height. Each cell gets its own
			// params object, and the field only holds the latest one.
			convertView.setLayoutParams(mCellParams);
			
			//imageview的大小和margin值
			mImageParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			// The cast above requires the icon's parent in this layout to be a RelativeLayout.
			// Width and height are set equal, so the icon is square.
			mImageParams.width = mImageWidth;
			mImageParams.height = mImageWidth;
			// Only the left and top margins are set, and right and bottom stay zero.
			mImageParams.setMargins(mImageMarginLeft, mImageMarginTop, 0, 0);
	 	    holder.image.setLayoutParams(mImageParams);
	 	   
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		CRMSubspecialtyListEntity.SubspecialtyList_SubspecialtyList entity = mList.get(position);
	 	holder.title.setText(entity.name);
	 	// subId is rebound on every call, so a recycled holder carries the current item's id.
	 	holder.subId = entity.subId;
	 	// iconCode is resolved as a drawable name in this package. A null or empty code falls back
	 	// to the fixed name sspm_0000.
	 	if(!TextUtils.isEmpty(entity.iconCode)){
	 		holder.image.setImageResource(mContext.getResources().getIdentifier(entity.iconCode, "drawable", mContext.getPackageName()));
	 	}else{
	 		holder.image.setImageResource(mContext.getResources().getIdentifier("sspm_0000", "drawable", mContext.getPackageName()));
	 	}
		return convertView;
	}
	
	public class ViewHolder{
		
		public TextView title;
		public ImageView image;
		public String subId;
	}

}
