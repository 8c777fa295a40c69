/*
 * Shows one booking slot for confirmation and submits it. initView reads the slot, and the doctor
 * or subspecialty, from the launching Intent's extras and fills the slot rows. showPersonInfo
 * fills the patient rows from CacheUserProfileManager. The confirm button sends
 * entity.regnSchemaId through BookingManager.confirm; on success it broadcasts a calendar refresh
 * and opens a dialog that leads either to the main screen or to the booking notice. The modify
 * button opens ModifyInfoActivity, and a BOOKING_CONFIRM_REFRESH event re-reads the profile, so
 * edits show without reopening this screen.
 */
package com.zalmeto.crm.ui.booking;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.annotation.SetOnclickToThis;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.ui.booking.entity.CalendarSchemaEntity;
import com.zalmeto.crm.ui.booking.entity.ConfirmEntity;
import com.zalmeto.crm.ui.booking.entity.SchemaListEntity;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.ModifyInfoActivity;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

@ContentView(R.layout.layout_booking_confirmbooking)
public class ConfirmBookingActivity extends BaseActivity implements
        OnClickListener
{

    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;
    @InjectView(R.id.title)
    private TextView mTitle;
    @InjectView(R.id.date)
    private TextView mDate;
    @InjectView(R.id.timeRangeScope)
    private TextView mTimeRangeScope;
    @InjectView(R.id.regnTypeDesc)
    private TextView mRegnTypeDesc;
    @InjectView(R.id.bookedQty)
    private TextView mBookedQty;

    @InjectView(R.id.bookingperson)
    private TextView mBookingPerson;
    @InjectView(R.id.phoneno)
    private TextView mPhoneNO;
    @InjectView(R.id.miono)
    private TextView mMioNo;
    @InjectView(R.id.sexDesc)
    private TextView mSexDesc;
    @InjectView(R.id.birthdate)
    private TextView mBirthDate;
    @InjectView(R.id.idtypedesc)
    private TextView mIdTypeDesc;
    @InjectView(R.id.idno)
    private TextView mIdNo;

    @InjectView(R.id.modifinfo)
    @SetOnclickToThis
    private Button mModifyinfo;
    @InjectView(R.id.confirm)
    @SetOnclickToThis
    private Button mConfirm;

    /**
     * Set only when the launching Intent carries a "subspeicalty" extra, otherwise null.
     */
    private SchemaListEntity.SubSchema mSubSchema;
    /**
     * Set only when the launching Intent carries a "careprovider" extra, otherwise null.
     */
    private SchemaListEntity.CareproviderSchema mCareproviderSchema;
    /**
     * The slot being booked, read in initView from the "RegnSchema" extra and dereferenced at
     * once, so that extra is required; its regnSchemaId is the value confirm submits.
     */
    private CalendarSchemaEntity.RegnSchema entity;
    /**
     * Created in initView; the confirm request and the progress-dialog cancel both use this one
     * instance, so cancelAllTask reaches the confirm request.
     */
    private BookingManager mBookingManager;

    @Override
    protected void onProgressDialogCanceled()
    {
        // Runs when the user cancels the progress dialog: the request count is reset first, then
        // every task queued on mBookingManager is cancelled.
        resetRequestingCount();
        mBookingManager.cancelAllTask();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.confirm:
                // Disabled to block a double submit while the request runs. Every callback below
                // enables it again.
                mConfirm.setEnabled(false);
                mBookingManager.confirm(new DefaultUICallback<ConfirmEntity>()
                {
                    @Override
                    public void onCanceled()
                    {
                        super.onCanceled();
                        mConfirm.setEnabled(true);
                    }

                    @Override
                    public void onException(Exception exceptions)
                    {
                        super.onException(exceptions);
                        mConfirm.setEnabled(true);
                    }

                    @Override
                    public void onReceivedErrorResult(ConfirmEntity result)
                    {
                        super.onReceivedErrorResult(result);
                        mConfirm.setEnabled(true);
                    }

                    @Override
                    public void onReceivedResult(ConfirmEntity result)
                    {
                        super.onReceivedResult(result);
                        // Broadcast so any listener registered for BOOKING_CALENDAR_REFRESH can
                        // reload now that the slot is taken; the null means no data travels with
                        // it.
                        mEventManager.sendEvent("BOOKING_CALENDAR_REFRESH", null);
                        mConfirm.setEnabled(true);
                        // mAlertDialog is kept in a field so each button's listener can dismiss
                        // the dialog after starting its screen.
                        mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton)
                                .setTitle("预约成功")
                                .setContent(result.successMessage)
                                .setLeftButton("回首页", new OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Leaves for CRMMainScreenActivity through
                                        // startActivityClearTop, then dismisses the dialog.
                                        startActivityClearTop(ConfirmBookingActivity.this, CRMMainScreenActivity.class);
                                        mAlertDialog.dismiss();
                                    }
                                })
                                .setRightButton("预约须知", new OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        Intent intent = new Intent(mContext, BookingNoticeActivity.class);
                                        // The notice is opened here with isShowRightBtn set to
                                        // true, while the title-bar button in initView opens the
                                        // same screen without this extra.
                                        intent.putExtra("isShowRightBtn", true);
                                        startActivity(intent);
                                        mAlertDialog.dismiss();
                                    }
                                })
                                .show();

                    }
                }, entity.regnSchemaId);
                break;
            case R.id.modifinfo:
                // The second argument is the name of the event whose listener in initView redraws
                // the patient rows through showPersonInfo.
                startActivity(ModifyInfoActivity.class, "BOOKING_CONFIRM_REFRESH");
                break;
        }
    }

    @Override
    protected void initView()
    {
        mBookingManager = new BookingManager();
        mTitleBarView.setTitle("预约信息确认");
        mTitleBarView.setRightBtnVisibility(View.VISIBLE);
        mTitleBarView.setRightBtn("预约\n须知", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(BookingNoticeActivity.class);
            }
        });

        // Refreshes the patient rows when profile changes are announced under this name, keeping
        // them current after a return from ModifyInfoActivity.
        mEventManager.registerEvent("BOOKING_CONFIRM_REFRESH", new EventManager.EventListener()
        {
            @Override
            public void onEventReceived(Intent data)
            {
                showPersonInfo();
            }
        });

        // The key "subspeicalty" is spelled exactly as it is; the sending screen must use the same
        // spelling or this field stays null.
        mSubSchema = (SchemaListEntity.SubSchema) getIntent().getSerializableExtra("subspeicalty");
        mCareproviderSchema = (SchemaListEntity.CareproviderSchema) getIntent().getSerializableExtra("careprovider");

        if (mCareproviderSchema != null)
        {
            mTitleBarView.setTitle(mCareproviderSchema.careproviderName);
            mTitle.setText(String.format("%s  %s", mCareproviderSchema.subspecialtyName,
                    mCareproviderSchema.positionalTitle));
        }

        // Checked after the care-provider block, so when both extras are present the subspecialty
        // title and text replace the doctor's.
        if (mSubSchema != null)
        {
            mTitleBarView.setTitle(mSubSchema.subspecialtyName);
            mTitle.setText(String.format("%s", mSubSchema.regnTypeDesc));
        }

        mDate.setText(UiTools.formatDate5(this.getIntent().getStringExtra("RegnDate")));

        entity = (CalendarSchemaEntity.RegnSchema) getIntent().getSerializableExtra("RegnSchema");
        mTimeRangeScope.setText(entity.timeRangeDesc);
        // The red span runs from the end of regnTypeDesc to the end of the text; for regnTypeDesc
        // "Normal" (6 chars) and charge "10", temp is "Normal ￥10" (10 chars), so indices 6 to 10,
        // " ￥10", turn red.
        String temp = String.format("%s ￥%s", entity.regnTypeDesc, entity.charge);
        SpannableString msp = new SpannableString(temp);
        msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_ed0000)),
                entity.regnTypeDesc.length(), temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRegnTypeDesc.setText(msp);
        // Null or empty counts show as 0; with bookedQty null and bookingLimitQty "20" the row
        // reads "已约 0/20人".
        mBookedQty.setText(String.format("已约 %s/%s人", TextUtils.isEmpty(entity.bookedQty) ? "0" : entity.bookedQty,
                TextUtils.isEmpty(entity.bookingLimitQty) ? "0" : entity.bookingLimitQty));

        showPersonInfo();
    }

    /**
     * Reads each patient row fresh from the cached profile singleton; it is called once by
     * initView and again on every BOOKING_CONFIRM_REFRESH event.
     */
    private void showPersonInfo()
    {
        mBookingPerson.setText(CacheUserProfileManager.getInstance().getName());
        mPhoneNO.setText(CacheUserProfileManager.getInstance().getMobilePhoneNo());
        mSexDesc.setText(CacheUserProfileManager.getInstance().getSexDesc());
        mBirthDate.setText(CacheUserProfileManager.getInstance().getBirthdate());
        mIdTypeDesc.setText(CacheUserProfileManager.getInstance().getIdTypeDesc());
        mIdNo.setText(CacheUserProfileManager.getInstance().getIdNo());
        mMioNo.setText(CacheUserProfileManager.getInstance().getMioNo());
    }

    /**
     * Nothing is loaded here; everything shown comes from the Intent extras and the cached profile
     * in initView.
     */
    @Override
    protected void initData()
    {
    }

}
