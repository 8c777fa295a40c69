/*
 * Shows a month calendar of booking schedules for either a care provider or a subspecialty, and
 * lists the schedules of the selected day under it. initView reads the launch extras, builds both
 * adapters and wires the month buttons, fling gestures and item clicks. initData then asks
 * BookingManager for the calendar, and receivedResult marks each date as bookable or full in
 * dateStateMap, which every new CalendarAdapter receives. Grid taps, month changes and the "today"
 * menu item all update currentSelectedDate and then call setListViewSelect to refill the list.
 * Tapping a free, bookable schedule goes through blacklist, login and profile checks before
 * ConfirmBookingActivity opens; login and profile editing come back through the
 * "BOOKING_CALENDAR_LIST_ITEM_CLICK_ACTION" event.
 */
package com.zalmeto.crm.ui.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.ui.booking.adapter.CalendarAdapter;
import com.zalmeto.crm.ui.booking.adapter.CalendarSchemaAdapter;
import com.zalmeto.crm.ui.booking.entity.CalendarSchemaEntity;
import com.zalmeto.crm.ui.booking.entity.SchemaListEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.LoginActivity;
import com.zalmeto.crm.ui.user.ModifyInfoActivity;
import com.zalmeto.crm.ui.user.UserManager;
import com.zalmeto.crm.ui.user.entity.PersonalInfoEntity;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnGestureListener so that mGestureDetector can report flings back to onFling, which
 * changes the month.
 */
@ContentView(R.layout.layout_booking_calendar)
public class CalendarActivity extends BaseActivity implements GestureDetector.OnGestureListener {

    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;

    @InjectView(R.id.titleDesc)
    private TextView mTitleDesc;

    /** 上一个月 */
    @InjectView(R.id.btn_prev_month)
    private View mPrevMonth;

    /** 下一个月 */
    @InjectView(R.id.btn_next_month)
    private ImageButton mNextMonth;

    /** 显示的当前月 */
    @InjectView(R.id.date)
    private TextView mDate;

    @InjectView(R.id.selecteddate)
    private TextView mSelectedDate;

    /** 日历标题栏的布局 */
    @InjectView(R.id.title)
    private RelativeLayout mTitle;

    /** 七个星期 */
    @InjectView(R.id.allweeks)
    private LinearLayout mAllWeeks;

    @InjectView(R.id.gridview)
    private GridView mGridView;

    @InjectView(R.id.listview)
    private ListView mListView;

    @InjectView(R.id.nodata)
    private View mNoData;

    /**
     * Today's year, month and day, parsed in the constructor; the month is 1 to 12 because it
     * comes from the "M" pattern, and the menu handler re-parses the same values.
     */
    private int year_c = 0;

    private int month_c = 0;

    private int day_c = 0;

    /**
     * Today in "yyyy-M-d" form with no zero padding, fixed when the activity is constructed and
     * never refreshed afterwards.
     */
    private String currentDate = "";

    /**
     * Date whose schedules the list shows; setListViewSelect matches it with equals() against each
     * regnDate string, so it must use the same format as the server dates.
     */
    private String currentSelectedDate = "";

    /**
     * Set only by the refresh event; while true, receivedResult keeps the user's selected date
     * instead of jumping back to today, then clears the flag.
     */
    private boolean isRefresh = false;


    /**
     * Server date string mapped to DATESTATE_BOOKING or DATESTATE_FULL; this class only puts
     * entries into it and hands the same map to every adapter it creates.
     */
    private Map<String, Integer> dateStateMap = new HashMap<String, Integer>();

    /**
     * Static, so the month offset outlives a single instance; onDestroy sets it back to 0 so the
     * next calendar opens on the current month.
     */
    private static int jumpMonth = 0; // 每次滑动，增加或减去一个月, 默认为0（即显示当前月）

    /**
     * Passed to CalendarAdapter as the year offset; this class only ever assigns it 0.
     */
    private static int jumpYear = 0; // 滑动跨越一年，则增加或者减去一年,默认为0(即当前年)

    /**
     * Replaced by a new instance on each month change; the header text and grid clicks read the
     * shown year and month from whichever instance is current.
     */
    private CalendarAdapter mCalendarAdapter;//日历gridview中的适配器

    private CalendarSchemaAdapter mCalendarSchemaAdapter;


