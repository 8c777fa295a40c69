/*
 * Dialog for choosing a time range on four wheels: start hour, start minute, end hour and end
 * minute. onCreate inflates the layout, wires the two buttons and gives each wheel a cyclic
 * numeric adapter, and then initData sets their positions. The confirm button formats the four
 * wheel positions into a string for ConfirmCallBack and closes the dialog; the other button only
 * closes it.
 */
package com.zalmeto.crm.ui.widget;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.ui.tools.UiTools;

import java.util.Calendar;

/**
 * 时间段选择对话框
 * 
 */
public class TimePickerDialog extends AlertDialog {

    private BaseActivity mContext;
    private Button mLeft;
    private Button mRight;
    private String mStartTime;
    private String mEndTime;
    private ConfirmCallBack mConfirmCallBack;

    private AbstractWheel startHours;
    private AbstractWheel startMins;
    private AbstractWheel endHours;
    private AbstractWheel endMins;

    public TimePickerDialog(BaseActivity context) {
        super(context, R.style.MyCustomDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = UiTools.getLayoutInflater().inflate(
                R.layout.view_comm_timepicker, null, false);
        super.setContentView(view);

        mLeft = (Button) view.findViewById(R.id.dialog_leftbutton);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRight = (Button) view.findViewById(R.id.dialog_rightbutton);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmCallBack != null) {
                    // Every wheel range starts at 0, so each current item equals the number shown.
                    // Example: 9, 5, 17 and 30 give "09:05-17:30". The dialog closes whether or
                    // not a callback is set.
                    mConfirmCallBack.confirm(String.format(
                            "%02d:%02d-%02d:%02d", startHours.getCurrentItem(),
                            startMins.getCurrentItem(), endHours
                                    .getCurrentItem(), endMins.getCurrentItem()));
                }
                dismiss();
            }
        });
        
        startHours = (AbstractWheel) view.findViewById(R.id.starthour);
        // Hours run 0 to 23 and minutes 0 to 59; the wheels are cyclic, so scrolling past either
        // end wraps around.
        startHours.setViewAdapter(new NumericWheelAdapter(CommUtils
                .getAppContext(), 0, 23));
        startHours.setCyclic(true);
        startMins = (AbstractWheel) view.findViewById(R.id.startmins);
        startMins.setViewAdapter(new NumericWheelAdapter(CommUtils
                .getAppContext(), 0, 59, "%02d"));
        startMins.setCyclic(true);
        
        endHours = (AbstractWheel) view.findViewById(R.id.endhour);
        endHours.setViewAdapter(new NumericWheelAdapter(CommUtils
                .getAppContext(), 0, 23));
        endHours.setCyclic(true);
        endMins = (AbstractWheel) view.findViewById(R.id.endmins);
        endMins.setViewAdapter(new NumericWheelAdapter(CommUtils
                .getAppContext(), 0, 59, "%02d"));
        endMins.setCyclic(true);
        initView();
        initData();
    }

    private void initData() {
        // Preset times are parsed as "hour:minute", e.g. "8:30" sets 8 and 30, and a part that is
        // not a number throws NumberFormatException. Without both presets, the start and end
        // wheels both show the current time.
        if (!TextUtils.isEmpty(mStartTime) && !TextUtils.isEmpty(mEndTime)) {
            startHours.setCurrentItem(Integer.parseInt(mStartTime.split(":")[0]));
            startMins.setCurrentItem(Integer.parseInt(mStartTime.split(":")[1]));
            endHours.setCurrentItem(Integer.parseInt(mEndTime.split(":")[0]));
            endMins.setCurrentItem(Integer.parseInt(mEndTime.split(":")[1]));
        } else {
            Calendar c = Calendar.getInstance();
            int curHours = c.get(Calendar.HOUR_OF_DAY);
            int curMinutes = c.get(Calendar.MINUTE);
            startHours.setCurrentItem(curHours);
            startMins.setCurrentItem(curMinutes);
            endHours.setCurrentItem(curHours);
            endMins.setCurrentItem(curMinutes);
        }
    }

    /**
     * The wheels only exist after onCreate, which runs when the dialog is first shown, so call
     * this after show().
     */
    public void setCurrentTime(String startTime, String endTime) {
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        initData();
    }

    private void initView() {

    }

    /**
     * Receives the range string built by the confirm button.
     */
    public static interface ConfirmCallBack {
        void confirm(String time);
    }

    public void setConfirmCallBack(ConfirmCallBack mConfirmCallBack) {
        this.mConfirmCallBack = mConfirmCallBack;
    }

}
