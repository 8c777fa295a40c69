/*
 * Shows a doctor's profile in a ListView whose header holds the photo, name, titles, organization,
 * subspecialty, introduction and a booking area, with further rows from otherInfoList. launch
 * passes careproviderId and fixedSubInd as extras, and initData reads them back and requests the
 * profile from CRMHospitalManager. The callback fills the header, labels the title-bar follow
 * button and wires booking to CalendarActivity. The button's label decides between following,
 * which needs login, and unfollowing after a confirmation dialog. When the user is sent to log in
 * first, the RECOVER_ACTION event leads back to recoverCurrentAction, which replays the follow
 * request.
 */
package com.zalmeto.crm.ui.hospital;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.booking.CalendarActivity;
import com.zalmeto.crm.ui.booking.entity.SchemaListEntity;
import com.zalmeto.crm.ui.hospital.adapter.CareproviderDetailAdapter;
import com.zalmeto.crm.ui.hospital.entity.CRMCareproviderInfoEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.LoginActivity;
import com.zalmeto.crm.ui.user.UserManager;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

/**
 * 医生详情页
 *
 */
@ContentView(R.layout.layout_hospital_careproviderdetail)
public class CRMCareproviderDetailActivity extends BaseActivity {

    @InjectView(R.id.titlebar)
    private TitleBarView           mTitleBarView;

    @InjectView(R.id.careproviderdetail_contentLv)
    private ListView               mContentLv;

    @Inject
    private CRMHospitalManager     mCrmHospitalManager;
    private View                   mHeadView;
    private ImageView              mHeadImageView;
    private TextView               mCareproviderNameTv;
    private TextView               mMainPositionalTv;
    private TextView               mExtPositionalTitleTv1;
    private TextView               mOrgNameTv;
    private TextView               mSubspecialtyNameTv;
    private Button                 mBookingB;
    private ImageView              mBookingIv;
    private View                   mBookingArea;
    private TextView               mBottomTv;
    private CareproviderDetailAdapter mCareproviderDetailAdapter;
    private String                 mCareproviderId;
    private UserManager            mUserManager;
    private String                 mCareproviderName;
    private Boolean                mFixedSubInd;

    /**
     * Cancelling the progress dialog resets the base request counter and cancels every task
     * pending on the hospital manager.
     */
    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mCrmHospitalManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        mImageLoader = ImageLoader.getInstance();
        mUserManager = new UserManager();
        mCareproviderDetailAdapter = new CareproviderDetailAdapter(getApplicationContext());
        // The header is inflated with a null parent, so its root layout params are not resolved
        // against the ListView while it is inflated.
        mHeadView = UiTools.getLayoutInflater().inflate(R.layout.view_careprovider, null);
        mHeadImageView = (ImageView) mHeadView.findViewById(R.id.careprovider_headIv);
        mCareproviderNameTv = (TextView) mHeadView.findViewById(R.id.careprovider_nameTv);
        mMainPositionalTv = (TextView) mHeadView.findViewById(R.id.careprovider_mainPositionalTv);
        mExtPositionalTitleTv1 = (TextView) mHeadView.findViewById(R.id.careprovider_extPositionalTitleTv1);
        mOrgNameTv = (TextView) mHeadView.findViewById(R.id.careprovider_orgNameTv);
        mSubspecialtyNameTv = (TextView) mHeadView.findViewById(R.id.careprovider_subspecialtyNameTv);
        mBookingB = (Button) mHeadView.findViewById(R.id.careprovider_bookingB);
        mBookingIv = (ImageView) mHeadView.findViewById(R.id.careprovider_bookingIv);
        mBookingArea = mHeadView.findViewById(R.id.careprovider_bookingarea);
        mBottomTv = (TextView) mHeadView.findViewById(R.id.careprovider_bottomTv);
        // The header is added here, while setAdapter waits for the profile callback. Older
        // ListView versions reject headers added after an adapter is set, and until an adapter
        // exists the list shows nothing, header included.
        mContentLv.addHeaderView(mHeadView);
        mTitleBarView.setTitle(R.string.hospital_doctorintro);
        mTitleBarView.setRightBtnVisibility(View.VISIBLE);
        // The same event name is handed to startActivity for LoginActivity below; receiving it
        // calls recoverCurrentAction.
        mEventManager.registerEvent("RECOVER_ACTION", new EventManager.EventListener() {

            @Override
            public void onEventReceived(Intent data) {
                recoverCurrentAction();
            }
        });