    /**
     * 以下是分别的常量
     */
    public static final Integer DATESTATE_BOOKING = 1;
    /**
     * Values stored in dateStateMap: 1 when at least one schedule of the date is bookable, 2 when
     * none is.
     */
    public static final Integer DATESTATE_FULL = 2;

    public static final String kType = "type";
    public static final String kId = "id";
    public static final String kRegnType = "regnType";
    public static final String TYPE_CAREPROVIDER = "CAREPROVIDER";
    public static final String TYPE_SUBSPECIALTY = "SUBSPECIALTY";

    /**
     * Action id passed to recordCurrentAction so recoverCurrentAction can resume the booking after
     * login.
     */
    private static final int CLICK_LIST_ITEM = 1;

    public static final String kPageType = "type";
    public static final String kPageType_REGNSCHEMAENTITY = "REGNSCHEMAENTITY";

    /**
     * The two launch overloads each set one of these; whichever is non-null decides the title and
     * which calendar request initData sends.
     */
    private SchemaListEntity.CareproviderSchema mCareproviderSchema;

    private SchemaListEntity.SubSchema mSubSchema;

    private String mOrgId;

    private BookingManager mBookingManager;

    private UserManager mUserManager;

    private GestureDetector mGestureDetector;

    /**
     * Null until the first calendar response arrives; setListViewSelect does nothing while it is
     * null, so the list stays empty until then.
     */
    private CalendarSchemaEntity mCalendarSchemaEntity;

