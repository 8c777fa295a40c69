/*
 * Binds subspecialty schedule entries into rows with an icon, a description, an introduction and a
 * booking button, and reports booking taps to a listener set through setItemButtonClick. The icon
 * is a drawable looked up by name at bind time from the entry's icon code. Rows reuse a ViewHolder
 * kept in the view tag. Bookable rows get new listeners that capture the position, and full rows
 * lose their listeners.
 */
package com.zalmeto.crm.ui.booking.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalmeto.crm.R;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.ui.booking.entity.SchemaListEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.user.entity.FollowDoctorEntity;

public class SchemaSubspecialtyAdapter extends ListAdapter<SchemaListEntity.SubSchema> {
  
  /**
   * Receives the adapter position that was captured when the tapped row was last bound.
   */
  public interface SchemaSubItemButtonClick {
    void clickSubBookingButton(int position);
  }
  
  /**
   * Null until setItemButtonClick is called; each listener reads it at tap time, so taps made
   * before then are ignored.
   */
  private SchemaSubItemButtonClick mItemButtonClick;
  private DisplayImageOptions options = new DisplayImageOptions.Builder()
     .showImageForEmptyUri(R.drawable.comm_default_careprovider)  // 设置图片Uri为空或是错误的时候显示的图片
     .showImageOnFail(R.drawable.comm_default_careprovider)       // 设置图片加载/解码过程中错误时候显示的图片
     .showImageOnLoading(R.drawable.comm_default_careprovider)   // 设置图片在下载期间显示的图片
     .cacheInMemory(true)                // 设置下载的图片是否缓存在内存中
     .build();  
  
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder lViewHolder;
    // Child views are looked up once, when a row is inflated; recycled rows reuse the holder from
    // the tag.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.listitem_booking_schema_sub, null);
      lViewHolder = new ViewHolder();
      lViewHolder.mHeaderTv = (TextView) convertView.findViewById(R.id.header_text);
      lViewHolder.mHeadIv = (ImageView) convertView.findViewById(R.id.followdoctor_headIv);
      lViewHolder.mNameTv = (TextView) convertView.findViewById(R.id.followdoctor_nameTv);
      lViewHolder.mSubDescTv = (TextView) convertView.findViewById(R.id.followdoctor_subdescTv);
      lViewHolder.mIntroduceTv = (TextView) convertView.findViewById(R.id.followdoctor_introduceTv);
      lViewHolder.mBookingB = (Button) convertView.findViewById(R.id.followdoctor_bookingB);
      lViewHolder.mHeaderParent = convertView.findViewById(R.id.followdoctor_header_parent);
      lViewHolder.mClickableIv = (ImageView) convertView.findViewById(R.id.followdoctor_clickableIv);
      lViewHolder.mBookingIcon = convertView.findViewById(R.id.followdoctor_booking_icon);
      convertView.setTag(lViewHolder);
    }
    else {
      lViewHolder = (ViewHolder) convertView.getTag();
    }
    
    SchemaListEntity.SubSchema lEntity = mList.get(position);
    
    lViewHolder.mNameTv.setText(lEntity.regnTypeDesc);
    // The icon code is used as a drawable name and resolved in the app's package through
    // getIdentifier, so a new icon needs only a drawable with that name. An empty or null code
    // uses the drawable named sspm_0000 instead.
    if (!TextUtils.isEmpty(lEntity.subIconCode)) {
      lViewHolder.mHeadIv.setImageResource(CommUtils.getAppContext().getResources().getIdentifier(lEntity.subIconCode, "drawable", CommUtils.getAppContext().getPackageName()));
    }
    else {
      lViewHolder.mHeadIv.setImageResource(CommUtils.getAppContext().getResources().getIdentifier("sspm_0000", "drawable", CommUtils.getAppContext().getPackageName()));
    }
    lViewHolder.mIntroduceTv.setText(lEntity.subIntroduce);

    // Each branch sets the button text, the background and both listeners, so a recycled row shows
    // nothing of its previous entry.
    if (lEntity.bookableInd) {
      lViewHolder.mBookingB.setText("预约");
      lViewHolder.mBookingB.setBackgroundResource(R.drawable.booking_booking_bt_bg);
      // Tapping the icon area or the button gives the same callback for this row. Because position
      // is final, the listener keeps the row index it was bound with.
      lViewHolder.mClickableIv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
          if (mItemButtonClick != null) {
            mItemButtonClick.clickSubBookingButton(position);
          }
        }
      });
      lViewHolder.mBookingB.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
          if (mItemButtonClick != null) {
            mItemButtonClick.clickSubBookingButton(position);
          }
        }
      });
    }
    else {
      lViewHolder.mBookingB.setText("已满");
      lViewHolder.mBookingB.setBackgroundResource(R.drawable.booking_full_bt_bg);
      // a recycled view may still carry the listener of another row
      lViewHolder.mClickableIv.setOnClickListener(null);
      lViewHolder.mBookingB.setOnClickListener(null);
    }
    return convertView;
  }
  
  /**
   * Caches the child views found at inflation, so later binds skip findViewById.
   */
  public class ViewHolder {
    public ImageView        mHeadIv;
    public TextView         mHeaderTv;
    public TextView         mNameTv;
    public TextView         mSubDescTv;
    public TextView         mIntroduceTv;
    public Button           mBookingB;
    public ImageView        mClickableIv;
    public FollowDoctorEntity.FollowDoctor_OrgList mData;
    public TextView         mMainPositionalTv;
    public View             mHeaderParent;
    private View    mBookingIcon;
  }
  
  /**
   * Replaces any earlier listener. With null, the row listeners stay attached, but their taps do
   * nothing.
   */
  public void setItemButtonClick(SchemaSubItemButtonClick paramOnClickListener) {
    mItemButtonClick = paramOnClickListener;
  }
  
}
