/*
 * Binds calendar schema entries into list rows, each showing a time range, an availability badge,
 * a description with its charge, and a booked/limit count. Row views are inflated once and then
 * reused through a ViewHolder stored in the view tag, so every bind must reset each widget it
 * touches. The Context given at construction is used only to resolve the colour of the charge
 * span.
 */
package com.zalmeto.crm.ui.booking.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.booking.entity.CalendarSchemaEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;

public class CalendarSchemaAdapter extends ListAdapter<CalendarSchemaEntity.RegnSchema> {

  /**
   * Needed in getView to look up the colour resource for the charge text.
   */
  private Context mContext;

  public CalendarSchemaAdapter(Context context) {
    mContext = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder lViewHolder;
    // A null convertView means there is no row to recycle, so one is inflated and its child views
    // are cached in a holder tag; otherwise the cached holder is reused and findViewById runs only
    // once per row view.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.listitem_booking_calendar_schema, null);
      lViewHolder = new ViewHolder();
      lViewHolder.mTimeRangeScope = (TextView) convertView.findViewById(R.id.timeRangeScope);
      lViewHolder.mFullInd = (ImageView) convertView.findViewById(R.id.fullInd);
      lViewHolder.mRengTypeDesc = (TextView) convertView.findViewById(R.id.regnTypeDesc);
      lViewHolder.mBookedQty = (TextView) convertView.findViewById(R.id.bookedQty);
      lViewHolder.mItme = convertView.findViewById(R.id.item);
      convertView.setTag(lViewHolder);
    }
    else {
      lViewHolder = (ViewHolder) convertView.getTag();
    }
    CalendarSchemaEntity.RegnSchema lEntity = mList.get(position);
    lViewHolder.mTimeRangeScope.setText(lEntity.timeRangeDesc);
    
    // Both branches set the badge visibility and the item background, so a recycled row never
    // keeps the look of the previous entry.
    if (lEntity.bookableInd) {
      lViewHolder.mFullInd.setVisibility(View.GONE);
      lViewHolder.mItme.setBackgroundResource(R.drawable.booking_calendar_schema);
    }
    else {
      lViewHolder.mFullInd.setVisibility(View.VISIBLE);
      lViewHolder.mFullInd.setBackgroundResource(R.drawable.booking_clendar_full_big);
      lViewHolder.mItme.setBackgroundResource(R.drawable.booking_calendar_schema_dark);
    }

    // Checked after bookableInd, so a booked slot overrides either earlier style with the booked
    // badge and the dark background.
    if (lEntity.bookedInd) {
      lViewHolder.mFullInd.setVisibility(View.VISIBLE);
      lViewHolder.mFullInd.setBackgroundResource(R.drawable.booking_clendar_booked);
      lViewHolder.mItme.setBackgroundResource(R.drawable.booking_calendar_schema_dark);
    }
    
    String lCharge = String.format("%s ￥%s", lEntity.regnTypeDesc, lEntity.charge);
    SpannableString msp = new SpannableString(lCharge);
    // The span starts at the description's length, so only the space, the currency sign and the
    // charge get the colour. For description "AB" and charge "50" the text is six characters long
    // and indices 2 to 6 are coloured.
    msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_ed0000)), lEntity.regnTypeDesc.length(), lCharge.length(),
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    lViewHolder.mRengTypeDesc.setText(msp);
    
    // TextUtils.isEmpty treats null and empty alike, so either missing count shows as 0; for
    // example, bookedQty "3" with an empty limit reads 3/0.
    String lBookedQty = String.format("已约 %s/%s人", TextUtils.isEmpty(lEntity.bookedQty) ? "0" : lEntity.bookedQty,
      TextUtils.isEmpty(lEntity.bookingLimitQty) ? "0" : lEntity.bookingLimitQty);
    lViewHolder.mBookedQty.setText(lBookedQty);
    return convertView;
  }
  
  public class ViewHolder {
    public TextView  mTimeRangeScope;
    public ImageView mFullInd;
    public View mItme;
    public TextView  mRengTypeDesc;
    public TextView  mBookedQty;
  }
}
