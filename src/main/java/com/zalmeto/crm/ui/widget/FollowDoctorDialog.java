/*
 * A popup card for one care provider. It shows photo, name, titles, organization and subspecialty,
 * an optional introduction, and a list of further details. It offers a booking entry and a
 * follow/unfollow toggle. The caller constructs it with the provider id, shows it (which runs
 * onCreate and finds the views), and then calls initData with the loaded entity. The follow state
 * lives only in the follow button's text. Clicks read that text, and the server callbacks rewrite
 * it. If the user is not logged in, following goes through the login screen. Completion comes back
 * through the "FOLLOW_DOCTOR_ACTION" event registered in initView.
 */
package com.zalmeto.crm.ui.widget;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.booking.CalendarActivity;
import com.zalmeto.crm.ui.booking.entity.SchemaListEntity;
import com.zalmeto.crm.ui.hospital.CRMHospitalManager;
import com.zalmeto.crm.ui.hospital.adapter.CareproviderDetailAdapter;
import com.zalmeto.crm.ui.hospital.entity.CRMCareproviderInfoEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.LoginActivity;
import com.zalmeto.crm.ui.user.UserManager;

public class FollowDoctorDialog extends Dialog implements View.OnClickListener {

    private BaseActivity mContext;
    private View mBookingArea;
    private ImageView mBookingIv;
    private Button mBookingB;
    private ImageView mHeadImageView;
    private TextView mCareproviderNameTv;
    private TextView mMainPositionalTv;
    private TextView mExtPositionalTitleTv1;
    private TextView mOrgNameTv;
    private TextView mSubspecialtyNameTv;
    private ListView mContentLv;
    private Button mFollowB;
    private CareproviderDetailAdapter mCareproviderDetailAdapter;
    private UserManager mUserManager;
    private String mCareproviderName;
    /**
     * Kept in a field so the confirmation dialog's own button listeners can dismiss it. It is
     * assigned when show() returns, before any click can occur.
     */
    private MyAlertDialog mAlertDialog;
    private String mCareproviderId;
    private EventManager mEventManager;
    /**
     * Following goes through this manager, while unfollowing goes through mUserManager.
     */
    private CRMHospitalManager mCrmHospitalManager = new CRMHospitalManager();

    /**
     * Each constructor applies R.style.MyCustomDialog and keeps the activity. The activity later
     * starts screens and creates DefaultUICallback instances.
     */
    public FollowDoctorDialog(BaseActivity context, int theme, String careproviderId) {
        super(context, R.style.MyCustomDialog);
        mCareproviderId = careproviderId;
        mContext = context;
    }

    public FollowDoctorDialog(BaseActivity context, String careproviderId) {
        super(context, R.style.MyCustomDialog);
        mCareproviderId = careproviderId;
        mContext = context;
    }

    public FollowDoctorDialog(BaseActivity context, boolean cancelable, OnCancelListener cancelListener, String careproviderId) {
        super(context, R.style.MyCustomDialog);
        mCareproviderId = careproviderId;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = UiTools.getLayoutInflater().inflate(R.layout.view_followdoctor_dialog, null, false);
        super.setContentView(view);
        // Tapping anywhere on the root view reaches onClick below, which dismisses the dialog.
        // Child views with their own listeners handle their taps first.
        view.setOnClickListener(this);
        initView();
    }

    private void initView() {
        // A new EventManager is created for each dialog, so each dialog registers its own listener
        // for the login event.
        mEventManager = new EventManager(mContext);
        mUserManager = new UserManager();
        mCareproviderDetailAdapter = new CareproviderDetailAdapter(mContext);
        mHeadImageView = (ImageView) findViewById(R.id.careprovider_headIv);
        mCareproviderNameTv = (TextView) findViewById(R.id.careprovider_nameTv);
        mMainPositionalTv = (TextView) findViewById(R.id.careprovider_mainPositionalTv);
        mExtPositionalTitleTv1 = (TextView) findViewById(R.id.careprovider_extPositionalTitleTv1);
        mOrgNameTv = (TextView) findViewById(R.id.careprovider_orgNameTv);
        mSubspecialtyNameTv = (TextView) findViewById(R.id.careprovider_subspecialtyNameTv);
        mBookingB = (Button) findViewById(R.id.careprovider_bookingB);
        mBookingIv = (ImageView) findViewById(R.id.careprovider_bookingIv);
        mBookingArea = (View) findViewById(R.id.careprovider_bookingarea);
        mContentLv = (ListView) findViewById(R.id.followdoctor_dialog_contentLv);
        mFollowB = (Button) findViewById(R.id.follow);

        // Follows the doctor once the user returns from logging in
        mEventManager.registerEvent("FOLLOW_DOCTOR_ACTION", new EventManager.EventListener() {
            @Override
            public void onEventReceived(Intent data) {
                requestFollowCareprovider();
            }

        });
    }

