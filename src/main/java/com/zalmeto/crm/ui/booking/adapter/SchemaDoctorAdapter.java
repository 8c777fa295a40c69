/*
 * Binds care-provider schedule entries into rows with a photo, name, title, introduction and
 * booking button, and reports booking taps to a listener set through setItemButtonClick. Rows
 * reuse a ViewHolder kept in the view tag. Bookable rows get fresh click listeners that capture
 * the row position, while full rows have their listeners removed. The listener field is read at
 * tap time, so it may be set or replaced after rows are already shown.
 */
package com.zalmeto.crm.ui.booking.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.ui.booking.entity.SchemaListEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.user.entity.FollowDoctorEntity;

public class SchemaDoctorAdapter extends ListAdapter<SchemaListEntity.CareproviderSchema> {
  
  /**
   * Receives the adapter position that was captured when the tapped row was last bound.
   */
  public interface SchemaDoctorItemButtonClick {
    void clickDoctorBookingButton(int position);
  }

  
  /**
   * Null until setItemButtonClick is called; taps made while it is null are ignored.
   */
  private SchemaDoctorItemButtonClick mItemButtonClick;
  
  /**
   * Built once per adapter and passed to every image load in getView.
   */
  private DisplayImageOptions options = new DisplayImageOptions.Builder()
     .showImageForEmptyUri(R.drawable.comm_default_careprovider)  // 设置图片Uri为空或是错误的时候显示的图片
     .showImageOnFail(R.drawable.comm_default_careprovider)       // 设置图片加载/解码过程中错误时候显示的图片
     .showImageOnLoading(R.drawable.comm_default_careprovider)   // 设置图片在下载期间显示的图片
     .cacheInMemory(true)                // 设置下载的图片是否缓存在内存中
     .build();  
  
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder lViewHolder;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.listitem_booking_schema_doctor, null);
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
    SchemaListEntity.CareproviderSchema lEntity = mList.get(position);
    

    // Called on every bind with the shared options, so the photo request of a recycled row is made
    // for the current entry.
    BitmapManager.loadImage(lViewHolder.mHeadIv, lEntity.imagePath, options);
    lViewHolder.mNameTv.setText(lEntity.careproviderName);
    lViewHolder.mSubDescTv.setText(lEntity.positionalTitle);
    lViewHolder.mIntroduceTv.setText(lEntity.cpIntroduce);

    // Each branch sets the button text, the background and both listeners, so a recycled row
    // carries none of its previous entry's state.
    if (lEntity.bookableInd) {
      lViewHolder.mBookingB.setText("预约");
      lViewHolder.mBookingB.setBackgroundResource(R.drawable.hospital_careprovider_gh);
      // The photo area and the button fire the same callback. Because position is final, each
      // listener reports the row it was created for, and the null check runs at tap time.
      lViewHolder.mClickableIv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
          if(mItemButtonClick != null){
            mItemButtonClick.clickDoctorBookingButton(position);
          }
        }
      });
      lViewHolder.mBookingB.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
          if(mItemButtonClick != null){
            mItemButtonClick.clickDoctorBookingButton(position);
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
   * Caches the child views found when a row is inflated, so rebinding a recycled row needs no
   * lookups.
   */
  public class ViewHolder {
    public ImageView          mHeadIv;
    public TextView           mHeaderTv;
    public TextView           mNameTv;
    public TextView           mSubDescTv;
    public TextView           mIntroduceTv;
    public Button             mBookingB;
    public ImageView          mClickableIv;
    public FollowDoctorEntity.FollowDoctor_OrgList mData;
    public TextView           mMainPositionalTv;
    public View               mHeaderParent;
    private View mBookingIcon;
  }
  /**
   * Replaces any earlier listener. Passing null leaves the row listeners in place, but their taps
   * then do nothing.
   */
  public void setItemButtonClick(SchemaDoctorItemButtonClick paramOnClickListener) {
    mItemButtonClick = paramOnClickListener;
  }
}
