/*
 * Shows a hospital's home screen as four swipeable pages with a row of category tabs above them.
 * Each page is a separate activity started through a LocalActivityManager. The decor view of each
 * page activity is kept in mFragments and handed to the ViewPager by the inner adapter. Tabs and
 * pager stay in step: clicking a tab moves the pager, and a page change highlights the matching
 * tab and scrolls it into view through switchCategory. A launch or new intent can name a starting
 * category. When data loads, the introduction result can add a group button to the title bar, and
 * the result is then sent out as an event.
 */
package com.zalmeto.crm.ui.hospital;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.hospital.entity.CRMIntroductionEntity;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院主页Activity
 *
 */
@ContentView(R.layout.layout_hospital_main_new)
public class HospitalMainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	/**
	 * Holds the four page views in tab order, so index i is page i in the pager and tab i in the
	 * category row.
	 */
	@Inject
	private ArrayList<View> mFragments;
	@InjectView(R.id.titlebar)
	TitleBarView mTitleBarView;
	@InjectView(R.id.viewpager)
	private ViewPager mViewPager;
	@InjectView(R.id.category_container)
	private LinearLayout mCategoryContainer;
	@InjectView(R.id.horizontal_container)
	HorizontalScrollView mHorizontalContainer;
	/**
	 * Hosts the page activities; it is created in initView, starts them in getView and destroys
	 * them by id in onDestroy.
	 */
	private LocalActivityManager mManager = null;
	
	private UserProfileManager mUserProfileManager;
	private CRMHospitalManager mCrmHospitalManager;


	/**
	 * 页面启动入口
	 * @param mContext
	 */
	public static void launch(Activity mContext, String category){
		// The category travels as the SELECTED_CATEGORY extra and is read back in extraIntentExt;
		// a value it does not recognise selects no page.
		Intent intent = new Intent();
		intent.putExtra("SELECTED_CATEGORY", category);
		intent.setClass(mContext, HospitalMainActivity.class);
		mContext.startActivity(intent);
	}
	
	@Override
	protected void initView() {
		mUserProfileManager = UserProfileManager.getInstance();
		mCrmHospitalManager = new CRMHospitalManager();
		// The manager must exist and receive dispatchCreate before initFragments, because getView
		// starts each page activity through it.
		mManager = new LocalActivityManager(this,true);
        mManager.dispatchCreate(savedInstanceState);
        // The tabs are built before extraIntentExt runs, because switchCategory reads them as
        // children of the category container.
        refreshCategoryTabs();
        initFragments();
        // The adapter is set only after initFragments, so its count already sees all four pages.
        mViewPager.setAdapter(new HosptialPagerAdapter());
        mViewPager.setOnPageChangeListener(this);
        setTitleBar();
        extraIntentExt(null);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		extraIntentExt(intent);
	}
	/**
	 * A null intent means the launch intent from getIntent, and onNewIntent passes the newer one.
	 * Only the four known category strings move the pager; a missing extra or any other value
	 * changes nothing.
	 */
	private void extraIntentExt(Intent intent){
		String category;
		if (intent == null) {
			category = getIntent().getStringExtra("SELECTED_CATEGORY");
		} else {
			category = intent.getStringExtra("SELECTED_CATEGORY");
		}
		if ("HOSPITAL_INTRDUCTION".equals(category)) {
			// setCurrentItem does not report a page that is already current, so tab 0 is
			// highlighted directly here; the other cases rely on onPageSelected to do it.
			switchCategory(0);
			mViewPager.setCurrentItem(0);
		} else if ("HOSPITAL_SUBSPECIALTY".equals(category)) {
			mViewPager.setCurrentItem(1);
		} else if ("HOSPITAL_ADDRESSPHONE".equals(category)) {
			mViewPager.setCurrentItem(2);
		} else if ("HOSPITAL_NAVIGATION".equals(category)) {
			mViewPager.setCurrentItem(3);
		}
	}
	private void initFragments() {
		Intent mIntroductionIntent = new Intent();
		mIntroductionIntent.setClass(getApplicationContext(), CRMHospitalIntroductionActivity.class);
		Intent mSubspecialtyIntent = new Intent();
		mSubspecialtyIntent.setClass(getApplicationContext(), CRMHospitalSubspecialtyActivity.class);
		Intent mAddressPhoneIntent = new Intent();
		mAddressPhoneIntent.setClass(getApplicationContext(), CRMHospitalAddressPhoneActivity.class);

		Intent mNavigationIntent = new Intent();
		// Boolean.valueOf is true only for the string "true" in any letter case. An empty, missing
		// or other value gives the plain building page, and only "true" gives the building-plan
		// page.
		if (!TextUtils.isEmpty(CacheUserProfileManager.getInstance().getDisplayImageInd())) {
			if (Boolean.valueOf(CacheUserProfileManager.getInstance().getDisplayImageInd())) {
				mNavigationIntent.setClass(getApplicationContext(), CRMHospitalNavigationBuildingPlanActivity.class);
			} else {
				mNavigationIntent.setClass(getApplicationContext(), CRMHospitalNavigationBuildingActivity.class);
			}
		} else {
			mNavigationIntent.setClass(getApplicationContext(), CRMHospitalNavigationBuildingActivity.class);
		}
		// The ids "1" to "4" are the keys onDestroy uses to destroy these activities, so both
		// places must use the same ids.
		mFragments.add(getView("1", mIntroductionIntent));
		mFragments.add(getView("2", mSubspecialtyIntent));
		mFragments.add(getView("3", mAddressPhoneIntent));
		mFragments.add(getView("4", mNavigationIntent));
	}


	
	/**
	 * Pages are never rebuilt. instantiateItem attaches the stored view for a position,
	 * destroyItem detaches that same view, and mFragments keeps it for reuse.
	 */
	public class HosptialPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewPager viewPager = (ViewPager) container;
			viewPager.addView(mFragments.get(position));
			return mFragments.get(position);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page object, so identity is enough to
			// match them.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager viewPager = (ViewPager) container;

			viewPager.removeView((View) mFragments.get(position));
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Runs for swipes and for setCurrentItem calls that change the page, which keeps the tab row
	 * in step with the pager.
	 */
	@Override
	public void onPageSelected(int arg0) {
		switchCategory(arg0);
	}
	
	/**
	 * Marks the tab at index as selected and all others as unselected, then scrolls the tab row so
	 * the chosen tab sits centred. The scroll target is the summed width of the tabs before it
	 * minus half the space left beside it. For example, on a 1080-pixel screen with 270-pixel
	 * tabs, index 2 gives 540 - (1080-270)/2 = 540 - 405 = 135.
	 */
	private void switchCategory(int index) {
		int childCount = mCategoryContainer.getChildCount();
		int selectedIndex = 0;
		View tabView = null;
		for (int i = 0; i < childCount; i++) {
			View view = mCategoryContainer.getChildAt(i);
			if (i == index) {
				view.setSelected(true);
				selectedIndex = i;
				tabView = view;

			} else {
				view.setSelected(false);
			}
		}

		if (selectedIndex != 0) {
			// 将选中的标签滚动到屏幕中间
			int screenwidth = ScreenAdjustManager.getInstance(this)
					.getScreenWidth();
			int tabViewWidth = tabView.getWidth();
			int selectedIndexRatioWidth = 0;
			for (int j = 0; j < selectedIndex; j++) {
				selectedIndexRatioWidth += mCategoryContainer.getChildAt(j)
						.getWidth();
			}
			int offset = (screenwidth - tabViewWidth) / 2;
			mHorizontalContainer.smoothScrollTo(selectedIndexRatioWidth
					- offset, 0);
		} else {
			// Tab 0, or an index with no matching tab, scrolls the row back to its start.
			mHorizontalContainer.smoothScrollTo(0, 0);
		}
	}
	/**
	 * Starts the activity under the given id and returns its window's decor view for use as a
	 * page.
	 */
	private View getView(String id, Intent intent) {
		return mManager.startActivity(id, intent).getDecorView();
	}

	@Override
	protected void initData() {
		
		// When the introduction arrives and its group flag is set, a title-bar button is added
		// that opens the group screen. Either way, the result is then sent under that event name
		// with the REFRESH_DATA extra, for whatever listens for the event.
		mCrmHospitalManager.getIntroduce(new DefaultUICallback<CRMIntroductionEntity>(){
			@Override
			public void onReceivedResult(CRMIntroductionEntity result) {
				super.onReceivedResult(result);
				if (result.groupInd) {
					// 是医疗集团，显示右侧按钮
					mTitleBarView.setRightBtnVisibility(View.VISIBLE);
					mTitleBarView.setRightBtn(getResources().getString(R.string.hospital_group), new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), CRMHospitalGroupActivity.class);
							startActivity(intent);
						}});
				}
				Intent data = new Intent();
				data.putExtra("REFRESH_DATA", result);
				mEventManager.sendEvent("HOSPITAL_REFESH_INTRO_ADDRESS_TEL", data);
			}});
	}

	@Override
	protected void onProgressDialogCanceled() {
		
	}
	
	private void setTitleBar(){
		// The title is the user profile value stored under "org_name".
		mTitleBarView.setTitle(mUserProfileManager.getUserProfileValue("org_name"));
	}
	
	/**
	 * Clears the tab row and rebuilds the four tabs. Each tab gets its index as its tag, this
	 * activity as its click listener, and a width of a quarter of the screen.
	 */
	private void refreshCategoryTabs() {
		mCategoryContainer.removeAllViews();
		List<String> categorys =new ArrayList<String>();
		categorys.add("医院简介");
		categorys.add("专业科室");
		categorys.add("地址电话");
		categorys.add("院内导航");
		for (int i = 0; i < categorys.size(); i++) {
			String catName = categorys.get(i);
			View view = getLayoutInflater().inflate(
					R.layout.listitem_news_category, null, false);
			// The first tab hides its divider, so no separator appears before it.
			if (i == 0) {
				view.findViewById(R.id.news_cat_divider).setVisibility(View.GONE);
			}
			TextView tv = (TextView) view.findViewById(R.id.news_cat_name);
			tv.setText(catName);
			view.setTag(i);
			view.setOnClickListener(this);
			int layoutWidth = ScreenAdjustManager.getInstance(mContext)
					.getScreenWidth() / 4;
			mCategoryContainer.addView(view, layoutWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public void onClick(View view) {
		// Only tab views, whose parent is the category container, are handled; their tag is the
		// index set in refreshCategoryTabs.
		if (view.getParent() == mCategoryContainer) {
			Integer index = (Integer) view.getTag();
			switchCategory(index);
			mViewPager.setCurrentItem(index, true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the page activities using the same ids given to them in initFragments.
		mManager.destroyActivity("1", true);
		mManager.destroyActivity("2", true);
		mManager.destroyActivity("3", true);
		mManager.destroyActivity("4", true);
	}

}
