/*
 * Lists the user's bookings on three ViewPager pages, covering the last month, the last three
 * months and all time, and guards the screen with a repeating password check. initView builds one
 * BookingListFragment per period in that order, so indices 0, 1 and 2 name the same page in
 * onClick, switchCategory and the adapter. initData asks BookingManager which page to open first.
 * From initView until onDestroy, a CountDownTimer checks every 30 seconds whether the
 * higherSecurity profile flag is set and the last-interaction stamp is missing or over five
 * minutes old. If so, it shows a PasswordDialog, and cancelling that dialog closes the screen.
 */
package com.zalmeto.crm.ui.booking;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.booking.entity.MyBookingListEntity;
import com.zalmeto.crm.ui.query.QueryMainActivity;
import com.zalmeto.crm.ui.user.UserManager;
import com.zalmeto.crm.ui.user.entity.PeriodTime;
import com.zalmeto.crm.ui.widget.PasswordDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.layout_booking_mybookinglist)
public class MyBookingActivity extends BaseActivity implements OnPageChangeListener, OnClickListener
{
    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;
    @InjectView(R.id.mybooking_onemonth)
    private Button mOneMonth;
    @InjectView(R.id.mybooking_threemonth)
    private Button mThreeMonth;
    @InjectView(R.id.mybooking_all)
    private Button mAllMonth;

    @InjectView(R.id.viewpager)
    private ViewPager mViewPager;
    /**
     * The three pages in index order; the adapter, the tab buttons and the cancel-refresh event
     * all go through this list.
     */
    private List<BookingListFragment> mFragments;
    private BookingManager mBookingManager;

    private int currentSelectedIndex;

    /**
     * Started by setCountDownTimer in initView and cancelled in onDestroy.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Built only when a tick needs it and kept in a field, so a tick that comes while it is still
     * showing does not stack a second dialog.
     */
    private PasswordDialog mPasswordDialog;

    @Inject
    private UserManager mUserManager;

    @Override
    public void onUserInteraction()
    {
        // Every touch or key press renews the stamp that the timer compares against, so the
        // five-minute limit measures idle time, not time on screen.
        super.onUserInteraction();
        CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
    }

    @Override
    protected void onProgressDialogCanceled()
    {
        // When the progress dialog is cancelled, the request count is reset and every
        // BookingManager task, such as the list request from initData, is cancelled.
        resetRequestingCount();
        mBookingManager.cancelAllTask();
    }

    @Override
    protected void initView()
    {
        mBookingManager = new BookingManager();
        mTitleBarView.setTitle("我的预约");

        PeriodTime oneMonths = new PeriodTime();
        oneMonths.periodTimeId = "onemonth";
        oneMonths.periodTimeDesc = "近一个月";
        PeriodTime threeMonthsPt = new PeriodTime();
        // The id "threemonths" is the same value initData compares defaultTabOption against.
        threeMonthsPt.periodTimeId = "threemonths";
        threeMonthsPt.periodTimeDesc = "近三个月";
        PeriodTime allPt = new PeriodTime();
        allPt.periodTimeId = "all";
        allPt.periodTimeDesc = "全部";

        mFragments = new ArrayList<BookingListFragment>();
        // The third argument matches each fragment's position in mFragments.
        mFragments.add(BookingListFragment.newInstance(this, oneMonths, 0));
        mFragments.add(BookingListFragment.newInstance(this, threeMonthsPt, 1));
        mFragments.add(BookingListFragment.newInstance(this, allPt, 2));

        mViewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(this);
        mOneMonth.setOnClickListener(this);
        mThreeMonth.setOnClickListener(this);
        mAllMonth.setOnClickListener(this);

        // All three pages are refreshed because a cancelled booking can appear in more than one
        // period list.
        mEventManager.registerEvent("BOOKING_CANCEL_REFRESH", new EventManager.EventListener()
        {
            @Override
            public void onEventReceived(Intent data)
            {
                for (int i = 0; i < mFragments.size(); i++)
                    mFragments.get(i).refresh();
            }
        });

        // Lets any sender of FINISH_MY_BOOKING_ACTIVITY close this screen.
        mEventManager.registerEvent("FINISH_MY_BOOKING_ACTIVITY", new EventManager.EventListener() {
            @Override
            public void onEventReceived(Intent data) {
                finish();
            }
        });

        // Stamping the time before starting the timer keeps a null stamp from making the first
        // tick ask for the password right after the screen opens.
        CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
        setCountDownTimer();

    }

    /**
     * Stays true unless the user leaves the password dialog with its cancel button or the back
     * key; onDestroy reads it.
     */
    private boolean isNormalExit = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so no password dialog is built for a destroyed activity.
        mCountDownTimer.cancel();

