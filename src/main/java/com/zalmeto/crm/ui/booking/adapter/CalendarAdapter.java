/*
 * Builds a fixed 42-cell month grid for a GridView. The grid starts on the Sunday on or before the
 * first of the shown month and is padded with days from the neighbouring months. The constructor
 * works out the shown year and month from the given date plus the offsets, then initCells fills
 * two parallel per-cell arrays once. setCurrentSelectedDate and setDateStateMap only swap state
 * and redraw, and getView reads both, together with today's date, to colour each number, show a
 * booking or full icon, and highlight the selection. All matching is done on yyyy-MM-dd strings,
 * so the state map's keys must use exactly that form.
 */
package com.zalmeto.crm.ui.booking.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * 日历gridview的适配器：6行7列，周日在第一列，前后补上个月和下个月的日期。
 * 每格的值为 "日.yyyy-MM-dd"。
 */
public class CalendarAdapter extends BaseAdapter {

  /**
   * State values looked up by date in the map given to setDateStateMap; any other value, or no
   * entry, shows no icon.
   */
  public static final int DATESTATE_BOOKING = 1;
  public static final int DATESTATE_FULL = 2;

  /**
   * Six weeks always hold a month: at most six leading days plus 31 days fills 37 cells.
   */
  private static final int CELL_COUNT = 6 * 7;

  private Context mContext;
  private Resources mRes;

  private int mShowYear;
  private int mShowMonth; // 1-12

  // 本月1号所在的格子
  private int mDayOfWeek;
  /**
   * Together with mDayOfWeek this marks the in-month cells, positions mDayOfWeek through
   * mDayOfWeek + mDaysOfMonth - 1.
   */
  private int mDaysOfMonth;

  /**
   * Parallel arrays indexed by cell position: mDayNumber holds the day number and the cell's date
   * joined by a dot, and mCellDate holds the bare yyyy-MM-dd.
   */
  private String[] mDayNumber = new String[CELL_COUNT];
  private String[] mCellDate = new String[CELL_COUNT];

  /**
   * Built from the constructor's arguments, not from the device clock.
   */
  private String mToday;
  /**
   * Compared with equals against cell dates; null matches no cell.
   */
  private String mCurrentSelectedDate;
  /**
   * May be null, in which case getView shows no icons.
   */
  private Map<String, Integer> mDateStateMap;