    /**
     * Splits today's "yyyy-M-d" string on "-": index 0 is the year, 1 the month and 2 the day.
     */
    public CalendarActivity() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date); // 当期日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
    }


    /**
     * Cancelling the progress dialog resets the base class's request counter and drops every
     * pending BookingManager task, so no late callback reaches the screen.
     */
    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mBookingManager.cancelAllTask();
    }


    /**
     * Opens the calendar for one care provider; the extra keys "careprovider" and "orgId" must
     * match those read in initView.
     */
    public static void launch(Activity context, SchemaListEntity.CareproviderSchema careproviderSchema, String orgId) {
        Intent intent = new Intent();
        intent.setClass(context, CalendarActivity.class);
        intent.putExtra("careprovider", careproviderSchema);
        intent.putExtra("orgId", orgId);
        context.startActivity(intent);
    }

    /**
     * Opens the calendar for a subspecialty; the key "subspeicalty" must stay identical to the one
     * read in initView and put into the booking bundle.
     */
    public static void launch(Activity context, SchemaListEntity.SubSchema subSchema, String orgId) {
        Intent intent = new Intent();
        intent.setClass(context, CalendarActivity.class);
        intent.putExtra("subspeicalty", subSchema);
        intent.putExtra("orgId", orgId);
        context.startActivity(intent);
    }


    @Override
    protected void initView() {
        mSubSchema = (SchemaListEntity.SubSchema)getIntent().getSerializableExtra("subspeicalty");
        mCareproviderSchema = (SchemaListEntity.CareproviderSchema)getIntent().getSerializableExtra("careprovider");
        mOrgId = getIntent().getStringExtra("orgId");
        // If both schemas were present, the subspecialty block runs second and its title wins.
        if (mCareproviderSchema != null) {
            mTitleBarView.setTitle(mCareproviderSchema.careproviderName);
            mTitleDesc.setText(String.format("%s", mCareproviderSchema.subspecialtyName));
        }
        if (mSubSchema != null) {
            mTitleBarView.setTitle(mSubSchema.subspecialtyName);
            mTitleDesc.setText(String.format("%s", mSubSchema.regnTypeDesc));
        }

        mCalendarSchemaAdapter = new CalendarSchemaAdapter(mContext);
        mListView.setAdapter(mCalendarSchemaAdapter);

        mBookingManager = new BookingManager();
        mUserManager = new UserManager();

        mGestureDetector = new GestureDetector(this);//创建手势监听器

        // Built with the static offsets, so it shows the month they point to relative to today.
        mCalendarAdapter = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);

        // The first selection is today, converted with formatDate6 into the form used for server
        // dates.
        currentSelectedDate = UiTools.formatDate6(currentDate);
        mCalendarAdapter.setCurrentSelectedDate(currentSelectedDate);

        // Attaches the grid's touch and item-click listeners; the grid itself comes from the
        // layout.
        addGridView(); // 添加一个gridView
        mGridView.setAdapter(mCalendarAdapter);//设置日历适配器
        addTextToTopTextView(mDate); // 移动到上一个月或下一个月时，更新標題月份

        /** 上一个月按钮的点击监听事件 */
        mPrevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevMonth();
            }
        });


        /** 下一个月按钮的点击监听事件 */
        mNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });

        /**
         * 点击预约列表的每个项目
         */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a schedule that is not yet booked and is still bookable reacts to a tap;
                // other rows do nothing.
                CalendarSchemaEntity.RegnSchema rs = (CalendarSchemaEntity.RegnSchema) mCalendarSchemaAdapter.getList().get(position);
                if (!rs.bookedInd && rs.bookableInd) {
                    // A blacklisted user only sees the server's popupMessage and cannot go on to
                    // booking.
                    if (mCalendarSchemaEntity.blacklistInd) {
                        mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.singlebutton)
                        .setTitle("提示").setContent(mCalendarSchemaEntity.popupMessage)
                        .setSingleButton("关闭", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                         })
                        .show();
                    } else {
                        // Bundle with the schema, the tapped RegnSchema and the selected date;
                        // recordCurrentAction keeps it with CLICK_LIST_ITEM so the booking can be
                        // replayed after login.
                        Bundle data = new Bundle();
                        if (mCareproviderSchema != null) {
                            data.putSerializable("careprovider", mCareproviderSchema);
                        }
                        if (mSubSchema != null) {
                            data.putSerializable("subspeicalty", mSubSchema);
                        }
                        data.putSerializable("RegnSchema", rs);

                        data.putString("RegnDate", currentSelectedDate);
                        recordCurrentAction(CLICK_LIST_ITEM, data);

                        // Not logged in opens LoginActivity with the event name; logged in with an
                        // inactive profile asks for more data; otherwise the confirmation screen
                        // opens at once.
                        if (CommUtils.getAppContext().hasLogined()) {
                            if (!CacheUserProfileManager.getInstance().getActiveInd()) {
                                showModifyInfoDialog();
                            } else {
                                startConfirmActivity();
                            }
                        } else {
                            startActivity(LoginActivity.class, "BOOKING_CALENDAR_LIST_ITEM_CLICK_ACTION");
                        }
                    }
                }
            }
        });


        // Fired on return from login or profile editing: an inactive profile prompts again,
        // otherwise the recorded click is replayed.
        mEventManager.registerEvent("BOOKING_CALENDAR_LIST_ITEM_CLICK_ACTION", new EventManager.EventListener() {
            @Override
            public void onEventReceived(Intent data) {
                if (!CacheUserProfileManager.getInstance().getActiveInd()) {
                    showModifyInfoDialog();
                } else {
                    recoverCurrentAction();
                }
            }
        });

        // Setting isRefresh before initData makes receivedResult keep the current selection rather
        // than reset it to today.
        mEventManager.registerEvent("BOOKING_CALENDAR_REFRESH", new EventManager.EventListener() {
            @Override
            public void onEventReceived(Intent data) {
                isRefresh = true;
                initData();
            }
        });

        // Runs after the views are injected, because it replaces their layout params.
        resetCalendarWh();
    }


    /**
     * The right button loads the profile and opens ModifyInfoActivity with the click event name,
     * so returning from it fires the listener registered in initView again.
     */
    private void showModifyInfoDialog() {
        mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton)
                                             .setTitle("完善资料").setContent("为了更好的为您提供服务，建议您完善资料")
                                             .setLeftButton("取消", new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     mAlertDialog.dismiss();
                                                 }
                                              })
                                              .setRightButton("这就去", new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      loadUserData();
                                                      mAlertDialog.dismiss();
                                                  }
                                                })
                                                .show();
    }


    private void loadUserData() {
        mUserManager.getPersonalInfo(new DefaultUICallback<PersonalInfoEntity>() {
            @Override
            public void onReceivedResult(PersonalInfoEntity result) {
                super.onReceivedResult(result);
                ModifyInfoActivity.launch(CalendarActivity.this, result, "BOOKING_CALENDAR_LIST_ITEM_CLICK_ACTION");
            }
        });
    }


    /**
     * Sends mData as extras to the confirmation screen.
     */
    private void startConfirmActivity() {
        Intent intent = new Intent(mContext, ConfirmBookingActivity.class);
        intent.putExtras(mData);
        startActivity(intent);
    }


    /**
     * Replays the recorded list click only if the user is logged in by now; the base
     * implementation is called in every case.
     */
    @Override
    protected void recoverCurrentAction() {
        if (CommUtils.getAppContext().hasLogined()) {
            switch (mActionId) {
                case CLICK_LIST_ITEM:
                    startConfirmActivity();
                    break;

                default:
                    break;
            }
        }
        super.recoverCurrentAction();
    }


    /**
     * 修改日历的宽高
     */
    private void resetCalendarWh() {
        // Cell size comes from the screen width minus 8 px and 10 dp. Example: a 1080 px screen at
        // density 3 gives 1080-8-30=1042; integer division gives 148 per cell, and the height is
        // 148*19/18=156. The grid is then 148*7+8=1044 wide and 156*6+7=943 high for six rows.
        int availableWidth = ScreenAdjustManager.getInstance(mContext).getScreenWidth() - 8 - ScreenAdjustManager.getInstance(mContext).dip2px(10);
        int mCellWidth = (int) ((availableWidth / 7) + 0.5f);
        int mCellHeight = mCellWidth * 19 / 18;

        // 七個星期
        int width = mCellWidth * 7 + 8;
        LinearLayout.LayoutParams allWeeksLp = new LinearLayout.LayoutParams(width,
                ScreenAdjustManager.getInstance(mContext).dip2px(20));
        mAllWeeks.setLayoutParams(allWeeksLp);

        // 日历标题栏的布局
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(width,
                ScreenAdjustManager.getInstance(mContext).dip2px(35));
        mTitle.setLayoutParams(titleLp);

        // 日历
        int height = mCellHeight * 6 + 7;
        LinearLayout.LayoutParams gridLp = new LinearLayout.LayoutParams(width, height);
        mGridView.setLayoutParams(gridLp);
    }


    /**
     * Sends the request that matches the launch extra; both callbacks funnel into receivedResult.
     */
    @Override
    protected void initData() {
        if (mSubSchema != null) {
            mBookingManager.getSubSchemaCalendar(new DefaultUICallback<CalendarSchemaEntity>() {
                @Override
                public void onReceivedResult(CalendarSchemaEntity result) {
                    super.onReceivedResult(result);
                    receivedResult(result);
                }
            }, mSubSchema.subspecialtyId, mSubSchema.regnTypeId, mOrgId);
        }

        if (mCareproviderSchema != null) {
            mBookingManager.getCpSchemaCalendar(new DefaultUICallback<CalendarSchemaEntity>() {
                @Override
                public void onReceivedResult(CalendarSchemaEntity result) {
                    super.onReceivedResult(result);
                    receivedResult(result);
                }
            }, mCareproviderSchema.subspecialtyId, mCareproviderSchema.careproviderId, mOrgId);
        }
    }


    /**
     * Stores the response for later list lookups. For each date, it records FULL when no schedule
     * is bookable, which includes a date with an empty schedule list, and BOOKING otherwise.
     */
    private void receivedResult(CalendarSchemaEntity result) {
        mCalendarSchemaEntity = result;
        if (CollectionUtils.isNotEmpty(result.regnDateList)) {

            for (CalendarSchemaEntity.RegnDate regnDate : result.regnDateList) {
                // Init dateStateMap
                boolean isFull = true;
                for (CalendarSchemaEntity.RegnSchema schema : regnDate.regnSchemaList) {
                    if (schema.bookableInd) {
                        isFull = false;
                        break;
                    }
                }
                if (isFull) {
                    dateStateMap.put(regnDate.regnDate, DATESTATE_FULL);
                } else {
                    dateStateMap.put(regnDate.regnDate, DATESTATE_BOOKING);
                }
            }

            mCalendarAdapter.setDateStateMap(dateStateMap);
            mCalendarAdapter.notifyDataSetChanged();

            // On a normal load the selection returns to today; after a refresh it is kept, and the
            // flag is consumed.
            if (!isRefresh) {
                currentSelectedDate = UiTools.formatDate6(currentDate);
            } else {
                isRefresh = false;
            }

            mSelectedDate.setText(UiTools.formatDate5(currentSelectedDate));

            setListViewSelect(currentSelectedDate);

            return;
        }
        // With no dates in the response, the map is left as it was and only the list is refreshed
        // for the current selection.
        setListViewSelect(currentSelectedDate);
    }


    /**
     * 点击下一个月
     */
    private void nextMonth() {
        // Advances the offset and rebuilds the adapter, which must happen before
        // addTextToTopTextView reads the new shown month.
        addGridView();//添加盛放信息的GridView
        jumpMonth++; // 每点击一次后一个月，jumpMonth+1
        mCalendarAdapter = new CalendarAdapter(this, getResources(), jumpMonth,
                jumpYear, year_c, month_c, day_c); // 更新日历
        mGridView.setAdapter(mCalendarAdapter); // 自定义适配器
        mCalendarAdapter.setDateStateMap(dateStateMap); // 刷新日历icon信息
        // Moves the selection to day 1 of the next month, or to today when that month is the
        // current one. Calendar.add rolls December over into January of the next year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(UiTools.string2Date(currentSelectedDate));
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DATE, 1);
        currentSelectedDate = UiTools.formatDate1(calendar.getTime());
        Calendar todayC = Calendar.getInstance();
        if (todayC.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && todayC.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            currentSelectedDate = UiTools.formatDate1(todayC.getTime());
        }
        mCalendarAdapter.setCurrentSelectedDate(currentSelectedDate);
        mSelectedDate.setText(UiTools.formatDate5(currentSelectedDate));

        setListViewSelect(currentSelectedDate);
        addTextToTopTextView(mDate); // 移动到上个月或下个月时，更新標題頭的年月
    }

    /**
     * 点击前一个月
     */
    private void prevMonth() {
        // Mirror of nextMonth: steps the offset back one month and rebuilds the adapter with the
        // same map.
        addGridView();//添加盛放信息的GridView
        jumpMonth--;
        mCalendarAdapter = new CalendarAdapter(this, getResources(), jumpMonth,
                jumpYear, year_c, month_c, day_c); // 更新日历
        mGridView.setAdapter(mCalendarAdapter); // 自定义适配器
        mCalendarAdapter.setDateStateMap(dateStateMap); // 刷新日历icon信息
        // Selects day 1 of the previous month, or today if that month is the current one; January
        // rolls back into December of the previous year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(UiTools.string2Date(currentSelectedDate));
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DATE, 1);
        currentSelectedDate = UiTools.formatDate1(calendar.getTime());
        Calendar todayC = Calendar.getInstance();
        if (todayC.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && todayC.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            currentSelectedDate = UiTools.formatDate1(todayC.getTime());
        }
        mCalendarAdapter.setCurrentSelectedDate(currentSelectedDate);
        mSelectedDate.setText(UiTools.formatDate5(currentSelectedDate));

        setListViewSelect(currentSelectedDate);
        addTextToTopTextView(mDate); // 移动到上个月或下个月时，更新標題
    }


    /***
     * 监听手势滑动，变换月份
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only horizontal travel counts: a leftward swipe of more than 120 px shows the next
        // month, a rightward one the previous month, and velocity is ignored.
        boolean gvFlag = false;

        if (e1.getX() - e2.getX() > 120) {
            nextMonth();
            gvFlag = true;
        } else if (e1.getX() - e2.getX() < -120) {
            prevMonth();
            gvFlag = true;
        }

        return gvFlag;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu item id 1 is the "today" entry that onMenuItemSelected handles.
        menu.add(0,1,1,"今天");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int gvFlag = 0;
        switch (item.getItemId()) {

        case 1:
            // Returns to the current month by resetting both offsets and re-parsing today, then
            // rebuilds the adapter and selects today, as initView does.
            jumpMonth = 0; // 将变量值设置为默认值，即恢复为当前月
            jumpYear = 0; // 将变量值设置为默认值，即恢复为当前月
            addGridView(); // 添加盛放信息的GridView
            year_c = Integer.parseInt(currentDate.split("-")[0]);
            month_c = Integer.parseInt(currentDate.split("-")[1]);
            day_c = Integer.parseInt(currentDate.split("-")[2]);
            mCalendarAdapter = new CalendarAdapter(this, getResources(), jumpMonth,
                    jumpYear, year_c, month_c, day_c); // 更新日历
            mGridView.setAdapter(mCalendarAdapter);
            mCalendarAdapter.setDateStateMap(dateStateMap); // 刷新日历icon信息
            currentSelectedDate = UiTools.formatDate6(currentDate);
            mCalendarAdapter.setCurrentSelectedDate(currentSelectedDate);
            mSelectedDate.setText(UiTools.formatDate5(currentSelectedDate));
            setListViewSelect(currentSelectedDate);
            addTextToTopTextView(mDate);

            gvFlag++;
            break;

        default:
            break;
        }

        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the grid go to the gesture detector, so flings anywhere on the activity
        // can change the month.
        return this.mGestureDetector.onTouchEvent(event);
    }

    /**
     * The remaining gesture callbacks do nothing; only onFling has an effect.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * 创建头部的 年，月
     */
    public void addTextToTopTextView(TextView view) {
        // Builds the header from the current adapter's shown year and month, so it must run after
        // mCalendarAdapter is replaced.
        StringBuffer textDate = new StringBuffer();
        textDate.append(mCalendarAdapter.getShowYear())
                .append("年").append(
                        mCalendarAdapter.getShowMonth()).append("月");
        view.setText(textDate);
    }


    /**
     * 为gridview设置触摸和点击监听
     */
    private void addGridView() {

        // The grid handles its own touches, so forwarding them to the detector is what makes
        // flings on the grid change the month.
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            // 将gridview中的触摸事件回传给gestureDetector

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return CalendarActivity.this.mGestureDetector.onTouchEvent(event);
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // gridView中的每一个item的点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                //点击任何一个item，得到这个item的日期
                int startPosition = mCalendarAdapter.getStartPositon();
                int endPosition = mCalendarAdapter.getEndPosition();
                // Accepts positions from startPosition-7 to endPosition-7. For example, start 10
                // and end 40 accept positions 3 to 33. The day is the text before the first "." of
                // the cell's date string.
                if (startPosition <= position + 7 && position <= endPosition - 7) {
                    String scheduleDay = mCalendarAdapter.getDateByClickItem(position)
                            .split("\\.")[0];
                    String scheduleYear = mCalendarAdapter.getShowYear();
                    String scheduleMonth = mCalendarAdapter.getShowMonth();
                    currentSelectedDate = UiTools.formatDate6(scheduleYear + "-" + scheduleMonth + "-" + scheduleDay);
                    mCalendarAdapter.setCurrentSelectedDate(currentSelectedDate);
                    mCalendarAdapter.notifyDataSetChanged();
                    setListViewSelect(currentSelectedDate);
                }

            }
        });
    }


    /**
     * Finds the first server date equal to the selection and shows its schedules. No match, or no
     * date list, gives an empty list, which hides the list and shows the no-data view.
     */
    private void setListViewSelect(String currentSelectedDate) {
        if (mCalendarSchemaEntity != null) {
            mSelectedDate.setText(UiTools.formatDate5(currentSelectedDate));
            ArrayList<CalendarSchemaEntity.RegnSchema> regnSchemaList = new ArrayList<CalendarSchemaEntity.RegnSchema>();
            if (mCalendarSchemaEntity.regnDateList != null)
            for (CalendarSchemaEntity.RegnDate regnDate : mCalendarSchemaEntity.regnDateList) {
                if (regnDate.regnDate.equals(currentSelectedDate)) {
                    regnSchemaList = regnDate.regnSchemaList;
                    break;
                }
            }
            mCalendarSchemaAdapter.setList(regnSchemaList);
            mCalendarSchemaAdapter.notifyDataSetChanged();
            // Recomputes the list height after the new rows are set, so it measures the current
            // data.
            UiTools.setListViewHeightBasedOnChildrenOld(mListView);
            if (regnSchemaList.size() == 0) {
                mListView.setVisibility(View.GONE);
                mNoData.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mNoData.setVisibility(View.GONE);
            }
        }

    }


    @Override
    protected void onDestroy() {
        // Resets the static offsets so that a later instance starts on the current month.
        jumpMonth = 0; // 将变量值设置为默认值，即恢复为当前月
        jumpYear = 0; // 将变量值设置为默认值，即恢复为当前月
        super.onDestroy();
    }

}
