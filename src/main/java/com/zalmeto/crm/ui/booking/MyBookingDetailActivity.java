/*
 * Shows one booking's details, fetched by the regnBookingId intent extra, and lets the user cancel
 * a pending booking or book the same department or doctor again. initView reads the id and starts
 * a 30-second tick timer, then initData requests the booking and fills every view in the result
 * callback. The timer, onUserInteraction and onDestroy share a last-activity timestamp in
 * CacheUserProfileManager. When the higherSecurity profile flag is set and that timestamp is
 * missing or over five minutes old, a password dialog blocks the screen until the password
 * validates or the user leaves. isNormalExit records whether the user left through that dialog.
 */
package com.zalmeto.crm.ui.booking;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.booking.entity.MyBookingInfoEntity;
import com.zalmeto.crm.ui.booking.entity.SchemaListEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.UserManager;
import com.zalmeto.crm.ui.widget.CancelReasonDialog;
import com.zalmeto.crm.ui.widget.PasswordDialog;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.Calendar;
import java.util.Date;

@ContentView(R.layout.layout_booking_mybookingdetail)
public class MyBookingDetailActivity extends BaseActivity
{

	@InjectView(R.id.titlebar)
	private TitleBarView mTileBarView;

	@InjectView(R.id.regnStatus)
	private TextView mRegnStatus;

	@InjectView(R.id.cancelBy)
	private TextView mCancelBy;
	
	@InjectView(R.id.cancel_reason)
	private TextView mCancelReason;

	@InjectView(R.id.hisRegnBookingNo)
	private TextView mHisRegnBookingNo;

	@InjectView(R.id.waitingSequenceNo)
	private TextView mWaitingSequenceNo;

	@InjectView(R.id.username)
	private TextView mUserName;

	@InjectView(R.id.sexDescAndMobilePhoneNo)
	private TextView mSexDescAndMobilePhoneNo;

	@InjectView(R.id.idTypeDescAndIdNo)
	private TextView mIdTypeDescAndIdNo;

	@InjectView(R.id.bookingDateAndTimeRangeName)
	private TextView mBookingDateAndTimeRangeName;

	@InjectView(R.id.subspecialtyName)
	private TextView mSubspecialtyName;

	@InjectView(R.id.careproviderNameAndRegnTypeDesc)
	private TextView mCareproviderNameAndRegnTypeDesc;

	@InjectView(R.id.charge)
	private TextView mCharge;

	@InjectView(R.id.recommendedCheckIn)
	private TextView mRecommendedCheckIn;

	@InjectView(R.id.creatBy)
	private TextView mCreatBy;

	@InjectView(R.id.cancelButton)
	private Button mCancelButton;

	@InjectView(R.id.notice)
	private TextView mNotice;

	/**
	 * Created in initView rather than injected; onProgressDialogCanceled cancels its pending
	 * requests.
	 */
	private BookingManager mBookingManager;

	@Inject
	private UserManager mUserManager;

	/**
	 * Booking id from the launching intent, used both to fetch the details and to cancel the
	 * booking.
	 */
	private String mRegnBookingId;

	/**
	 * Last fetched booking, assigned in the initData result callback.
	 */
	private MyBookingInfoEntity myBookingInfoEntity;

	/**
	 * Started in initView and cancelled in onDestroy, so initView must run before the activity can
	 * be destroyed.
	 */
	private CountDownTimer mCountDownTimer;
	
	/**
	 * Kept so a tick can tell whether a prompt is already showing; a new dialog replaces it after
	 * dismissal.
	 */
	private PasswordDialog mPasswordDialog;
	
	/**
	 * Cleared when the user leaves through the password dialog's cancel button or back key, so
	 * onDestroy does not stamp that exit as fresh activity.
	 */
	private boolean isNormalExit = true;