  /**
   * month和day从1开始；jumpMonth/jumpYear是相对当前年月的偏移，月份越界时进位到年。
   */
  public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year,
      int month, int day) {
    mContext = context;
    mRes = rs;
    // Counts months from year zero so that offsets of any size carry into the year. For example,
    // month 12 with jumpMonth 1 gives (year + jumpYear) * 12 + 12, which is month 1 of the next
    // year.
    int months = (year + jumpYear) * 12 + (month - 1) + jumpMonth;
    // floorDiv and floorMod keep negative offsets right: month 1 with jumpMonth -1 gives year - 1
    // and month 12, where / and % would give month 0.
    mShowYear = Math.floorDiv(months, 12);
    mShowMonth = Math.floorMod(months, 12) + 1;
    // Kept in the same zero-padded form as the cells so that the equals check in getView can
    // match.
    mToday = formatDate(year, month, day);
    initCells();
  }

  private void initCells() {
    Calendar calendar = Calendar.getInstance();
    // Clears the fields so the time of day from getInstance does not carry into the date
    // arithmetic.
    calendar.clear();
    calendar.set(mShowYear, mShowMonth - 1, 1);
    // Zero-based column of the 1st, 0 for Sunday through 6 for Saturday, because Calendar.SUNDAY
    // is 1.
    mDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    mDaysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    // Steps back to the Sunday that opens the grid. When the 1st is a Sunday, no leading days are
    // added and all padding comes from the next month.
    calendar.add(Calendar.DATE, -mDayOfWeek);
    for (int i = 0; i < CELL_COUNT; i++) {
      int d = calendar.get(Calendar.DAY_OF_MONTH);
      // Calendar.MONTH is zero-based, hence the + 1.
      mCellDate[i] = formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, d);
      mDayNumber[i] = d + "." + mCellDate[i];
      // add rolls over month and year, so the walk crosses into the adjacent months.
      calendar.add(Calendar.DATE, 1);
    }
  }

  private static String formatDate(int year, int month, int day) {
    // Locale.US keeps ASCII digits whatever the device locale, which the string comparisons depend
    // on.
    return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
  }

  public void setCurrentSelectedDate(String currentSelectedDate) {
    mCurrentSelectedDate = currentSelectedDate;
    notifyDataSetChanged();
  }

  public void setDateStateMap(Map<String, Integer> dateStateMap) {
    mDateStateMap = dateStateMap;
    notifyDataSetChanged();
  }

  public String getShowYear() {
    // Returned as text with no zero padding.
    return String.valueOf(mShowYear);
  }

  public String getShowMonth() {
    return String.valueOf(mShowMonth);
  }

  /**
   * 本月第一天所在格子 + 7
   */
  public int getStartPositon() {
    // The first-day cell plus 7. For example, a 1st that falls on Wednesday gives 3 + 7 = 10.
    return mDayOfWeek + 7;
  }

  /**
   * 本月最后一天所在格子 + 7
   */
  public int getEndPosition() {
    // The last-day cell plus 7. For example, a 1st on Wednesday in a 30-day month gives 3 + 29 + 7
    // = 39.
    return mDayOfWeek + mDaysOfMonth - 1 + 7;
  }

  public String getDateByClickItem(int position) {
    // Returns the "day.date" label; callers split it on the dot to get either part.
    return mDayNumber[position];
  }

  @Override
  public int getCount() {
    return CELL_COUNT;
  }

  @Override
  public Object getItem(int position) {
    return mDayNumber[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = UiTools.getLayoutInflater(mContext).inflate(R.layout.view_booking_calendar_gridview_item, null);
      holder = new ViewHolder();
      holder.mBox = convertView.findViewById(R.id.gridview_item_box);
      holder.mText = (TextView) convertView.findViewById(R.id.gridview_item_text);
      holder.mStatus = (ImageView) convertView.findViewById(R.id.gridview_item_status);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    String date = mCellDate[position];
    // The text before the dot is the day number.
    holder.mText.setText(mDayNumber[position].split("\\.")[0]);

    // Out-of-month cells get a grey number, no icon and no highlight, then return early, so they
    // never show state or selection even when the map holds their dates.
    boolean inMonth = position >= mDayOfWeek && position < mDayOfWeek + mDaysOfMonth;
    if (!inMonth) {
      // 上个月和下个月的日期只显示灰色数字
      holder.mText.setTextColor(mRes.getColor(R.color.color_b3b3b3));
      holder.mStatus.setVisibility(View.INVISIBLE);
      // Resource 0 clears the background, which is needed because a recycled view may still carry
      // the selection drawable.
      holder.mBox.setBackgroundResource(0);
      return convertView;
    }

    if (date.equals(mToday)) {
      holder.mText.setTextColor(mRes.getColor(R.color.calendar_today_color));
    } else {
      holder.mText.setTextColor(mRes.getColor(R.color.color_333333));
    }

    // The null check comes before the comparisons, so no null Integer is ever unboxed.
    Integer state = mDateStateMap == null ? null : mDateStateMap.get(date);
    if (state != null && state == DATESTATE_BOOKING) {
      holder.mStatus.setImageResource(R.drawable.booking_clendar_bookingable);
      holder.mStatus.setVisibility(View.VISIBLE);
    } else if (state != null && state == DATESTATE_FULL) {
      holder.mStatus.setImageResource(R.drawable.booking_clendar_full);
      holder.mStatus.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE keeps the icon's space, so cells line up whether or not they have a state.
      holder.mStatus.setVisibility(View.INVISIBLE);
    }

    if (date.equals(mCurrentSelectedDate)) {
      holder.mBox.setBackgroundResource(R.drawable.booking_calendar_bg_01);
    } else {
      holder.mBox.setBackgroundResource(0);
    }
    return convertView;
  }

  /**
   * Stored on each cell through setTag so that recycled cells skip findViewById.
   */
  class ViewHolder {
    View mBox;
    TextView mText;
    ImageView mStatus;
  }
}