        // The stamp is renewed only when this screen was launched from QueryMainActivity and left
        // without abandoning the password dialog; otherwise it is cleared, and a null stamp counts
        // as expired under the check in setCountDownTimer.
        if (isLaunchFrom(QueryMainActivity.class) && isNormalExit) {
            CacheUserProfileManager.getInstance().setHigherSecurityDate(Calendar.getInstance().getTime());
        } else {
            CacheUserProfileManager.getInstance().setHigherSecurityDate(null);
        }

    }

    // Every 30 seconds, asks for the password again once the user has been idle for more than 5 minutes
    private void setCountDownTimer() {
        // The first argument is the timer's total run time in milliseconds and 30000 is the tick
        // interval, so the check runs every 30 seconds.
        mCountDownTimer = new CountDownTimer(1471228928, 30000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The second clause runs only when the first is false, so while higherSecurity is
                // set the stamp was non-null at the first read before it is subtracted. With the
                // flag set and the last interaction 320000 ms ago, 320000 > 300000 and the dialog
                // opens; at 200000 ms it does not.
                if (
                        (UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity") &&
                                CacheUserProfileManager.getInstance().getHigherSecurityDate() == null) ||
                        (UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity") &&
                                Calendar.getInstance().getTime().getTime() - CacheUserProfileManager.getInstance().getHigherSecurityDate().getTime() > 5 * 60 * 1000)) {


                    if (mPasswordDialog == null || !mPasswordDialog.isShowing()) {
                        // Cancel abandons the check: isNormalExit turns false before finish, so
                        // onDestroy clears the stamp.
                        mPasswordDialog = new PasswordDialog.Builder(mContext, PasswordDialog.DialogModle.doublebutton).setTitle("请输入密码").setLeftButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPasswordDialog.dismiss();
                                isNormalExit = false;
                                finish();
                            }
                        }).setRightButton("确定", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // An empty entry only shows a toast and sends no request.
                                if (TextUtils.isEmpty(mPasswordDialog.getEditText().getText().toString())) {
                                    ToastUtil.showMessage("请输入密码");
                                } else {
                                    // A correct password renews the stamp and closes the dialog. A
                                    // wrong one clears the field and leaves the dialog open, so
                                    // the next tick finds it showing and builds no new one.
                                    mUserManager.validatePassword(new DefaultUICallback<CRMBaseEntity>() {

                                        @Override
                                        public void onReceivedResult(CRMBaseEntity result) {
                                            super.onReceivedResult(result);
                                            CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
                                            mPasswordDialog.dismiss();
                                        }

                                        @Override
                                        public void onReceivedErrorResult(CRMBaseEntity result) {
                                            super.onReceivedErrorResult(result);
                                            mPasswordDialog.getEditText().setText("");
                                        }
                                    }, mPasswordDialog.getEditText().getText().toString());
                                }
                            }
                        }).setPhysicalKeyBack(new PasswordDialog.PhysicalKeyBack() {

                            // The back key is handled like the cancel button, closing the screen
                            // as an abnormal exit.
                            @Override
                            public void back() {
                                mPasswordDialog.dismiss();
                                isNormalExit = false;
                                finish();
                            }
                        }).show();
                    }

                }

            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.mybooking_onemonth:
                // Each button moves the pager with smooth scrolling; the button highlight follows
                // through onPageSelected and switchCategory, not here.
                mViewPager.setCurrentItem(0, true);
                currentSelectedIndex = 0;
                break;
            case R.id.mybooking_threemonth:
                mViewPager.setCurrentItem(1, true);
                currentSelectedIndex = 1;
                break;
            case R.id.mybooking_all:
                mViewPager.setCurrentItem(2, true);
                currentSelectedIndex = 2;
                break;
        }
    }

    @Override
    protected void initData()
    {
        // The result decides the starting page: a defaultTabOption of "threemonths" opens page 1,
        // and any other value, including null, opens page 2, so page 0 is never chosen here.
        mBookingManager.getMyBookingList(new DefaultUICallback<MyBookingListEntity>()
        {
            @Override
            public void onReceivedResult(MyBookingListEntity result)
            {
                super.onReceivedResult(result);
                if (result.defaultTabOption != null && result.defaultTabOption.equals("threemonths"))
                {
                    mViewPager.setCurrentItem(1);
                    currentSelectedIndex = 1;
                }
                else
                {
                    mViewPager.setCurrentItem(2);
                    currentSelectedIndex = 2;
                }
            }
        }, null, 1);
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Swipes and setCurrentItem calls both land here, so button highlighting has this one
        // path.
        switchCategory(position);
    }

    /**
     * Marks exactly one of the three buttons as selected for index 0, 1 or 2; any other index
     * leaves all three unchanged.
     */
    private void switchCategory(int index)
    {
        switch (index)
        {
            case 0:
                mOneMonth.setSelected(true);
                mThreeMonth.setSelected(false);
                mAllMonth.setSelected(false);
                break;
            case 1:
                mOneMonth.setSelected(false);
                mThreeMonth.setSelected(true);
                mAllMonth.setSelected(false);
                break;
            case 2:
                mOneMonth.setSelected(false);
                mThreeMonth.setSelected(false);
                mAllMonth.setSelected(true);
                break;
        }
    }

    /**
     * Serves the fragments already built in initView instead of creating them in getItem; the
     * count follows the list, so it is three.
     */
    private class TabFragmentAdapter extends FragmentPagerAdapter
    {

        public TabFragmentAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return mFragments.get(position);
        }

        @Override
        public int getCount()
        {
            return mFragments.size();
        }
    }

}
