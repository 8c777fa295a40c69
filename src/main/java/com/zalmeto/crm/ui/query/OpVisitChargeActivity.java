/*
 * Shows the charges for one outpatient visit: a header bar with the visit details, a paged list of
 * charges and the visit's total amount. initView reads the org id and the visit JSON from the
 * starting intent, binds the adapter to the shared chargeList, wires the paging buttons and the
 * scroll listener, and starts a 30-second timer. On each tick the timer asks for a password when
 * the "higherSecurity" profile flag is on and the last recorded interaction is missing or more
 * than five minutes old. initData requests page 1 with an empty token. Each response rebuilds
 * chargeList with a group header row before each run of items, resizes the list and refreshes the
 * paging state. Later page requests reuse the page number and token held in lastQueryResult.
 */
package com.zalmeto.crm.ui.query;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.query.adapter.ChargeListAdapter;
import com.zalmeto.crm.ui.query.entity.ChargeListEntity;
import com.zalmeto.crm.ui.query.entity.VisitListEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.UserManager;
import com.zalmeto.crm.ui.widget.PasswordDialog;
import com.zalmeto.crm.ui.widget.ScrollViewExt;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 门诊就诊记录的收费情况
 */
@ContentView(R.layout.layout_query_opvisitcharge)
public class OpVisitChargeActivity extends BaseActivity {
	
	/**
	 * 组织结构ID
	 */
	public static final String EXTRA_ORG_ID = "EXTRA_ORG_ID";
	
	/**
	 * 就诊的json字符串
	 */
	public static final String EXTRA_VISITENTITY = "EXTRA_VISITENTITY";
	
	@InjectView(R.id.titlebar)
	private TitleBarView mTitleBarView;
	@InjectView(R.id.query_patientbar)
	private LinearLayout patientBar;
	@InjectView(R.id.query_patientbarbg)
	private LinearLayout patientBarBg;
	@InjectView(R.id.query_patientbar_txt_org)
	private TextView orgTextView;
	@InjectView(R.id.query_patientbar_txt_regntype)
	private TextView regnTypeTextView;
	@InjectView(R.id.query_patientbar_txt_admindatetime)
	private TextView adminDateTimeTextView;
	@InjectView(R.id.query_patientbar_txt_sspm)
	private TextView sspmTextView;
	@InjectView(R.id.query_patientbar_txt_doctor)
	private TextView doctorTextView;
	@InjectView(R.id.query_patientbar_txt_diagnosis)
	private TextView diagnosisTextView;
	@InjectView(R.id.query_patientbar_txt_totalamount)
	private TextView totalAmountTextView;
	@InjectView(R.id.query_patientbar_txt_totalamountdigit)
	private TextView totalAmountDigitTextView;
	@InjectView(R.id.query_scrollview)
	private ScrollViewExt scrollView;
	@InjectView(R.id.listview)
	private ListView mListView;
	@InjectView(R.id.nodata)
	private View mNoData;
	@InjectView(R.id.query_layout_pageflip)
	private LinearLayout pageFlipLayout;
	@InjectView(R.id.query_btn_previouspage)
	private Button previousButton;
	@InjectView(R.id.query_btn_nextpage)
	private Button nextButton;
	@InjectView(R.id.query_txt_pageno)
	private TextView pageNoTextView;

	/**
	 * Built anew on each tick that decides a password is needed; the isShowing check on it stops a
	 * second dialog from stacking while one is open.
	 */
	private PasswordDialog mPasswordDialog;
	private CountDownTimer mCountDownTimer;

	/**
	 * ListView的Adapter
	 */
	private ChargeListAdapter mListAdapter;
	/**
	 * 组织结构ID
	 */
	private String orgId;
	/**
	 * 就诊的Entity对象
	 */
	private VisitListEntity.VisitEntity visitEntity;
	/**
	 * 费用列表（费用分组和费用细分项平拼在一起）
	 */
	private List<ChargeListEntity.ChargeEntity> chargeList = new ArrayList<ChargeListEntity.ChargeEntity>();
	/**
	 * 最后一次查询结果
	 */
	private ChargeListEntity lastQueryResult;

