/*
 * Shows the charges of one inpatient visit, read from intent extras, in two modes: the whole stay
 * filtered by charge group and date range, or one day at a time, stepped with buttons or
 * horizontal flings on the date text. initData parses the visit, fills the patient bar, then
 * requests the charge groups. listCharges sends nothing while the spinner has no group list, so
 * the first charge query starts from the group callback. Each reply is cached per mode, so a mode
 * switch redisplays without a new request and the page buttons reuse the cached page number and
 * query token. A 30-second timer meanwhile asks for the password again when the higherSecurity
 * profile flag is on and the recorded interaction time is missing or stale.
 */
package com.zalmeto.crm.ui.query;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.query.IpChargeQueryTitleBarView.IOnQueryModeChangedListener;
import com.zalmeto.crm.ui.query.ItemTypeSpinner.IItemTypeChangedListener;
import com.zalmeto.crm.ui.query.StartEndDateSpinner.IDateChangedListener;
import com.zalmeto.crm.ui.query.adapter.ChargeListAdapter;
import com.zalmeto.crm.ui.query.entity.ChargeGroupMstrListEntity;
import com.zalmeto.crm.ui.query.entity.ChargeListEntity;
import com.zalmeto.crm.ui.query.entity.ChargeListEntity.ChargeEntity;
import com.zalmeto.crm.ui.query.entity.ChargeListEntity.ChargeGroupEntity;
import com.zalmeto.crm.ui.query.entity.VisitListEntity.VisitEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.UserManager;
import com.zalmeto.crm.ui.widget.PasswordDialog;
import com.zalmeto.crm.ui.widget.PasswordDialog.PhysicalKeyBack;
import com.zalmeto.crm.ui.widget.ScrollViewExt;
import com.zalmeto.crm.ui.widget.ScrollViewExt.ScrollViewListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.layout_query_ipcharge)
public class IpChargeQueryActivity extends BaseActivity {

	/**
	 * Boolean extra: true opens the screen in by-day mode, and absent or false opens it in
	 * whole-visit mode.
	 */
	public static final String EXTRA_INHOSPITAL_FLAG = "EXTRA_INHOSPITAL_FLAG";
	/**
	 * Organisation id, sent with the charge-group request and with every charge query.
	 */
	public static final String EXTRA_ORG_ID = "EXTRA_ORG_ID";
	/**
	 * JSON of a VisitEntity; setVisitInfo cuts the first ten characters of its admission time, so
	 * the extra needs to hold a visit whose admission time is at least that long.
	 */
	public static final String EXTRA_VISITENTITY = "EXTRA_VISITENTITY";

	@InjectView(R.id.titlebar)
	private IpChargeQueryTitleBarView mTitleBarView;

	@InjectView(R.id.query_spinner_startenddate)
	private StartEndDateSpinner startEndDateSpinner;
	@InjectView(R.id.query_spinner_itemtype)
	private ItemTypeSpinner itemTypeSpinner;

	@InjectView(R.id.query_daybar)
	private LinearLayout dayBarLayout;
	@InjectView(R.id.query_daybarbg)
	private LinearLayout dayBarBg;
	@InjectView(R.id.query_daybar_btn_nextday)
	private LinearLayout nextDayButton;
	@InjectView(R.id.query_daybar_btn_previousday)
	private LinearLayout previousDayButton;
	@InjectView(R.id.query_daybar_txt_searchdate)
	private TextView searchDateTextView;
	@InjectView(R.id.query_daybar_txt_totalamount)
	private TextView dayTotalAmountTextView;
	@InjectView(R.id.query_daybar_txt_totalamountdigit)
	private TextView dayTotalAmountDigitTextView;