	/**
	 * Rebuilt each time the cancel button is pressed.
	 */
	private CancelReasonDialog mCancelReasonDialog;

	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
		// Each touch or key press resets the clock the timer checks, so the five-minute limit
		// measures idle time, not time on screen.
		CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
	}

	/**
	 * 启动后台安全认证倒计时
	 */
	private void setCountDownTimer()
	{
		// Ticks every 30 seconds and onFinish is empty, so only the ticks do work. With the last
		// interaction at 0:00, a tick at exactly 5:00 does not prompt because the check needs more
		// than five minutes, but the following tick near 5:30 does.
		mCountDownTimer = new CountDownTimer(1471228928L, DateUtils.SECOND_IN_MILLIS * 30L)
			{

				@Override
				public void onTick(long millisUntilFinished)
				{
					// A prompt is needed only when higherSecurity is on and either no timestamp
					// exists or more than 300,000 ms have passed. The first clause catches a null
					// date, and in the second the flag is tested first, so getTime is reached only
					// when the first clause has not already matched.
					if ((UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity") && CacheUserProfileManager.getInstance().getHigherSecurityDate() == null)
							|| (UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity") && Calendar.getInstance().getTime().getTime() - CacheUserProfileManager.getInstance().getHigherSecurityDate().getTime() > 5 * DateUtils.MINUTE_IN_MILLIS))
					{
						// A showing prompt blocks a new one, so repeated ticks never stack
						// dialogs.
						if(mPasswordDialog == null || !mPasswordDialog.isShowing())
						{
							mPasswordDialog = new PasswordDialog.Builder(mContext, PasswordDialog.DialogModle.doublebutton).setTitle("请输入密码")
								.setLeftButton("取消", new View.OnClickListener()
									{

										@Override
										public void onClick(View v)
										{
											mPasswordDialog.dismiss();
											// Cancelling the prompt counts as an abnormal exit,
											// broadcasts FINISH_MY_BOOKING_ACTIVITY to any
											// listener and closes this screen.
											isNormalExit = false;
											mEventManager.sendEvent("FINISH_MY_BOOKING_ACTIVITY", null);
											finish();

										}
									})
								.setRightButton("确定", new View.OnClickListener()
									{

										@Override
										public void onClick(View v)
										{
											// An empty entry is rejected locally without a
											// request.
											if(TextUtils.isEmpty(mPasswordDialog.getEditText().getText().toString()))
											{
												ToastUtil.showMessage("请输入密码");
											}else{
												// 校验密码是否正确
												mUserManager.validatePassword(new DefaultUICallback<CRMBaseEntity>()
													{
														@Override
														public void onReceivedResult(CRMBaseEntity result)
														{
															super.onReceivedResult(result);
															// A correct password counts as fresh activity and
															// restarts the five-minute window.
															CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
															mPasswordDialog.dismiss();
														}

														@Override
														public void onReceivedErrorResult(CRMBaseEntity result)
														{
															super.onReceivedErrorResult(result);
															// On a wrong password the field is cleared and the
															// dialog stays open.
															mPasswordDialog.getEditText().setText("");
														}
													}, mPasswordDialog.getEditText().getText().toString());
											}

										}
									}).setPhysicalKeyBack(new PasswordDialog.PhysicalKeyBack(){
										@Override
										public void back()
										{
											mPasswordDialog.dismiss();
											// The back key exits like the cancel button but sends
											// no finish event.
											isNormalExit = false;
											finish();
										}
									})
								.show();
							
						}
					}
				}

				@Override
				public void onFinish()
				{
				}
			}.start();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Asks listeners to refresh the personal message count whenever this screen goes away.
		mEventManager.sendEvent("MAIN_PERSONAL_MESSAGE_COUNT_REFRESH", null);
		mCountDownTimer.cancel();
		if (isNormalExit)
		{
			// A normal exit stamps the current time, so the next check starts a fresh window.
			CacheUserProfileManager.getInstance().setHigherSecurityDate(Calendar.getInstance().getTime());
		}
	}

	@Override
	protected void onProgressDialogCanceled()
	{
		// Dismissing the progress dialog resets the request counter and drops all booking requests
		// still in flight.
		resetRequestingCount();
		mBookingManager.cancelAllTask();
	}

	@Override
	protected void initView()
	{
		mTileBarView.setTitle("预约信息");
		mBookingManager = new BookingManager();
		
		mRegnBookingId = getIntent().getStringExtra("regnBookingId");

		mNotice.setText(UiTools.setUnderline("预约须知"));
		mNotice.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivity(BookingNoticeActivity.class);
			}
		});
		// Stamped before the timer starts, so a missing or old timestamp from an earlier screen
		// cannot trigger a prompt on the first tick.
		CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
		setCountDownTimer();// 启动后台安全认证倒计时
	}

	@Override
	protected void initData()
	{
		mBookingManager.getMyBookingInfo(new DefaultUICallback<MyBookingInfoEntity>()
			{
				@Override
				public void onReceivedResult(final MyBookingInfoEntity result)
				{
					super.onReceivedResult(result);
					myBookingInfoEntity = result;
					mRegnStatus.setText(result.regnStatus);
					
					// Only the pending-visit status "待看诊" shows the cancel button. "已取消" and "失约"
					// show the cancel or missed-visit line, and any other status falls through to
					// the visited badge.
					if(result.regnStatus.equals("待看诊"))
					{
						mRegnStatus.setBackgroundResource(R.drawable.booking_mybooking_normal);
						mCancelBy.setVisibility(View.GONE);
						mCancelButton.setVisibility(View.VISIBLE);
						
						mCancelButton.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								// The cancellation flow asks for a reason first, and nothing is
								// sent until one is confirmed.
								mCancelReasonDialog = new CancelReasonDialog.Builder(mContext, CancelReasonDialog.DialogModle.doublebutton).setTitle("您取消的原因")
										.setLeftButton("取消", new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													mCancelReasonDialog.dismiss();
												}
											}).setRightButton("确认", new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													// Trimmed, so a reason made only of spaces is
													// rejected like an empty one.
													String cancelReason = mCancelReasonDialog.getEditText().getText().toString().trim();
													
													if(TextUtils.isEmpty(cancelReason))
													{
														ToastUtil.showMessage("请输入原因");
													}else{
														mBookingManager.cancelMyBooking(new DefaultUICallback<CRMBaseEntity>()
															{

																@Override
																public void onReceivedResult(CRMBaseEntity result)
																{
																	super.onReceivedResult(result);
																	// Only success is handled here: it broadcasts
																	// BOOKING_CANCEL_REFRESH, closes the dialog and
																	// leaves the screen.
																	mEventManager.sendEvent("BOOKING_CANCEL_REFRESH", null);
																	mCancelReasonDialog.dismiss();
																	finish();
																}

															}, mRegnBookingId, cancelReason);
													}

												}
											}).show();
							}
						});
					}else if(result.regnStatus.equals("已取消")){
						mRegnStatus.setBackgroundResource(R.drawable.booking_mybooking_cancel);
						mCancelBy.setVisibility(View.VISIBLE);
						mCancelButton.setVisibility(View.GONE);
						// Shows the cancel time, who cancelled, and a fixed label, with the reason
						// on its own line below.
						mCancelBy.setText(String.format("%s  %s  %s", result.cancelDatetime, result.cancelBy, "取消预约"));
						mCancelReason.setVisibility(View.VISIBLE);
						mCancelReason.setText(String.format("取消原因  %s", result.cancelReason));
						mHisRegnBookingNo.setTextColor(getResources().getColor(R.color.color_0385da));
					}else if(result.regnStatus.equals("失约")){
						mRegnStatus.setBackgroundResource(R.drawable.booking_mybooking_miss);
						mCancelBy.setVisibility(View.VISIBLE);
						mCancelButton.setVisibility(View.GONE);
						// The missed-visit line pairs the miss time with the creator, not with
						// whoever cancelled.
						mCancelBy.setText(String.format("%s  %s  %s", result.missDatetime, result.creatBy, result.regnStatus));
					}else{
						mRegnStatus.setBackgroundResource(R.drawable.booking_mybooking_visited);
						mCancelBy.setVisibility(View.VISIBLE);
						mCancelButton.setVisibility(View.GONE);
						mCancelBy.setText(String.format("%s  %s  %s", result.visitDatetime, result.creatBy, result.regnStatus));
					}
					
					mHisRegnBookingNo.setText(result.hisRegnBookingNo);
					mWaitingSequenceNo.setText(result.waitingSequenceNo);
					mUserName.setText(result.username);
					mSexDescAndMobilePhoneNo.setText(String.format("%s  %s", result.sexDesc, result.mobilePhoneNo));
					mIdTypeDescAndIdNo.setText(String.format("%s  %s", result.idTypeDesc, result.idNo));
					mBookingDateAndTimeRangeName.setText(String.format("%s  %s", result.bookingDate, result.timeRangeName));
					mSubspecialtyName.setText(result.subspecialtyName);
					mCareproviderNameAndRegnTypeDesc.setText(String.format("%s  %s", result.careproviderName, result.regnTypeDesc));
					mCharge.setText(String.format("￥ %s", result.charge));
					mRecommendedCheckIn.setText(result.recommendedCheckIn);
					mCreatBy.setText(String.format("%s  %s  %s", result.creatDatetime, result.creatBy, "预约"));
					
					// bookingAgainInd is a nullable Boolean, and null hides the rebook button just
					// as false does.
					if(result.bookingAgainInd != null && result.bookingAgainInd)
					{
						mTileBarView.setRightBtnVisibility(View.VISIBLE);
						mTileBarView.setRightBtn("再次\n预约", new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Type "SUBSPECIALTY" rebooks by department through a SubSchema.
								// Any other type rebooks the same doctor through a
								// CareproviderSchema with an empty positionalTitle. Both pass the
								// booking's orgId to CalendarActivity.
								if(result.bookingType.equals("SUBSPECIALTY"))
								{
									SchemaListEntity.SubSchema subSchema = new SchemaListEntity.SubSchema();
									subSchema.subspecialtyId = result.subspecialtyId;
									subSchema.subspecialtyName = result.subspecialtyName;
									subSchema.regnTypeId = result.regnTypeId;
									subSchema.regnTypeDesc = result.regnTypeDesc;
									CalendarActivity.launch(mContext, subSchema, result.orgId);
								}
								else
								{
									SchemaListEntity.CareproviderSchema careproviderSchema = new SchemaListEntity.CareproviderSchema();
									careproviderSchema.careproviderId = result.careproviderId;
									careproviderSchema.careproviderName = result.careproviderName;
									careproviderSchema.subspecialtyId = result.subspecialtyId;
									careproviderSchema.subspecialtyName = result.subspecialtyName;
									careproviderSchema.positionalTitle = "";
									CalendarActivity.launch(mContext, careproviderSchema, result.orgId);
								}
							}
						});
					}else{
						mTileBarView.setRightBtnVisibility(View.GONE);
					}

				}
			}, mRegnBookingId);

	}
}
