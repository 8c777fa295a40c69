/*
 * Shows one organisation's outpatient charges as a paged list grouped by charge group, filtered by
 * organisation, item type and a date range that starts as the last 90 days. Loading is chained
 * through callbacks: initData loads organisations, listOpChargeGroups loads that organisation's
 * groups, and listOpCharges fetches a page, which buildChargeList turns into rows with a header
 * before each group. A 30-second CountDownTimer re-checks a shared "higher security" timestamp in
 * CacheUserProfileManager and asks for the password once it is five minutes old. Any user
 * interaction or successful password entry refreshes that timestamp.
 */
package com.zalmeto.crm.ui.query;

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
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.query.adapter.ChargeListAdapter;
import com.zalmeto.crm.ui.query.entity.ChargeGroupMstrListEntity;
import com.zalmeto.crm.ui.query.entity.ChargeListEntity;
import com.zalmeto.crm.ui.query.entity.OrgListEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.UserManager;
import com.zalmeto.crm.ui.widget.PasswordDialog;
import com.zalmeto.crm.ui.widget.ScrollViewExt;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@ContentView(R.layout.layout_query_opcharge)
public class OpChargeQueryActivity extends BaseActivity{
	@InjectView(R.id.titlebar)
	private TitleBarView mTitleBarView;
	@InjectView(R.id.query_spinner_org)
	private OrgSpinner orgSpinner;
	@InjectView(R.id.query_spinner_itemtype)
	private ItemTypeSpinner itemTypeSpinner;
	@InjectView(R.id.query_spinner_startenddate)
	private StartEndDateSpinner startEndDateSpinner;
	@InjectView(R.id.query_patientbar_txt_searchdate)
	private TextView searchDateTextView;
	@InjectView(R.id.query_patientbar_txt_totalamount)
	private TextView totalAmountTextView;
	@InjectView(R.id.query_patientbar_txt_totalamountdigit)
	private TextView totalAmountDigitTextView;
	
	@InjectView(R.id.query_patientbarbg)
	private LinearLayout patientBarBg;
	@InjectView(R.id.query_scrollview)
	private ScrollViewExt scrollView;
	@InjectView(R.id.listview)
	private ListView mListView;
	@InjectView(R.id.query_layout_pageflip)
	private LinearLayout pageFlipLayout;
	@InjectView(R.id.query_txt_pageno)
	private TextView pageNoTextView;
	@InjectView(R.id.query_btn_previouspage)
	private Button previousButton;
	@InjectView(R.id.query_btn_nextpage)
	private Button nextButton;
	@Inject
	private QueryManager mQueryManager;
	@Inject
	private UserManager mUserManager;
	@InjectView(R.id.nodata)
	private View mNoData;