	@InjectView(R.id.query_layout_spinner)
	private LinearLayout spinnerLayout;
	@InjectView(R.id.query_patientbar)
	private LinearLayout patientBarLayout;
	@InjectView(R.id.query_patientbarbg)
	private LinearLayout patientBarBg;
	@InjectView(R.id.query_patientbar_txt_admindatetime)
	private TextView startEndDateTextView;
	@InjectView(R.id.query_patientbar_txt_diagnosis)
	private TextView diagnosisTextView;
	@InjectView(R.id.query_patientbar_txt_doctor)
	private TextView doctorTextView;
	@InjectView(R.id.query_patientbar_txt_org)
	private TextView orgTextView;
	@InjectView(R.id.query_patientbar_txt_sspm)
	private TextView sspmTextView;
	@InjectView(R.id.query_patientbar_txt_totalamount)
	private TextView totalAmountTextView;
	@InjectView(R.id.query_patientbar_txt_totalamountdigit)
	private TextView totalAmountDigitTextView;

	@InjectView(R.id.query_scrollview)
	private ScrollViewExt scrollView;
	@InjectView(R.id.listview)
	private ListView mListView;
	@InjectView(R.id.nodata)
	private ImageView mNoData;

	@InjectView(R.id.query_layout_pageflip)
	private LinearLayout pageFlipLayout;
	@InjectView(R.id.query_btn_previouspage)
	private Button previousButton;
	@InjectView(R.id.query_btn_nextpage)
	private Button nextButton;
	@InjectView(R.id.query_txt_pageno)
	private TextView pageNoTextView;

	private ChargeListAdapter mListAdapter;
	/**
	 * Pixel heights of the list rows returned by UiTools when the list is sized;
	 * setPatientBarBgColor walks them to find the row at the scroll offset, and it stays null
	 * until the first display.
	 */
	private List<Integer> listItemHeightList;

	private String orgId;
	private VisitEntity visitEntity;
	private boolean inHospitalFlag;
	/**
	 * The last reply for each mode; switchQueryMode redisplays from these, and the page buttons
	 * take pageNo and queryToken from them.
	 */
	private ChargeListEntity lastAllQueryResult;
	private ChargeListEntity lastByDayQueryResult;

	private GestureDetector gestureDetector;
	/**
	 * A fling counts only when the horizontal travel exceeds 50 pixels; with a minimum velocity of
	 * 0, any nonzero horizontal speed passes.
	 */
	private final static int FLING_MIN_DISTANCE = 50, FLING_MIN_VELOCITY = 0;

	@Inject
	private QueryManager mQueryManager;
	@Inject
	private UserManager mUserManager;

	private CountDownTimer mCountDownTimer;

	private PasswordDialog mPasswordDialog;

	/**
	 * Cleared only when the user leaves through the password dialog's cancel button or back key,
	 * so onDestroy then keeps the old security timestamp.
	 */
	private boolean isNormalExit = true;

	@Override
	protected void onProgressDialogCanceled() {
		// Cancelling the progress dialog cancels the outstanding tasks of both the query manager
		// and the user manager, not only the one that opened the dialog.
		resetRequestingCount();
		mQueryManager.cancelAllTask();
		mUserManager.cancelAllTask();
	}

	@Override
	public void onUserInteraction() {
		// Each touch or key press on the activity moves forward the time the timer measures
		// against, so the prompt needs more than 300000 ms (five minutes) without interaction.
		super.onUserInteraction();
		// 更新高级安全验证时机
		CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled so that no further tick can build a dialog for this finished
		// activity.
		mCountDownTimer.cancel();
		// A forced exit skips this step, so leaving through the dialog does not count as fresh
		// interaction.
		if (isNormalExit) {
			// 更新高级安全验证时机
			CacheUserProfileManager.getInstance().setHigherSecurityDate(
					Calendar.getInstance().getTime());
		}
	}

