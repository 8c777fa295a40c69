/*
 * Drives the hospital screen: a title bar, four buttons and a tab host whose tabs are separate
 * activities for introduction, subspecialties, address and phone, and navigation. initView fills
 * the title bar, wires the buttons and asks CRMHospitalManager whether a navigation image is shown
 * for the current org; the tabs are built only when that answer arrives. Three enter flags choose
 * which tab opens first, which tabs get the CLICK_INIT extra, and which list initData fetches.
 * Fetched results are not handed to the tabs directly but broadcast through mEventManager under
 * the event names declared here.
 */
package com.zalmeto.crm.ui.hospital;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.zalmeto.crm.BaseActivityGroup;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.hospital.entity.CRMDisplayNavigationImageEntity;
import com.zalmeto.crm.ui.hospital.entity.CRMIntroductionEntity;
import com.zalmeto.crm.ui.hospital.entity.CRMSubspecialtyListEntity;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.widget.ScrollView;
import com.zalmeto.crm.ui.widget.TitleBarView;

@ContentView(R.layout.layout_hospital_main)
public class CRMHospitalMainActivity extends BaseActivityGroup implements
		OnClickListener {

	public static final String HOSPITAL_SUBSPECIALTY_SEARCH_ACTION = "HOSPITAL_SUBSPECIALTY_SEARCH_ACTION";
	/**
	 * Extra key under which initData puts the fetched entity into the event intent.
	 */
	public static final String REFRESH_DATA = "REFRESH_DATA";
	public static final String HOSPITAL_REFESH_INTRO_ADDRESS_TEL = "HOSPITAL_REFESH_INTRO_ADDRESS_TEL";
	public static final String HOSPITAL_REFESH_SUBSPECIALTY = "HOSPITAL_REFESH_SUBSPECIALTY";
	/**
	 * Extra set to true on every tab intent except the one chosen to open first, so each tab
	 * activity can tell how it was started.
	 */
	public static final String CLICK_INIT = "CLICK_INIT";
	/**
	 * Raw indicator from the navigation-image response, read with Boolean.valueOf: "true" in any
	 * letter case picks the building-plan activity; any other text, or null, picks the building
	 * activity.
	 */
	private String displayImageInd;
	private PopupWindow mPopupWindow;
	private ListView mSeachBarListView;
	private EditText mSearchBarEditText;
	private Button mSearchBarCancelB;
	private Button mSearchBarDeleteB;
	@Inject
	private CRMHospitalManager mCrmHospitalManager;
	@InjectView(R.id.hospital_main_buttongroup)
	LinearLayout mButtonGroup;
	@InjectView(R.id.titlebar)
	TitleBarView mTitleBarView;
	@InjectView(R.id.hospital_main_parent)
	private View parentView;
	@InjectView(R.id.hospital_main_scrollview)
	private ScrollView mScrollView;
	@InjectView(R.id.hospital_main_introB)
	private Button mIntroB;
	@InjectView(R.id.hospital_main_subspecialtyB)
	private Button mSubspecialtyB;
	@InjectView(R.id.hospital_main_addressandphoneB)
	private Button mAddressPhoneB;
	@InjectView(R.id.hospital_main_navigationB)
	private Button mNavigationB;
	@InjectView(R.id.hospital_main_tabhost)
	private TabHost mTabHost;
	/**
	 * Unlike the other tab intents this one is a field, and its target class is set only in
	 * initTabHost.
	 */
	final Intent mNavigationIntent = new Intent();
	private UserProfileManager mUserProfileManager;
	/**
	 * At most one of these matters, checked in the order sub, address, nav; when all are false the
	 * introduction tab opens first and initData fetches the introduction.
	 */
	private boolean enterAdr;
	private boolean enterSub;
	private boolean enterNav;

	@Override
	protected void onProgressDialogCanceled() {
		// The request count is reset before the manager's tasks are cancelled.
		resetRequestingCount();
		mCrmHospitalManager.cancelAllTask();
	}

	@Override
	protected void initView() {
		// Must be set before setTitleBar, which reads the org name through it.
		mUserProfileManager = UserProfileManager.getInstance();
		setTitleBar();
		// Asynchronous: initTabHost runs only inside this callback, because the navigation tab's
		// activity class depends on the returned indicator, so the tab host stays empty until the
		// request finishes.
		mCrmHospitalManager.getNavigationImage(
				new DefaultUICallback<CRMDisplayNavigationImageEntity>() {
					public void onReceivedResult(
							CRMDisplayNavigationImageEntity result) {
						super.onReceivedResult(result);
						displayImageInd = result.displayImageInd;
						initTabHost();
					}
				}, UserProfileManager.getInstance().getUserProfileValue(
						"org_id"), "org");
		mIntroB.setOnClickListener(this);
		mSubspecialtyB.setOnClickListener(this);
		mAddressPhoneB.setOnClickListener(this);
		mNavigationB.setOnClickListener(this);
		// initData's callbacks send their results through this manager, so it has to exist before
		// those results come back.
		mEventManager = new EventManager(getApplicationContext());

		mTitleBarView.getLeftBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the main screen with a new intent instead of finishing this activity.
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						CRMMainScreenActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the four intent-backed tabs after the navigation indicator is known; tab indices 0 to
	 * 3 follow the order of the addTab calls, and onClick and setSelectedTheme rely on that order.
	 */
	private void initTabHost() {
		mTabHost.setup();
		// The overload taking the local activity manager is what lets tab contents be intents that
		// start activities inside this group.
		mTabHost.setup(this.getLocalActivityManager());
		Intent mIntroductionIntent = new Intent();
		mIntroductionIntent.setClass(getApplicationContext(),
				CRMHospitalIntroductionActivity.class);
		Intent mSubspecialtyIntent = new Intent();
		mSubspecialtyIntent.setClass(getApplicationContext(),
				CRMHospitalSubspecialtyActivity.class);
		Intent mAddressPhoneIntent = new Intent();
		mAddressPhoneIntent.setClass(getApplicationContext(),
				CRMHospitalAddressPhoneActivity.class);
		if (Boolean.valueOf(displayImageInd)) {
			mNavigationIntent.setClass(getApplicationContext(),
					CRMHospitalNavigationBuildingPlanActivity.class);
		} else {
			mNavigationIntent.setClass(getApplicationContext(),
					CRMHospitalNavigationBuildingActivity.class);
		}
		// The tab that opens first gets no CLICK_INIT; every other tab is marked. In the default
		// case the introduction and address tabs are both left unmarked.
		if (enterSub) {
			mIntroductionIntent.putExtra(CLICK_INIT, true);
			mAddressPhoneIntent.putExtra(CLICK_INIT, true);
			mNavigationIntent.putExtra(CLICK_INIT, true);
		} else if (enterAdr) {
			mSubspecialtyIntent.putExtra(CLICK_INIT, true);
			mIntroductionIntent.putExtra(CLICK_INIT, true);
			mNavigationIntent.putExtra(CLICK_INIT, true);
		} else if(enterNav){
			mSubspecialtyIntent.putExtra(CLICK_INIT, true);
			mIntroductionIntent.putExtra(CLICK_INIT, true);
			mAddressPhoneIntent.putExtra(CLICK_INIT, true);
		}else {
			mSubspecialtyIntent.putExtra(CLICK_INIT, true);
			mNavigationIntent.putExtra(CLICK_INIT, true);
		}
		mTabHost.addTab(mTabHost.newTabSpec("intro").setIndicator("intro")
				.setContent(mIntroductionIntent));
		mTabHost.addTab(mTabHost.newTabSpec("sub").setIndicator("sub")
				.setContent(mSubspecialtyIntent));
		mTabHost.addTab(mTabHost.newTabSpec("add").setIndicator("add")
				.setContent(mAddressPhoneIntent));
		mTabHost.addTab(mTabHost.newTabSpec("nav").setIndicator("nav")
				.setContent(mNavigationIntent));
		// Selecting a tab here also restyles the buttons so the highlighted one matches the tab
		// shown.
		if (enterSub) {
			mTabHost.setCurrentTab(1);
			setSelectedTheme(1);
		} else if (enterAdr) {
			mTabHost.setCurrentTab(2);
			setSelectedTheme(2);
		} else if(enterNav){
			mTabHost.setCurrentTab(3);
			setSelectedTheme(3);
		}else {
			// Switching to tab 2 and back makes the tab host start the address and phone activity
			// now rather than on first click, while the introduction tab remains the one
			// displayed.
			mTabHost.setCurrentTab(0);
			mTabHost.setCurrentTab(2);
			mTabHost.setCurrentTab(0);
		}
	}

	private void setTitleBar() {
		// Title text is the org name from the user profile; the right button always opens the
		// hospital group screen.
		mTitleBarView.setTitle(mUserProfileManager
				.getUserProfileValue("org_name"));
		mTitleBarView.setRightBtnVisibility(View.VISIBLE);
		mTitleBarView.setRightBtn(
				getResources().getString(R.string.hospital_group),
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								CRMHospitalGroupActivity.class);
						startActivity(intent);

					}
				});
	}

	/**
	 * Builds a wrap-content popup from the search-bar layout and keeps references to its list,
	 * edit text and delete button in fields.
	 */
	private void initPopWindow() {
		View view = null;
		LayoutInflater inflater = UiTools.getLayoutInflater();
		view = inflater.inflate(R.layout.view_searchbar_popview, null);
		mPopupWindow = new PopupWindow(view,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		mSeachBarListView = (ListView) view
				.findViewById(R.id.hospitalsubspecialty_contentLv);
		mSearchBarEditText = (EditText) view
				.findViewById(R.id.hospital_subspecialty_searchEt);
		mSearchBarDeleteB = (Button) view
				.findViewById(R.id.hospitalsubspecialty_deleteB);
		mSearchBarEditText.setFocusable(true);
		mSearchBarEditText.setCursorVisible(true);
		mSearchBarCancelB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls the page back to the top before dismissing the popup, and dismisses only
				// if it is showing.
				mScrollView.smoothScrollTo(0, 0);
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable, together with focusable and outside-touchable, is what lets a
		// touch outside the popup dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	@Override
	protected void initData() {
		// Only one request is made: the subspecialty list when entering on that tab, nothing for
		// navigation entry, and the introduction otherwise, which covers both the default and
		// address entry.
		if (enterSub) {

			mCrmHospitalManager
					.getSubspecialtyList(new DefaultUICallback<CRMSubspecialtyListEntity>() {
						public void onReceivedResult(
								CRMSubspecialtyListEntity result) {
							super.onReceivedResult(result);
							Intent data = new Intent();
							// The whole parsed entity travels as the REFRESH_DATA extra; the tab
							// activities that listen for this event read it from there.
							data.putExtra(REFRESH_DATA, result);
							mEventManager.sendEvent(HOSPITAL_REFESH_SUBSPECIALTY,
									data);
						}
					});
		} else if (!enterNav) {

			mCrmHospitalManager
					.getIntroduce(new DefaultUICallback<CRMIntroductionEntity>() {
						public void onReceivedResult(
								CRMIntroductionEntity result) {
							super.onReceivedResult(result);
							Intent data = new Intent();
							data.putExtra(REFRESH_DATA, result);
							// The address entry path also uses this request, so one introduction
							// result serves both the introduction and the address and phone tabs.
							mEventManager.sendEvent(HOSPITAL_REFESH_INTRO_ADDRESS_TEL,
									data);
						}
					});
		}
	}

	@Override
	public void onClick(View view) {
		// Button ids map to tab indices 0 to 3, matching the order in which initTabHost added the
		// tabs.
		switch (view.getId()) {

		case R.id.hospital_main_introB:
			mTabHost.setCurrentTab(0);
			setSelectedTheme(0);
			break;
		case R.id.hospital_main_subspecialtyB:
			mTabHost.setCurrentTab(1);
			setSelectedTheme(1);
			break;
		case R.id.hospital_main_addressandphoneB:
			mTabHost.setCurrentTab(2);
			setSelectedTheme(2);
			break;
		case R.id.hospital_main_navigationB:
			mTabHost.setCurrentTab(3);
			setSelectedTheme(3);
			break;

		default:
			break;
		}
	}

	/**
	 * Highlights the button for tabIndex with the selected background and white text and greys out
	 * the other three; a value outside 0 to 3 changes nothing.
	 */
	private void setSelectedTheme(int tabIndex) {
		if (tabIndex == 0) {
			mIntroB.setBackgroundResource(R.drawable.hospital_selected_button);
			mIntroB.setTextColor(getResources().getColor(R.color.color_ffffff));
			mSubspecialtyB
					.setBackgroundResource(R.drawable.hospital_unselected_button);
			mSubspecialtyB.setTextColor(getResources().getColor(
					R.color.color_6f6f6f));
			mAddressPhoneB
					.setBackgroundResource(R.drawable.hospital_unselected_button);
			mAddressPhoneB.setTextColor(getResources().getColor(
					R.color.color_6f6f6f));
			mNavigationB
					.setBackgroundResource(R.drawable.hospital_unselected_button);
			mNavigationB.setTextColor(getResources().getColor(
					R.color.color_6f6f6f));
		}
		if (tabIndex == 1) {
			mSubspecialtyB
					.setBackgroundResource(R.drawable.hospital_selected_button);
			mSubspecialtyB.setTextColor(getResources().getColor(
					R.color.color_ffffff));
			mIntroB.setBackgroundResource(R.drawable.hospital_unselected_button);
			mIntroB.setTextColor(getResources().getColor(R.color.color_6f6f6f));
			mAddressPhoneB
					.setBackgroundResource(R.drawable.hospital_unselected_button);
			mAddressPhoneB.setTextColor(getResources().getColor(
					R.color.color_6f6f6f));
			mNavigationB
					.setBackgroundResource(R.drawable.hospital_unselected_button);
			mNavigationB.setTextColor(getResources().getColor(
					R.color.color_6f6f6f));
		}
		if (tabIndex == 2) {
			mAddressPhoneB
					.setBackgroundResource(R.drawable.hospital_selected_button);
			mAddressPhoneB.setTextColor(getResources().getColor(
					R.color.color_ffffff));
			mSubspecialtyB
					.setBackgroundResource(R.drawable.hospital_unselected_button);
			mSubspecialtyB.setTextColor(getResources().getColor(
					R.color.color_6f6f6f));
			mIntroB.setBackgroundResource(R.drawable.hospital_unselected_button);
			mIntroB.setTextColor(getResources().getColor(R.color.color_6f6f6f));
			mNavigationB
					.setBackgroundResource(R.drawable.hospital_unselected_button);
			mNavigationB.setTextColor(getResources().getColor(
					R.color.color_6f6f6f));
		}
		if (tabIndex == 3) {
			mNavigationB
					.setBackgroundResource(R.drawable.hospital_selected_button);
			mNavigationB.setTextColor(getResources().getColor(
					R.color.color_ffffff));
			mSubspecialtyB
					.setBackgroundResource(R.drawable.hospital_unselected_button);
			mSubspecialtyB.setTextColor(getResources().getColor(
					R.color.color_6f6f6f));
			mAddressPhoneB
					.setBackgroundResource(R.drawable.hospital_unselected_button);
			mAddressPhoneB.setTextColor(getResources().getColor(
					R.color.color_6f6f6f));
			mIntroB.setBackgroundResource(R.drawable.hospital_unselected_button);
			mIntroB.setTextColor(getResources().getColor(R.color.color_6f6f6f));
		}
	}

	/**
	 * Requests the indicator for a fixed relation id with type "org" and returns displayImageInd
	 * as it stands when this method returns; the callback writes the same field later, once the
	 * request completes.
	 */
	private boolean isDisplayNavigationImage() {
		mCrmHospitalManager.getNavigationImage(
				new DefaultUICallback<CRMDisplayNavigationImageEntity>() {
					public void onReceivedResult(
							CRMDisplayNavigationImageEntity result) {
						super.onReceivedResult(result);
						displayImageInd = result.displayImageInd;
					}
				}, "55f13f68-5705-49b3-83dc-b2a82eea4744", "org");
		return Boolean.valueOf(displayImageInd);

	}

}