        // The label starts empty and is replaced once the profile arrives.
        mTitleBarView.setRightBtn("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as the follow state: the exact text 加关注 means not followed,
                // and any other text leads to the unfollow dialog.
                if (mTitleBarView.getRightBtn().getText().equals("加关注")) {
                    if(CommUtils.getAppContext().hasLogined()){
                        requestFollowCareprovider();
                    }else{
                        // When not logged in, the button id is recorded so that
                        // recoverCurrentAction can issue the follow after login instead of losing
                        // the tap.
                        recordCurrentAction(R.id.comm_titlebar_right_btn, null);
                        startActivity(LoginActivity.class, "RECOVER_ACTION");
                    }
                } else {
                    requestUnFollowCareprovider();
                }
            }
        });
    }
    
    /**
     * Entry point: the two extras put here are the ones initData reads back under the same keys.
     */
    public static void launch(Activity activity, String careprovderId, Boolean fixedSubInd) {
        Intent intent = new Intent(activity,
                CRMCareproviderDetailActivity.class);
        intent.putExtra("careproviderId", careprovderId);
        intent.putExtra("fixedSubInd", fixedSubInd);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        mCareproviderId = getIntent().getStringExtra("careproviderId");
        // A missing extra falls back to false.
        mFixedSubInd = getIntent().getBooleanExtra("fixedSubInd",false);
        // Both values are passed through to getCareproviderInfo; the callback below is the only
        // place the header views receive profile data.
        mCrmHospitalManager.getCareproviderInfo(new DefaultUICallback<CRMCareproviderInfoEntity>() {

            @Override
            public void onReceivedResult(final CRMCareproviderInfoEntity result) {
                super.onReceivedResult(result);

                // followInd picks the first label; requestFollowCareprovider and the unfollow
                // dialog change it later.
                if (result.followInd) {
                    mTitleBarView.setRightBtn(R.string.hospital_follow_true);
                } else {
                    mTitleBarView.setRightBtn(R.string.hospital_follow_false);
                }
                // When bookingInd is false, the whole booking area is hidden and no listener is
                // attached. When it is true, the button and the icon both open the calendar with
                // the same result object.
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

                BitmapManager.loadImage(mHeadImageView, result.imagePath);
                // The name is kept for the unfollow dialog; a name X gives the prompt
                // 您确定要取消对X医生的关注吗.
                mCareproviderName = result.name;
                mCareproviderNameTv.setText(result.name);
                mMainPositionalTv.setText(result.mainPositionalTitle);
                mExtPositionalTitleTv1.setText(result.extPositionalTitle);
                mOrgNameTv.setText(result.orgName);
                mSubspecialtyNameTv.setText(result.subspecialtyName);
                mBottomTv.setText(result.introduce);
                // Setting the adapter only after data arrives is what first shows the list and its
                // header; the rows come from otherInfoList.
                mContentLv.setAdapter(mCareproviderDetailAdapter);
                mCareproviderDetailAdapter.setList(result.otherInfoList);
                mCareproviderDetailAdapter.notifyDataSetChanged();
            }
        }, mCareproviderId, mFixedSubInd);
    }

    /**
     * Copies the id, name, subspecialty id and name, and main positional title into a
     * CareproviderSchema; orgId travels as a separate argument to CalendarActivity.launch.
     */
    private void startCalendarActivity(final CRMCareproviderInfoEntity result) {
        SchemaListEntity.CareproviderSchema careproviderSchema =  new SchemaListEntity.CareproviderSchema();
        careproviderSchema.careproviderId = result.careproviderId;
        careproviderSchema.careproviderName = result.name;
        careproviderSchema.subspecialtyId = result.subspecialtyId;
        careproviderSchema.subspecialtyName = result.subspecialtyName;
        careproviderSchema.positionalTitle = result.mainPositionalTitle;
        CalendarActivity.launch(mContext, careproviderSchema, result.orgId);
    }

    /**
     * Follows the doctor. On success the label switches to the followed string, so the next tap
     * takes the unfollow path.
     */
    private void requestFollowCareprovider() {
        mCrmHospitalManager.followCareprovider(new DefaultUICallback<CRMBaseEntity>() {

            @Override
            public void onReceivedResult(CRMBaseEntity result) {
                super.onReceivedResult(result);
                mTitleBarView.setRightBtn(R.string.hospital_follow_true);
                ToastUtil.showMessage("关注成功");
            }
        }, mCareproviderId);
    }

    /**
     * Asks for confirmation first. Only the right button sends the cancel request, and it goes
     * through UserManager rather than the hospital manager.
     */
    private void requestUnFollowCareprovider() {
        mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton)
                .setTitle("提示")
                .setContent("您确定要取消对" + mCareproviderName + "医生的关注吗")
                .setLeftButton("再想想", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mAlertDialog.dismiss();
                    }
                })
                .setRightButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUserManager.cancelFollowDoctor(new DefaultUICallback<CRMBaseEntity>() {

                            @Override
                            public void onReceivedResult(CRMBaseEntity result) {
                                super.onReceivedResult(result);

                                ToastUtil.showMessage("取消成功");
                                // Setting the literal 加关注 makes the next tap on the title button
                                // take the follow path again.
                                mTitleBarView.setRightBtn("加关注");
                            }

                        }, mCareproviderId);
                        // The dialog closes as soon as the request is sent, without waiting for
                        // its result.
                        mAlertDialog.dismiss();
                    }
                }).show();

    }

    /**
     * Runs on the RECOVER_ACTION event. Only the title-bar right button id replays anything, a
     * follow request; other ids do nothing, and the base implementation runs last in every case.
     */
    @Override
    protected void recoverCurrentAction() {
        // 如果登录了的话，进行下面的操作，如果没有登陆的话，Activity已经进入登录页面了，不需要再进行这些操作
        if (CommUtils.getAppContext().hasLogined()) {
            switch (mActionId) {
            case R.id.comm_titlebar_right_btn:
                requestFollowCareprovider();
                break;
            default:
                break;
            }
        }
        super.recoverCurrentAction();
    }

}