	/**
	 * Cleared when the user leaves through the password dialog's cancel button or back key, so
	 * onDestroy then skips refreshing the security date.
	 */
	private boolean isNormalExit = true;

	/**
	 * 存放ListView的每个ListItem的高
	 */
	private List<Integer> listItemHeightList;

	@Inject
	private QueryManager mQueryManager;
	@Inject
	private UserManager mUserManager;

	/**
	 * Cancels the pending tasks of both managers, so closing the progress dialog also drops a
	 * password validation that is still in flight.
	 */
	@Override
	protected void onProgressDialogCanceled() {
		resetRequestingCount();
		mQueryManager.cancelAllTask();
		mUserManager.cancelAllTask();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Each touch or key event stamps the current time, and the timer's five-minute check
		// measures against this stamp, so an active user is not prompted.
		CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks, so no password dialog is built for a destroyed activity.
		mCountDownTimer.cancel();
		if (isNormalExit) {
			CacheUserProfileManager.getInstance().setHigherSecurityDate(
					Calendar.getInstance().getTime());
		}
	}

	@Override
	protected void initView() {
		// The time is stamped before the timer starts, so the first tick finds a fresh date and
		// does not prompt at once.
		CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
		mCountDownTimer = new CountDownTimer(1471228928, 30 * 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Prompts only when higherSecurity is true and either no date is stored or the gap
				// exceeds 5*60*1000 = 300000 ms. For example, a stamp at 10:00:00 and a tick at
				// 10:05:10 give 310000, which prompts. When the date is null, the first operand is
				// already true, so the || never reaches the getTime call in the second operand.
				if (((UserProfileManager.getInstance()
						.getUserProfileValueBoolean("higherSecurity") && CacheUserProfileManager
						.getInstance().getHigherSecurityDate() == null)
						|| (UserProfileManager.getInstance()
								.getUserProfileValueBoolean("higherSecurity") && Calendar
								.getInstance().getTime().getTime()
								- CacheUserProfileManager.getInstance()
										.getHigherSecurityDate().getTime() > 5 * 60 * 1000))
						&& (mPasswordDialog == null || !mPasswordDialog
								.isShowing())) {
					mPasswordDialog = new PasswordDialog.Builder(mContext,
							PasswordDialog.DialogModle.doublebutton).setTitle("请输入密码")

					.setLeftButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Cancelling closes this screen and opens QueryMainActivity instead,
							// so the charges stay hidden without the password.
							mPasswordDialog.dismiss();
							isNormalExit = false;
							finish();
							Intent homeIntent = new Intent(
									OpVisitChargeActivity.this,
									QueryMainActivity.class);
							startActivity(homeIntent);
						}
					})
					// 右边按钮监听
					.setRightButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// An empty field is rejected with a toast and sends no request.
							if (TextUtils.isEmpty(mPasswordDialog
									.getEditText().getText().toString())) {
								ToastUtil.showMessage("请输入密码");
							} else {
								// A correct password dismisses the dialog; a wrong one clears the
								// field so the user can type it again.
								mUserManager
										.validatePassword(
												new DefaultUICallback<CRMBaseEntity>() {

													@Override
													public void onReceivedResult(
															CRMBaseEntity result) {
														super.onReceivedResult(result);
														mPasswordDialog
																.dismiss();
													}

													@Override
													public void onReceivedErrorResult(
															CRMBaseEntity result) {
														super.onReceivedErrorResult(result);
														mPasswordDialog
																.getEditText()
																.setText("");
													}
												}, mPasswordDialog
														.getEditText()
														.getText().toString());
							}

						}
					}).setPhysicalKeyBack(new PasswordDialog.PhysicalKeyBack() {
						// The physical back key takes the same exit path as the cancel button.
						@Override
						public void back() {
							mPasswordDialog.dismiss();
							isNormalExit = false;
							finish();
							Intent homeIntent = new Intent(
									OpVisitChargeActivity.this,
									QueryMainActivity.class);
							startActivity(homeIntent);
						}
					}).show();
				}
			}

			@Override
			public void onFinish() {
			}
		};
		mCountDownTimer.start();

		mTitleBarView.setTitle(R.string.query_main_opcharge);
		mTitleBarView.setRightBtnVisibility(View.INVISIBLE);
		// Both extras come from the caller. visitEntity supplies the header text here and also
		// hisPatientId and visitNo for every charge request.
		this.orgId = getIntent().getStringExtra(EXTRA_ORG_ID); // 从Intent中获得orgId
		String visitEntityJson = getIntent()
				.getStringExtra(EXTRA_VISITENTITY); // 从Intent中获得为JSON字符串的Entity
		this.visitEntity = CRMJsonParser.getInstance().parserJsonFromData(
				visitEntityJson, VisitListEntity.VisitEntity.class); // 反序列化一下Entity对象
		// 设置界面上上的Bar
		this.orgTextView.setText(this.visitEntity.organizationDesc);
		this.regnTypeTextView.setText(this.visitEntity.regnTypeDesc);
		this.adminDateTimeTextView.setText(this.visitEntity.adminDatetime);
		this.sspmTextView.setText(this.visitEntity.subspecialtyDesc);
		this.doctorTextView.setText(this.visitEntity.careproviderName);
		this.diagnosisTextView.setText(this.visitEntity.diagnosisDesc);
		// Shows ¥0.00 until the first response arrives.
		this.setTotalAmount(0.00);

		// 以下设置ListView
		this.mListAdapter = new ChargeListAdapter(this);
		// Responses clear and refill this same chargeList and then call notifyDataSetChanged,
		// instead of passing a new list to the adapter.
		this.mListAdapter.setList(this.chargeList); // 设定ListView的数据集
		this.mListView.setAdapter(mListAdapter); // 为ListView指定Adapter

		// Stays hidden until a response reports more than one page, which also ensures
		// lastQueryResult is set before either page button can be pressed.
		this.pageFlipLayout.setVisibility(View.GONE); // 翻页按钮一开始先隐藏

		// 上一页按钮的事件监听
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the page one before or after the last loaded page and passes that
				// page's queryToken. The response handling disables the button at the first or
				// last page.
				listOpChargesByVisit(lastQueryResult.pageNo - 1,
						lastQueryResult.queryToken);
			}
		});
		// 下一页按钮的事件监听
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listOpChargesByVisit(lastQueryResult.pageNo + 1,
						lastQueryResult.queryToken);
			}
		});

		// On every scroll, the patient bar's background takes its colour from the row under the
		// top edge.
		this.scrollView.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollViewExt scrollView, int x, int y,
					int oldx, int oldy) {
				setPatientBarBgColor();
			}
		});

	}
	
	/**
	 * 设定PatientBar的背景色
	 * 
	 * <p>
	 * 当前滚动到哪个费用细分项、或者哪个费用分组，就取哪个的颜色
	 */
	private void setPatientBarBgColor() {
		// Walks the stored row heights plus the divider to find the row whose span contains
		// scrollY. For example, with heights 50 and 80, a divider of 1 and scrollY 60: row 0
		// covers 0–50, row 1 covers 51–131, so the result is 1. A scrollY past every row, or a
		// null height list, leaves the result at 0.
		int scrollListItemPosition = 0; // 滚到了第几个ListItem
		if (this.listItemHeightList != null) {
			int height = 0;
			int scrollY = this.scrollView.getScrollY();
			int dividerHeight = this.mListView.getDividerHeight();
			for (int i = 0; i < this.listItemHeightList.size(); i++) {
				if (scrollY >= height
						&& scrollY < (height
								+ this.listItemHeightList.get(i) + dividerHeight)) {
					scrollListItemPosition = i;
					break;
				} else {
					height += (this.listItemHeightList.get(i) + dividerHeight);
				}
			}
		}
		// A group row gives the darker grey, a charge item the lighter grey, and a null item gives
		// a transparent background.
		ChargeListEntity.ChargeEntity chargeEntity = (ChargeListEntity.ChargeEntity)this.mListView.getItemAtPosition(scrollListItemPosition);
		int color;
		if (chargeEntity != null) {
			if (chargeEntity.isGroup)
				color = getResources().getColor(R.color.color_c0c0c0);
			else
				color = getResources().getColor(R.color.color_f0f0f0);
		} else {
			color = getResources().getColor(android.R.color.transparent);
		}
		patientBarBg.setBackgroundColor(color);
	}

	/* (non-Javadoc)
	 * @see com.zalmeto.crm.BaseActivity#initData()
	 */
	@Override
	protected void initData() {
		// The first page is requested with an empty token; later pages reuse the token from the
		// previous response.
		this.listOpChargesByVisit(1, ""); // ListView数据初始化
	}

	/**
	 * 设定/显示总费用金额
	 * 
	 * <p>
	 * 会格式化显示，有同时对整数部分和小数部分进行显示处理
	 * @param totalAmount 总费用
	 */
	private void setTotalAmount(Double totalAmount) {
		// 格式化金额
		String totalAmountStr = StringUtils.formatAmount(totalAmount);
		// 显示到前面的整数部分
		this.totalAmountTextView.setText("¥"
				+ totalAmountStr.substring(0, totalAmountStr.length() - 3));
		// 显示到后面的小数部分，即.00时会显示成一个小的字体
		this.totalAmountDigitTextView.setText(totalAmountStr.subSequence(
				totalAmountStr.length() - 3, totalAmountStr.length()));
	}

	/**
	 * 显示门诊就诊对应的费用情况
	 * @param pageNo 页码
	 * @param queryToken 查询令牌（用于翻页查询）
	 */
	private void listOpChargesByVisit(final int pageNo, final String queryToken) {
		// Cancellation and exceptions are only passed to the default handling, so the screen keeps
		// its previous content.
		DefaultUICallback<ChargeListEntity> uiCallBack = new DefaultUICallback<ChargeListEntity>() {
			@Override
			public void onCanceled() {
				super.onCanceled();
			}

			@Override
			public void onException(Exception exceptions) {
				super.onException(exceptions);
			}

			@Override
			public void onReceivedResult(ChargeListEntity result) {
				super.onReceivedResult(result);
				// A null result leaves everything as it was, including lastQueryResult.
				if (result != null) {
					OpVisitChargeActivity.this.lastQueryResult = result;
					// 每页重新显示，不接在上一页后面
					OpVisitChargeActivity.this.chargeList.clear();
					// A null chargeList shows the no-data view; an empty but non-null list takes
					// this branch and shows an empty list.
					if (result.chargeList != null) {
						OpVisitChargeActivity.this.mNoData
								.setVisibility(View.GONE);
						OpVisitChargeActivity.this.mListView
								.setVisibility(View.VISIBLE);
						// 把费用分组和细分项平拼起来
						for (ChargeListEntity.ChargeEntity chargeEntity : result.chargeList) {
							// A header row is inserted whenever an item's groupCode differs from
							// the last row's groupCode, so items are expected to arrive grouped.
							// Codes A, A, B give the rows A-header, A1, A2, B-header, B1. A code
							// that comes back after a different one gets a second header.
							boolean needInsertNewGroup = false;
							if (OpVisitChargeActivity.this.chargeList.size() == 0) // 若是第一次赋值
								needInsertNewGroup = true;
							else if (!OpVisitChargeActivity.this.chargeList
									.get(OpVisitChargeActivity.this.chargeList.size() - 1).groupCode
									.equals(chargeEntity.groupCode))
								needInsertNewGroup = true;
							if (needInsertNewGroup) {
								// 设置费用分组
								ChargeListEntity.ChargeEntity groupEntity = new ChargeListEntity.ChargeEntity();
								groupEntity.isGroup = true;
								groupEntity.groupCode = chargeEntity.groupCode;
								// The header's description and amount come from the groupList
								// entry with the same code. When several entries match, the last
								// one wins; when none matches, both stay unset.
								for (ChargeListEntity.ChargeGroupEntity chargeGroupEntity : result.groupList) {
									if (chargeGroupEntity.groupCode
											.equals(chargeEntity.groupCode)) {
										groupEntity.groupDesc = chargeGroupEntity.groupDesc;
										groupEntity.groupAmount = chargeGroupEntity.groupAmount;
									}
								}
								OpVisitChargeActivity.this.chargeList
										.add(groupEntity);
							}
							OpVisitChargeActivity.this.chargeList
									.add(chargeEntity);
						}
						// 通知费用刷新
						OpVisitChargeActivity.this.mListAdapter
								.notifyDataSetChanged();
						// 更新本就诊的就诊总费用
						setTotalAmount(OpVisitChargeActivity.this.lastQueryResult.totalAmount);
						// The paging bar appears only when there is more than one page. For
						// example, page 1 of 3 shows "1/3", with previous disabled and next
						// enabled.
						if (result.pageQty > 1) {
							OpVisitChargeActivity.this.pageFlipLayout
									.setVisibility(View.VISIBLE);
							OpVisitChargeActivity.this.pageNoTextView
									.setText(new StringBuilder()
											.append(result.pageNo).append("/")
											.append(result.pageQty).toString());
							if (result.pageNo == 1)
								OpVisitChargeActivity.this.previousButton
										.setEnabled(false);
							else
								OpVisitChargeActivity.this.previousButton
										.setEnabled(true);
							if (result.pageNo == result.pageQty) {
								OpVisitChargeActivity.this.nextButton
										.setEnabled(false);
							} else {
								OpVisitChargeActivity.this.nextButton
										.setEnabled(true);
							}

							// While the paging bar is shown, the list's minimum height is the
							// scroll view height minus the bar height. The returned row heights
							// are stored for setPatientBarBgColor.
							int listViewMinHeight = OpVisitChargeActivity.this.scrollView
									.getHeight()
									- OpVisitChargeActivity.this.pageFlipLayout
											.getHeight();
							OpVisitChargeActivity.this.listItemHeightList = UiTools
									.setListViewHeightBasedOnChildren(
											OpVisitChargeActivity.this.mListView,
											listViewMinHeight);
						} else {
							OpVisitChargeActivity.this.pageFlipLayout
									.setVisibility(View.GONE);
							OpVisitChargeActivity.this.listItemHeightList = UiTools
									.setListViewHeightBasedOnChildren(OpVisitChargeActivity.this.mListView);
						}
					} else {
						// The no-data case hides both the list and the paging bar, but
						// listItemHeightList keeps its earlier values.
						OpVisitChargeActivity.this.mNoData
								.setVisibility(View.VISIBLE);
						OpVisitChargeActivity.this.mListView
								.setVisibility(View.GONE);
						OpVisitChargeActivity.this.pageFlipLayout
								.setVisibility(View.GONE);
					}
					// Scrolling back to the top before recolouring makes the bar take row 0's
					// colour for the new page.
					OpVisitChargeActivity.this.scrollView.scrollTo(0, 0); // 把滚动条回到最上方
					OpVisitChargeActivity.this.setPatientBarBgColor(); // 重设一下patientBar的背景色
				}

			}
		};
		// Each request sends the org id from the intent, the visit's patient id and visit number,
		// and the page and token.
		this.mQueryManager.listOpChargesByVisit(uiCallBack, this.orgId,
				visitEntity.hisPatientId, visitEntity.visitNo, pageNo,
				queryToken);

	}
}