    /**
     * Precondition: the dialog has already been created, because every view field used here is set
     * in initView. The result must be non-null.
     */
    public void initData(final CRMCareproviderInfoEntity result) {
        BitmapManager.loadImage(mHeadImageView, result.imagePath);
        mCareproviderName = result.name;
        mCareproviderNameTv.setText(result.name);
        mMainPositionalTv.setText(result.mainPositionalTitle);
        mExtPositionalTitleTv1.setText(result.extPositionalTitle);
        mOrgNameTv.setText(result.orgName);
        mSubspecialtyNameTv.setText(result.subspecialtyName);
        // The introduction becomes a list header only when non-empty. Each call with a non-empty
        // introduction adds another header view.
        if (!TextUtils.isEmpty(result.introduce)) {
            TextView introduceTv = new TextView(mContext);
            introduceTv.setPadding(ScreenAdjustManager.getInstance(mContext).dip2px(10), ScreenAdjustManager.getInstance(mContext).dip2px(10), 0, 0);
            introduceTv.setTextColor(mContext.getResources().getColor(R.color.color_262626));
            introduceTv.setTextSize(15);
            introduceTv.setText(result.introduce);
            // Added before setAdapter because ListView on older platform versions rejects header
            // views added after an adapter is set.
            mContentLv.addHeaderView(introduceTv);
        }
        mContentLv.setAdapter(mCareproviderDetailAdapter);
        // The adapter is attached first and then given the list, so the notify call redraws rows
        // from otherInfoList.
        mCareproviderDetailAdapter.setList(result.otherInfoList);
        mCareproviderDetailAdapter.notifyDataSetChanged();

        // The booking button and the booking icon both open the calendar for the same provider.
        // When bookingInd is false, the whole area is hidden and no listeners are set.
        if (result.bookingInd) {
            mBookingArea.setVisibility(View.VISIBLE);
            mBookingB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCalendarActivity(result);
                }
            });
            mBookingIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCalendarActivity(result);
                }
            });
        } else {
            mBookingArea.setVisibility(View.GONE);
        }

        // The initial label encodes the server's follow state. The click handler below depends on
        // this exact string.
        if (result.followInd) {
            mFollowB.setText("已关注");
        } else {
            mFollowB.setText("加关注");
        }
        mFollowB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label doubles as the state. "加关注" means not yet followed, and any other text
                // leads to the unfollow confirmation.
                if (mFollowB.getText().equals("加关注")) {
                    if (CommUtils.getAppContext().hasLogined()) {
                        requestFollowCareprovider();
                    } else {
                        // Not logged in: the login screen is opened with the same action key that
                        // initView registered. A successful login can then trigger
                        // requestFollowCareprovider through that event.
                        mContext.startActivity(LoginActivity.class, "FOLLOW_DOCTOR_ACTION");
                    }
                } else {
                    requestUnFollowCareprovider();
                }
            }
        });
    }

    /**
     * Copies the provider's id, name, subspecialty and main title into a schedule object. The
     * organization id is passed separately to the calendar screen.
     */
    private void startCalendarActivity(CRMCareproviderInfoEntity result) {
        final SchemaListEntity.CareproviderSchema careproviderSchema = new SchemaListEntity.CareproviderSchema();
        careproviderSchema.careproviderId = result.careproviderId;
        careproviderSchema.careproviderName = result.name;
        careproviderSchema.subspecialtyId = result.subspecialtyId;
        careproviderSchema.subspecialtyName = result.subspecialtyName;
        careproviderSchema.positionalTitle = result.mainPositionalTitle;
        CalendarActivity.launch(mContext, careproviderSchema, result.orgId);
    }

    private void requestUnFollowCareprovider() {
        // Asks for confirmation first. The left button only closes the prompt, and the right
        // button sends the unfollow request.
        mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton)
                .setTitle("提示").setContent("您确定要取消对" + mCareproviderName + "医生的关注吗")
                .setLeftButton("再想想", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mAlertDialog.dismiss();
                    }
                })
                .setRightButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The button text and toast change only when the callback reports a
                        // result. The super call lets the activity's default callback handling run
                        // first.
                        mUserManager.cancelFollowDoctor(mContext.new DefaultUICallback<CRMBaseEntity>() {

                            @Override
                            public void onReceivedResult(CRMBaseEntity result) {
                                super.onReceivedResult(result);
                                mFollowB.setText("加关注");
                                ToastUtil.showMessage("取消成功");
                            }

                        }, mCareproviderId);
                        // The prompt closes right after the request is sent, without waiting for
                        // the server reply.
                        mAlertDialog.dismiss();
                    }
                })
                .show();
    }

    private void requestFollowCareprovider() {
        // Called from the follow button when logged in and from the login event. On a result it
        // switches the label to "已关注", which makes the next click offer unfollowing.
        mCrmHospitalManager.followCareprovider(mContext.new DefaultUICallback<CRMBaseEntity>() {

            @Override
            public void onReceivedResult(CRMBaseEntity result) {
                super.onReceivedResult(result);
                mFollowB.setText("已关注");
                ToastUtil.showMessage("关注成功");
            }

        }, mCareproviderId);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