	@Override
	protected void initView() {
		// 每次进入，更新高级安全验证时机
		CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
		// Ticks every 30 seconds; onFinish is empty, and only onDestroy cancels it.
		mCountDownTimer = new CountDownTimer(1471228928L, 30 * 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Prompts when higherSecurity is on and the timestamp is either null or more than
				// 300000 ms old. Example: last interaction at 10:00:00 and a tick at 10:05:10 give
				// 310000 ms, so the dialog opens. Ticks are 30 s apart, so the prompt can come up
				// to 30 s after the limit.
				if ((UserProfileManager.getInstance()
						.getUserProfileValueBoolean("higherSecurity")
						&& CacheUserProfileManager.getInstance()
								.getHigherSecurityDate() == null)
						|| (UserProfileManager.getInstance()
								.getUserProfileValueBoolean("higherSecurity")
								&& Calendar.getInstance().getTime().getTime()
										- CacheUserProfileManager.getInstance()
												.getHigherSecurityDate()
												.getTime() > 300000L)){
					// While a dialog is showing, later ticks build no new one, so dialogs never
					// stack.
					if (mPasswordDialog == null || !mPasswordDialog.isShowing()) {
						mPasswordDialog = new PasswordDialog.Builder(mContext,
								PasswordDialog.DialogModle.doublebutton)
								.setTitle("请输入密码")
								.setLeftButton("取消",
										new OnClickListener() {

											@Override
											public void onClick(View arg0) {
												mPasswordDialog.dismiss();
												// Cancel closes the screen, and the flag is cleared
												// before finish so that onDestroy leaves the
												// timestamp unchanged.
												isNormalExit = false;
												IpChargeQueryActivity.this.finish();
											}
										})
								.setRightButton("确定",
										new OnClickListener() {

											@Override
											public void onClick(View arg0) {
												// Empty input is refused locally with a toast, and
												// no validation request is sent.
												if (TextUtils
														.isEmpty(mPasswordDialog
																.getEditText()
																.getText()
																.toString())) {
													ToastUtil
															.showMessage("请输入密码");
												} else {
													// The dialog closes only on a successful validation;
													// an error reply clears the field and leaves the
													// dialog open.
													mUserManager
															.validatePassword(
																	new DefaultUICallback<CRMBaseEntity>() {

																		@Override
																		public void onReceivedResult(
																				final CRMBaseEntity result) {
																			super.onReceivedResult(result);
																			mPasswordDialog.dismiss();
																		}

																		@Override
																		public void onReceivedErrorResult(
																				CRMBaseEntity result) {
																			super.onReceivedErrorResult(result);
																			mPasswordDialog
																					.getEditText()
																					.setText(
																							"");
																		}
																	},
																	mPasswordDialog
																			.getEditText()
																			.getText()
																			.toString());
												}
											}
										})
								.setPhysicalKeyBack(new PhysicalKeyBack() {

									@Override
									public void back() {
										// The back key acts like cancel: the screen closes and the
										// timestamp is not refreshed.
										mPasswordDialog.dismiss();
										isNormalExit = false;
										IpChargeQueryActivity.this.finish();
									}
								}).show();
					}
				}
			}

			@Override
			public void onFinish() {

			}
		}.start();
		// 设置标题栏
		mTitleBarView.setRightBtnVisibility(View.INVISIBLE);
		// The title-bar toggle shows the panels of the new mode and redisplays its cached reply,
		// or queries page 1 if it has none.
		mTitleBarView
				.setOnQueryModeChangedListener(new IOnQueryModeChangedListener() {

					@Override
					public void onQueryModeChanged() {
						switchQueryMode();
					}
				});
		// 设置收费项目下拉框
		itemTypeSpinner.setShowGroupByItem(true);
		// A new group filter restarts the query at page 1 with an empty token, so the paging of
		// the old filter is dropped.
		itemTypeSpinner
				.setItemTypeChangedListener(new IItemTypeChangedListener() {

					@Override
					public void onItemTypeChanged() {
						listCharges(1, "");
					}
				});
		// 设置日期下拉框
		startEndDateSpinner.setDateChangedListener(new IDateChangedListener() {

			@Override
			public void onDateChanged() {
				// A null start or end shows as blank on its side of the " - " separator, and the
				// query then restarts at page 1.
				startEndDateTextView.setText((startEndDateSpinner
						.getStartDate() == null ? "" : startEndDateSpinner
						.getStartDate()) + " - "
						+ (startEndDateSpinner.getEndDate() == null ? ""
								: startEndDateSpinner.getEndDate()));
				listCharges(1, "");
			}
		});
		// 设置上一天、下一天监听
		previousDayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				switchPreviousDay();
			}
		});
		nextDayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switchNextDay();
			}
		});
		// 设置滑动监听
		gestureDetector = new GestureDetector(this, new OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// A swipe toward smaller x goes to the previous day and one toward larger x to the
				// next. Example: down at x=300 and up at x=200 gives 100 > 50, so
				// switchPreviousDay runs.
				if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					switchPreviousDay();
				} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
						&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					switchNextDay();
				}
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
		searchDateTextView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		// onDown returns false, so the date text must be long-clickable to claim the touch and
		// receive the move and up events a fling needs.
		searchDateTextView.setLongClickable(true);
		// 设置列表
		mListAdapter = new ChargeListAdapter(this);
		mListView.setAdapter(mListAdapter);
		// Each scroll recolours the current mode's bar to match the row now at the top.
		scrollView.setScrollViewListener(new ScrollViewListener() {

			@Override
			public void onScrollChanged(ScrollViewExt scrollView, int x, int y,
					int oldx, int oldy) {
				// 设置PatientBar背景色
				setPatientBarBgColor();
			}
		});
		// 设置翻页按钮
		pageFlipLayout.setVisibility(View.GONE);
		// The page buttons send the current mode's cached pageNo plus or minus one with its
		// queryToken. displayChargeList disables them at the first and last pages, which keeps the
		// page within 1..pageQty.
		previousButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("QUERY_MODE_ALL".equals(mTitleBarView
						.getQueryMode())) {
					listCharges(lastAllQueryResult.pageNo - 1,
							lastAllQueryResult.queryToken);
				}
				if ("QUERY_MODE_BYDAY".equals(mTitleBarView
						.getQueryMode())) {
					listCharges(lastByDayQueryResult.pageNo - 1,
							lastByDayQueryResult.queryToken);
				}
			}
		});
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("QUERY_MODE_ALL".equals(mTitleBarView
						.getQueryMode())) {
					listCharges(lastAllQueryResult.pageNo + 1,
							lastAllQueryResult.queryToken);
				}
				if ("QUERY_MODE_BYDAY".equals(mTitleBarView
						.getQueryMode())) {
					listCharges(lastByDayQueryResult.pageNo + 1,
							lastByDayQueryResult.queryToken);
				}
			}
		});
		// 设置金额
		setTotalAmount(0.0);
		setDayTotalAmount(0.0);
		
		// The no-data image is decoded for a third of the screen width, used for both its width
		// and its height.
		mNoData.setImageBitmap(
				UiTools.decodeSampledBitmapFromResource(getResources(), R.drawable.comm_no_data, 
						ScreenAdjustManager.getInstance(mContext).getScreenWidth()/3, ScreenAdjustManager.getInstance(mContext).getScreenWidth()/3));
	}

	@Override
	protected void initData() {
		// 得到传入参数
		inHospitalFlag = getIntent().getBooleanExtra(EXTRA_INHOSPITAL_FLAG,
				false);
		// The intent flag alone picks the starting mode.
		if (inHospitalFlag) {
			mTitleBarView.setQueryMode("QUERY_MODE_BYDAY");
		} else {
			mTitleBarView.setQueryMode("QUERY_MODE_ALL");
		}
		orgId = getIntent().getStringExtra(EXTRA_ORG_ID);
		String visitEntityJson = getIntent().getStringExtra(EXTRA_VISITENTITY);
		// setVisitInfo runs before the group request because listCharges reads the dates it puts
		// into the spinner and the day text.
		visitEntity = CRMJsonParser.getInstance().parserJsonFromData(
				visitEntityJson, VisitEntity.class);
		// 设置住院信息
		setVisitInfo();
		// 获取费用分类
		listIpChargeGroups();
	}

	private void setVisitInfo() {
		diagnosisTextView.setText(visitEntity.diagnosisDesc);
		orgTextView.setText(visitEntity.organizationDesc);
		sspmTextView.setText(visitEntity.subspecialtyDesc);
		doctorTextView.setText(visitEntity.careproviderName);
		// The first ten characters of the admission time are used as its date, and the discharge
		// time is cut the same way.
		String startDate = visitEntity.adminDatetime.substring(0, 10);
		String endDate;
		// A stay with no discharge time ends at today, which also becomes the first day shown in
		// by-day mode.
		if (StringUtils.isEmpty(visitEntity.dischargeDatetime)) {
			endDate = StringUtils.date2String2(new Date());
		} else {
			endDate = visitEntity.dischargeDatetime
					.substring(0, 10);
		}
		startEndDateTextView.setText(visitEntity.adminDatetimeDesc);
		searchDateTextView.setText(endDate);
		// The chosen range and its admission and discharge bounds all start as the full stay.
		startEndDateSpinner.setStartDate(startDate);
		startEndDateSpinner.setEndDate(endDate);
		startEndDateSpinner.setAdmissionDate(startDate);
		startEndDateSpinner.setDischargeDate(endDate);
	}

	/**
	 * The two checks are independent, so a mode string other than the two known ones changes
	 * nothing.
	 */
	private void switchQueryMode() {
		if ("QUERY_MODE_ALL".equals(mTitleBarView.getQueryMode())) {
			spinnerLayout.setVisibility(View.VISIBLE);
			patientBarLayout.setVisibility(View.VISIBLE);
			dayBarLayout.setVisibility(View.GONE);
			if (lastAllQueryResult != null) {
				displayChargeList(lastAllQueryResult);
			} else {
				listCharges(1, "");
			}
		}
		if ("QUERY_MODE_BYDAY".equals(mTitleBarView.getQueryMode())) {
			spinnerLayout.setVisibility(View.GONE);
			patientBarLayout.setVisibility(View.GONE);
			dayBarLayout.setVisibility(View.VISIBLE);
			if (lastByDayQueryResult != null) {
				displayChargeList(lastByDayQueryResult);
			} else {
				listCharges(1, "");
			}
		}
	}

	private void switchPreviousDay() {
		// Steps back exactly 24 hours from the shown date and refuses dates before the parsed
		// admission date. Example: on the admission date itself, one day back compares lower, so a
		// toast shows and no query is sent.
		Date currentDay = StringUtils.string2Date2(searchDateTextView.getText()
				.toString());
		Date adminDate = StringUtils.string2Date2(visitEntity.adminDatetime);
		Date previousDay = new Date(currentDay.getTime() - (1000 * 60 * 60 * 24));
		if (previousDay.compareTo(adminDate) < 0) {
			ToastUtil.showMessage("已经是住院第一天！");
		} else {
			searchDateTextView.setText(StringUtils.date2String2(previousDay));
			listCharges(1, "");
		}
	}

	private void switchNextDay() {
		Date currentDay = StringUtils.string2Date2(searchDateTextView.getText()
				.toString());
		Date dischargeDate = StringUtils.string2Date2(
				visitEntity.dischargeDatetime);
		// Today is formatted and parsed again, so it has the same form as the parsed date text it
		// is compared with.
		Date today = StringUtils.string2Date2(StringUtils.date2String2(new Date()));
		Date nextDay = new Date(currentDay.getTime() + (1000 * 60 * 60 * 24));
		// A discharged stay stops at its discharge date, and an ongoing stay stops at today.
		if (dischargeDate != null && nextDay.compareTo(dischargeDate) > 0) {
			ToastUtil.showMessage("已经是住院最后一天！");
		} else if (dischargeDate == null && nextDay.compareTo(today) > 0) {
			ToastUtil.showMessage("只能查看截止到今天的费用！");
		} else {
			searchDateTextView.setText(StringUtils.date2String2(nextDay));
			listCharges(1, "");
		}
	}

	private void setTotalAmount(Double totalAmount) {
		// The last three characters of the formatted amount go to the smaller digit view, and the
		// rest follows "¥". Example: if formatAmount gives "1234.56", the views show "¥1234" and
		// ".56". The string needs at least three characters.
		String totalAmountStr = StringUtils.formatAmount(totalAmount);
		totalAmountTextView.setText("¥"
				+ totalAmountStr.substring(0, totalAmountStr.length() - 3));
		totalAmountDigitTextView.setText(totalAmountStr.subSequence(
				totalAmountStr.length() - 3, totalAmountStr.length()));
	}

	/**
	 * The by-day bar uses the same three-character split.
	 */
	private void setDayTotalAmount(Double totalAmount) {
		String totalAmountStr = StringUtils.formatAmount(totalAmount);
		dayTotalAmountTextView.setText("¥"
				+ totalAmountStr.substring(0, totalAmountStr.length() - 3));
		dayTotalAmountDigitTextView.setText(totalAmountStr.subSequence(
				totalAmountStr.length() - 3, totalAmountStr.length()));
	}

	/**
	 * Charge groups load once per screen. This callback then sends the first charge query, because
	 * listCharges sends nothing before the spinner holds a group list.
	 */
	private void listIpChargeGroups() {
		mQueryManager.listIpChargeGroups(
				new DefaultUICallback<ChargeGroupMstrListEntity>() {
					@Override
					public void onReceivedResult(ChargeGroupMstrListEntity result) {
						super.onReceivedResult(result);
						itemTypeSpinner.setChargeGroupList(result);
						// An empty or null group list leaves the spinner's selection as it was.
						if (result.groupList != null
								&& result.groupList.size() > 0) {
							itemTypeSpinner.setSelection(false,
									result.groupList.get(0).groupCode);
						}
						// 查询患者费用单
						listCharges(1, "");
					}
				}, orgId);
	}

	/**
	 * Builds the filters from the current mode and sends them with the given page and token. The
	 * reply is cached for that mode, its total is shown, and the list is redrawn.
	 */
	private void listCharges(int pageNo, String queryToken) {
		// 查询患者费用单
		if (itemTypeSpinner.getChargeGroupList() != null) {
			// 清空上一次查询结果
			clearChargeList();
			// 得到收费类型
			String chargeGroupCode = "";
			// The group filter applies only in whole-visit mode; by-day mode sends an empty code.
			if (mTitleBarView.getQueryMode().equals(
					"QUERY_MODE_ALL")) {
				chargeGroupCode = itemTypeSpinner.getSelectedChargeGroupCode();
			}
			// 得到查询日期区间
			String dateFrom = "";
			String dateTo = "";
			if (mTitleBarView.getQueryMode().equals(
					"QUERY_MODE_ALL")) {
				dateFrom = startEndDateSpinner.getStartDate();
				dateTo = startEndDateSpinner.getEndDate();
			} else {
				// A by-day query uses the shown date as both its start and its end.
				dateFrom = searchDateTextView.getText().toString();
				dateTo = searchDateTextView.getText().toString();
			}
			// 查询
			mQueryManager.listIpChargesByVisit(new DefaultUICallback<ChargeListEntity>() {
				@Override
				public void onReceivedResult(ChargeListEntity result) {
					super.onReceivedResult(result);
					// Storing the reply here is what lets switchQueryMode and the page buttons
					// work without a new request.
					if (mTitleBarView.getQueryMode().equals(
							"QUERY_MODE_ALL")) {
						lastAllQueryResult = result;
						// 设置金额
						setTotalAmount(result.totalAmount);
					} else {
						lastByDayQueryResult = result;
						// 设置金额
						setDayTotalAmount(result.totalAmount);
					}
					// 显示费用列表
					displayChargeList(result);
				}
			}, orgId, visitEntity.hisPatientId, visitEntity.visitNo, 
			dateFrom, dateTo, chargeGroupCode, itemTypeSpinner
					.isGroupByItem(), pageNo, queryToken);
		}
	}

	private void clearChargeList() {
		// Only the current mode's rows and total are cleared before the request, so the old list
		// is not on screen while the reply is pending.
		mListAdapter.setList(new ArrayList<ChargeEntity>());
		if (mTitleBarView.getQueryMode().equals("QUERY_MODE_ALL")) {
			setTotalAmount(0.0);
		} else {
			setDayTotalAmount(0.0);
		}
		pageFlipLayout.setVisibility(View.GONE);
	}

	private void displayChargeList(ChargeListEntity result) {
		mListAdapter.setList(buildChargeList(result));
		// 有多页的数据
		if (result.pageQty > 1) {
			pageFlipLayout.setVisibility(View.VISIBLE);
			pageNoTextView.setText(result.pageNo + "/" + result.pageQty);
			if (result.pageNo == 1) {
				previousButton.setEnabled(false);
			} else {
				previousButton.setEnabled(true);
			}
			if (result.pageNo == result.pageQty) {
				nextButton.setEnabled(false);
			} else {
				nextButton.setEnabled(true);
			}
			// With paging, the scroll view's height minus the page bar's height is passed as a
			// minimum height. In both branches the returned row heights feed setPatientBarBgColor.
			int listViewMinHeight = scrollView.getHeight() - pageFlipLayout.getHeight();
			listItemHeightList = UiTools.setListViewHeightBasedOnChildren(
					mListView, listViewMinHeight);
		} else {
			pageFlipLayout.setVisibility(View.GONE);
			listItemHeightList = UiTools.setListViewHeightBasedOnChildren(mListView);
		}
		// 滚动到列表顶端
		scrollView.scrollTo(0, 0);
		// 设置PatientBar背景色
		setPatientBarBgColor();
	}
	
	/**
	 * Finds the row under the scroll offset by adding up row heights, each with one divider.
	 * Example: heights [40, 60], divider 1, scrollY 45: row 0 spans 0–40, row 1 spans 41–101, so
	 * the position is 1. An offset past every row keeps position 0. A header row gets the c0c0c0
	 * colour, an item row f0f0f0, and no item gives transparent.
	 */
	private void setPatientBarBgColor() {
		int scrollListItemPosition = 0;
		if (listItemHeightList != null) {
			int scrollY = scrollView.getScrollY();
			int height = 0;
			int dividerHeight = mListView.getDividerHeight();
			for (int i = 0; i < listItemHeightList.size(); i++) {
				if (scrollY >= height
						&& scrollY < height + listItemHeightList.get(i)
								+ dividerHeight) {
					scrollListItemPosition = i;
					break;
				}
				height = height + listItemHeightList.get(i)
						+ dividerHeight;
			}
		}
		ChargeEntity chargeEntity = (ChargeEntity) mListView
				.getItemAtPosition(scrollListItemPosition);
		int color;
		if (chargeEntity != null) {
			if (chargeEntity.isGroup) {
				color = getResources().getColor(R.color.color_c0c0c0);
			} else {
				color = getResources().getColor(R.color.color_f0f0f0);
			}
		} else {
			color = getResources().getColor(android.R.color.transparent);
		}
		if ("QUERY_MODE_ALL".equals(mTitleBarView
				.getQueryMode())) {
			patientBarBg.setBackgroundColor(color);
		} else {
			dayBarBg.setBackgroundColor(color);
		}
	}

	/**
	 * Adds a header row before each run of charges that share a groupCode. Example: codes A, A, B,
	 * A give header A, A, A, header B, B, header A, A. The header takes its description and amount
	 * from groupList; if several entries match, the last one wins, and if none match they stay
	 * unset.
	 */
	private List<ChargeEntity> buildChargeList(ChargeListEntity result) {
		List<ChargeEntity> chargeList = new ArrayList<ChargeEntity>();
		if (result.chargeList != null) {
			mNoData.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			for (ChargeEntity chargeEntity : result.chargeList) {
				boolean needInsertNewGroup = false;
				if (chargeList.size() == 0) {
					needInsertNewGroup = true;
				}
				else if (!chargeList.get(chargeList.size() - 1).groupCode
						.equals(chargeEntity.groupCode)) {
					needInsertNewGroup = true;
				}
				if (needInsertNewGroup) {
					ChargeEntity groupEntity = new ChargeEntity();
					groupEntity.isGroup = true;
					groupEntity.groupCode = chargeEntity.groupCode;
					for (ChargeGroupEntity chargeGroupEntity : result.groupList) {
						if (chargeGroupEntity.groupCode
								.equals(chargeEntity.groupCode)) {
							groupEntity.groupDesc = chargeGroupEntity.groupDesc;
							groupEntity.groupAmount = chargeGroupEntity.groupAmount;
						}
					}
					chargeList.add(groupEntity);
				}
				chargeList.add(chargeEntity);
			}
		} else {
			// Only a null chargeList shows the no-data image; an empty list keeps the list visible
			// with no rows.
			mNoData.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		return chargeList;
	}
}