	/**
	 * Latest page from the server; the page buttons read its pageNo and queryToken, and
	 * clearChargeList nulls it whenever a filter changes.
	 */
	private ChargeListEntity lastQueryResult;
	private ChargeListAdapter mListAdapter;
	/**
	 * Measured row heights from UiTools, used by setPatientBarBgColor to find which row sits at
	 * the top of the scroll view.
	 */
	private List<Integer> listItemHeightList;
	/**计时器*/
	private CountDownTimer mCountDownTimer;
	/**密码提示框*/
	private PasswordDialog mPasswordDialog;
	/**再此Activity是否正常退出*/
	private boolean isNormalExit = true;
	/**
	 * Each touch or key press refreshes the shared timestamp, so the five-minute password limit
	 * counts from the last interaction rather than from opening the screen.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so no password check fires after the activity is gone.
		mCountDownTimer.cancel();
		// When the user left through the dialog's cancel or back, the stamp is not refreshed, so
		// the old time stays in the shared cache.
		if(isNormalExit){
			CacheUserProfileManager.getInstance().setHigherSecurityDate(Calendar.getInstance().getTime());
		}
	}
	
	@Override
	protected void initView() {
		CacheUserProfileManager.getInstance().setHigherSecurityDate(new Date());
		
		// Each 30-second tick runs the check below; onFinish does nothing.
		mCountDownTimer = new CountDownTimer(1471228928L, 30 * 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								// The check needs the "higherSecurity" profile flag plus either no
								// stored stamp or one more than 300000 ms (five minutes) old. The
								// null test comes first and short-circuits, so the second branch
								// only subtracts from a non-null date.
								if ((UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity") && CacheUserProfileManager
										.getInstance().getHigherSecurityDate() == null) /** 若无值，则弹出界面 */
										|| (UserProfileManager.getInstance().getUserProfileValueBoolean("higherSecurity")
												&& Calendar.getInstance().getTime().getTime() - CacheUserProfileManager.getInstance()
														.getHigherSecurityDate().getTime() > 300000)) {
									// Stops a new dialog being stacked on one that is still open
									// from an earlier tick.
									if (mPasswordDialog == null || !mPasswordDialog.isShowing()) {
										mPasswordDialog = new PasswordDialog.Builder(mContext, PasswordDialog.DialogModle.doublebutton).setTitle("请输入密码")
												.setLeftButton("取消", new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														mPasswordDialog.dismiss();
														// Marks the exit as abnormal so onDestroy leaves the
														// timestamp unrefreshed.
														isNormalExit = false;
														finish();
													}
												}).setRightButton("确定", new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														if(TextUtils.isEmpty(mPasswordDialog.getEditText().getText().toString())){
															ToastUtil.showMessage("请输入密码");
														}else{
															/**验证密码*/
															mUserManager.validatePassword(new DefaultUICallback<CRMBaseEntity>() {
																@Override
																public void onReceivedResult(CRMBaseEntity result) {
																	super.onReceivedResult(result);
																	// Only a validated password resets the timer; on
																	// failure the dialog stays open with its field
																	// cleared.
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
		
		
		
		mTitleBarView.setTitle(R.string.query_main_opcharge);
		mTitleBarView.setRightBtnVisibility(View.INVISIBLE);
		
		orgSpinner.setOrgChangedListener(new OrgSpinner.IOrgChangedListener() {
			@Override
			public void onOrgChanged() {
				// A new organisation means new charge groups, so the groups are reloaded, and that
				// reload then fetches the charges.
				clearChargeList();
				listOpChargeGroups();
			}
		});
		
		itemTypeSpinner.setShowGroupByItem(false);
		itemTypeSpinner.setItemTypeChangedListener(new ItemTypeSpinner.IItemTypeChangedListener() {
			@Override
			public void onItemTypeChanged() {
				clearChargeList();
				// Page 1 with an empty token starts a fresh query; later pages reuse the token the
				// server returned.
				listOpCharges(1, "");
			}
		});
		
		startEndDateSpinner.setDateChangedListener(new StartEndDateSpinner.IDateChangedListener() {
			@Override
			public void onDateChanged() {
				// Either date may be null, which shows as an empty side of the range.
				searchDateTextView.setText((startEndDateSpinner.getStartDate() == null? "" : startEndDateSpinner.getStartDate()) + " - " + (startEndDateSpinner.getEndDate() == null ? "" : startEndDateSpinner.getEndDate()));
				
				clearChargeList();
				listOpCharges(1, "");
			}
		});
		long dCurrTick = GregorianCalendar.getInstance().getTimeInMillis();
		Date dCurrDate = new Date(dCurrTick);
		// 90 days × 86400 s × 1000 ms = 7,776,000,000 ms, which is beyond int range, hence the
		// long casts.
		Date preDate = new Date(dCurrTick - ((long)90 * (long)86400 * (long)1000));
		startEndDateSpinner.setStartDate(StringUtils.date2String2(preDate));
		startEndDateSpinner.setEndDate(StringUtils.date2String2(dCurrDate));
		searchDateTextView.setText(startEndDateSpinner.getStartDate() + " - " + startEndDateSpinner.getEndDate());
		
		setTotalAmount(0.0);
		
		mListAdapter = new ChargeListAdapter(this);
		mListView.setAdapter(mListAdapter);
		
		// Each scroll recolours the bar to match the row now at the top.
		scrollView.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
				setPatientBarBgColor();
			}
		});
		
		// Stays hidden until a result with more than one page arrives, so the buttons below, which
		// read lastQueryResult, are only reachable once a page has loaded.
		pageFlipLayout.setVisibility(View.GONE);
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listOpCharges(lastQueryResult.pageNo - 1, lastQueryResult.queryToken);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listOpCharges(lastQueryResult.pageNo + 1, lastQueryResult.queryToken);
			}
		});
	}

	@Override
	protected void initData() {
		// Starts the load chain. Groups are only requested when at least one organisation came
		// back.
		mQueryManager.listOrgs(new DefaultUICallback<OrgListEntity>(){
			@Override
			public void onReceivedResult(OrgListEntity result) {
				super.onReceivedResult(result);
				// The "VISIT_OP_CHARGE" argument is passed on to the spinner along with the list.
				orgSpinner.setOrgListEntity(result, "VISIT_OP_CHARGE");
				if( result.orgList != null && result.orgList.size() > 0 ){
					listOpChargeGroups();
				}
			}
		}, 1);
	}
	
	private void listOpChargeGroups(){
		mQueryManager.listOpChargeGroups(new DefaultUICallback<ChargeGroupMstrListEntity>(){
			@Override
			public void onReceivedResult(ChargeGroupMstrListEntity result) {
				super.onReceivedResult(result);
				itemTypeSpinner.setChargeGroupList(result);
				if( result.groupList != null && result.groupList.size() > 0 ){
					// Picks the first group by default, then loads page 1 of charges for it.
					itemTypeSpinner.setSelection( false, result.groupList.get(0).groupCode );
				}
				
				listOpCharges(1, "");
			}
		}, orgSpinner.getSelectedOrgId());
	}
	
	/**
	 * The request uses the spinners' current org, group code and dates, so every filter change
	 * must update the spinners before calling this.
	 */
	private void listOpCharges(int pageNo, String queryToken) {
		mQueryManager.listOpCharges(new DefaultUICallback<ChargeListEntity>(){
			@Override
			public void onReceivedResult(ChargeListEntity result) {
				super.onReceivedResult(result);
				lastQueryResult = result;
				mListAdapter.setList( buildChargeList(result) );
				setTotalAmount(result.totalAmount);
				//分页
				if( result.pageQty > 1 ){
					pageFlipLayout.setVisibility(View.VISIBLE);
					pageNoTextView.setText(result.pageNo + "/" + result.pageQty);
					// Previous is disabled on page 1 and next on the last page, so pageNo stays
					// within 1..pageQty.
					if( result.pageNo == 1 ) previousButton.setEnabled(false);
					else previousButton.setEnabled(true);
					if( result.pageNo == result.pageQty ) nextButton.setEnabled(false);
					else nextButton.setEnabled(true);
					
					// With paging, the list is stretched to at least the scroll view's height
					// minus the page bar, keeping the bar at the bottom.
					int listViewMinHeight = scrollView.getHeight() - pageFlipLayout.getHeight();
					listItemHeightList = UiTools.setListViewHeightBasedOnChildren(mListView, listViewMinHeight);
				}
				else{
					pageFlipLayout.setVisibility(View.GONE);
					listItemHeightList = UiTools.setListViewHeightBasedOnChildren(mListView);
				}
				
				// The list goes back to the top for each new page, and the bar colour is
				// recomputed for the first row.
				scrollView.scrollTo(0, 0);
				setPatientBarBgColor();
			}
		},
		orgSpinner.getSelectedOrgId(),itemTypeSpinner.getSelectedChargeGroupCode(),startEndDateSpinner.getStartDate(),startEndDateSpinner.getEndDate(),pageNo,queryToken);
	}
	
	/**
	 * Empties the screen at once when a filter changes, so old rows and totals do not show while
	 * the new query is running.
	 */
	private void clearChargeList(){
		lastQueryResult = null;
		mListAdapter.setList( new ArrayList<ChargeListEntity.ChargeEntity>() );
		setTotalAmount(0.0);
		pageFlipLayout.setVisibility(View.GONE);
	}
	
	private void setTotalAmount(Double totalAmount){
		String totalAmountStr = StringUtils.formatAmount(totalAmount);
		// Puts the formatted amount's last three characters in a separate view. For example,
		// "12.50" shows "¥12" and ".50".
		totalAmountTextView.setText("¥" + totalAmountStr.substring(0, totalAmountStr.length() - 3));
		totalAmountDigitTextView.setText(totalAmountStr.subSequence(totalAmountStr.length()-3, totalAmountStr.length()));
	}
	
	/**
	 * Walks the heights, adding each row's height plus the divider, to find the row whose span
	 * holds scrollY. For heights [40, 60], a divider of 2 and scrollY 50, row 0 covers 0–41 and
	 * row 1 covers 42–103, so position 1 is chosen.
	 */
	private void setPatientBarBgColor(){
		int scrollListItemPosition = 0;
		if( listItemHeightList != null ){
			int scrollY = scrollView.getScrollY();
			int calcY = 0;
			int dividerHeight = mListView.getDividerHeight();
			for(int i = 0; i < listItemHeightList.size(); i++){
				if( scrollY >= calcY && scrollY < (listItemHeightList.get(i)+calcY+dividerHeight) ){
					scrollListItemPosition = i;
					break;
				}
				calcY = listItemHeightList.get(i)+calcY+dividerHeight;
			}
		}
		// Without heights, or with no matching row, position 0 is used. A header row gives the
		// darker colour, a charge row the lighter one, and no item gives transparent.
		ChargeListEntity.ChargeEntity chargeEntity = (ChargeListEntity.ChargeEntity)mListView.getItemAtPosition(scrollListItemPosition);
		int color = 0;
		if( chargeEntity != null ){
			if( chargeEntity.isGroup ) color = getResources().getColor(R.color.color_c0c0c0);
			else color = getResources().getColor(R.color.color_f0f0f0);
		}else color = getResources().getColor(android.R.color.transparent);
		patientBarBg.setBackgroundColor(color);
	}
	
	/**
	 * A null chargeList shows the no-data view and returns an empty list. Otherwise it builds one
	 * flat list for the adapter, with a group header row before each group.
	 */
	private List<ChargeListEntity.ChargeEntity> buildChargeList(ChargeListEntity result){
		List<ChargeListEntity.ChargeEntity> chargeList = new ArrayList<ChargeListEntity.ChargeEntity>();
		if( result.chargeList != null ){
			mNoData.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			for( ChargeListEntity.ChargeEntity chargeEntity : result.chargeList ){
				boolean needInsertNewGroup = false;
				if( chargeList.size() == 0 ) needInsertNewGroup = true;
				else if( !chargeList.get(chargeList.size()-1).groupCode.equals( chargeEntity.groupCode ) ){
					needInsertNewGroup = true;
				}
				if( needInsertNewGroup ){
					ChargeListEntity.ChargeEntity groupEntity = new ChargeListEntity.ChargeEntity();
					groupEntity.isGroup = true;
					groupEntity.groupCode = chargeEntity.groupCode;					
					// Fills the header's description and amount from groupList. If several entries
					// share the code, the last one wins; if none match, those fields stay unset.
					for( ChargeListEntity.ChargeGroupEntity chargeGroupEntity : result.groupList ){
						if( chargeGroupEntity.groupCode.equals( chargeEntity.groupCode ) ){
							groupEntity.groupDesc = chargeGroupEntity.groupDesc;
							groupEntity.groupAmount = chargeGroupEntity.groupAmount;
						}
					}
					chargeList.add(groupEntity);
				}
				
				chargeList.add(chargeEntity);
			}
		}else{
			mNoData.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		return chargeList;
	}

	/**
	 * Cancelling the progress dialog resets the request counter and drops pending tasks on both
	 * managers.
	 */
	@Override
	protected void onProgressDialogCanceled() {
		resetRequestingCount();
		mQueryManager.cancelAllTask();
		mUserManager.cancelAllTask();
	}
}
