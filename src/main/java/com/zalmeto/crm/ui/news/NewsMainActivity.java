/*
 * Shows a news screen with a horizontal tab strip and a ViewPager that both mirror the followed
 * categories, plus a popup, opened from the title bar's right button, that lists all categories
 * with follow and unfollow actions. Category data arrives from NewsManager.getNewscatList, either
 * in initData or in the login-return event. Each result replaces mNewsCategories and
 * mAllCategories. refreshCategoryTabs then rebuilds the tabs and refreshContent rebuilds the
 * fragments, so tab i and page i always name the same category. Tab clicks and page swipes both
 * end in switchCategory, which keeps selection and scroll position in step.
 */
package com.zalmeto.crm.ui.news;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.ui.news.adapter.NewsCatAdapter;
import com.zalmeto.crm.ui.news.entity.NewsCatList;
import com.zalmeto.crm.ui.user.LoginActivity;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;

@ContentView(R.layout.layout_news_main)
public class NewsMainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;
    @InjectView(R.id.category_container)
    private LinearLayout mCategoryContainer;
    @InjectView(R.id.viewpager)
    private ViewPager mViewPager;
    @Inject
    private ArrayList<NewsListFragment> mFragments;
    @InjectView(R.id.horizontal_container)
    private HorizontalScrollView mHorizontalContainer;
    @Inject
    private NewsManager mNewsManager;
    /**
     * Set true only once a category list has arrived; until then the right button triggers a fetch
     * instead of opening the popup.
     */
    private boolean mCategoriesReceivced;
    /**
     * Followed categories; one tab and one page per entry, in this order.
     */
    private ArrayList<NewsCatList.NewsCategory> mNewsCategories;
    private NewsCatAdapter mNewsCatAdapter;
    private ScreenAdjustManager mScreen;
    private PopupWindow mPopupWindow;
    private ListView mPopupListView;
    /**
     * Every category, listed in the popup.
     */
    private ArrayList<NewsCatList.NewsCategory> mAllCategories;
    /**
     * Last view clicked as the right button, kept so the popup can still be anchored to it after
     * the login round trip.
     */
    private View mRightBtn;

    /**
     * Clears the pending request counter and cancels NewsManager's tasks, so no result lands after
     * the user dismissed the progress dialog.
     */
    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mNewsManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        // Must run first: it creates mPopupListView and mScreen, which the adapter setup and
        // rightBtnAction rely on.
        initPopupWindow();
        mNewsCatAdapter = new NewsCatAdapter();
        mNewsCatAdapter.setSubscriptionAction(new NewsCatAdapter.SubscriptionAction() {

            @Override
            public void unfollow(String newsCatId) {
                // Results only go through the default callback; the tab strip changes once the
                // popup is dismissed and initData refetches.
                mNewsManager.unFollowNewsCat(new DefaultUICallback<CRMBaseEntity>() {
                }, newsCatId);
            }

            @Override
            public void follow(String newsCatId) {
                mNewsManager.followNewsCat(new DefaultUICallback<CRMBaseEntity>() {
                }, newsCatId);
            }
        });
        mPopupListView.setAdapter(mNewsCatAdapter);
        mTitleBarView.setTitle(R.string.news_main_title);
        mTitleBarView.setRightBtn(R.string.news_subscribe, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRightBtn = v;
                // Logged-in users go straight to the popup logic. Others are sent to login with
                // the event key registered below, whose listener reloads categories and then
                // reruns rightBtnAction on the saved button.
                if (CommUtils.getAppContext().hasLogined()) {
                    rightBtnAction(v);
                } else {
                    startActivity(LoginActivity.class, "NEWS_RIGHT_BTN_ACTION");
                }
            }
        });
        mEventManager.registerEvent("NEWS_RIGHT_BTN_ACTION", new EventManager.EventListener() {

            @Override
            public void onEventReceived(Intent data) {
                // Same handling as initData, plus opening the popup once data is in, since the
                // earlier click could not.
                mNewsManager.getNewscatList(new DefaultUICallback<NewsCatList>() {
                    @Override
                    public void onReceivedResult(NewsCatList result) {
                        super.onReceivedResult(result);
                        mCategoriesReceivced = true;
                        mNewsCategories = result.followedNewsCatList;
                        mAllCategories = result.allNewsCatList;
                        refreshCategoryTabs();
                        refreshContent();
                        rightBtnAction(mRightBtn);
                    }
                });
            }
        });
        mEventManager.registerEvent("NEWS_FOLLOW_STATUS_REFRESH", new EventManager.EventListener() {

            @Override
            public void onEventReceived(Intent data) {
                // Only the visible page is told about the changed item; other pages keep their
                // follow state until they reload.
                if (data != null) {
                    String newsId = data.getStringExtra("news_id");
                    NewsListFragment fragment = mFragments.get(mViewPager.getCurrentItem());
                    fragment.refreshFollowStatus(newsId);
                }

            }
        });
        // mNewsCategories is still empty here, so this only clears any tabs left in the layout.
        refreshCategoryTabs();
    }

    /**
     * With no data yet, this fetches and shows nothing. Afterwards it toggles the popup, and an
     * empty full list leaves it closed.
     */
    private void rightBtnAction(View v) {
        if (!mCategoriesReceivced) {
            initData();
        } else {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                if (CollectionUtils.isNotEmpty(mAllCategories)) {
                    mNewsCatAdapter.setList(mAllCategories);
                    // The x offset is the button width minus 130 dip. For example, with a 100 px
                    // button and dip2px(130) of 390 px, the popup starts 290 px left of the
                    // button's left edge; y of -20 lifts it over the button's bottom.
                    mPopupWindow.showAsDropDown(v, v.getWidth() - mScreen.dip2px(130.0F), -20);
                }
            }
        }
    }

    private void initPopupWindow() {
        mScreen = ScreenAdjustManager.getInstance(this);
        View view = getLayoutInflater().inflate(R.layout.view_ap_popup, null);
        // The final true makes the window focusable, so it takes focus while shown.
        mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        mPopupListView = (ListView) view.findViewById(R.id.listview);
        // A background drawable is needed for outside touches to dismiss the popup on older
        // Android versions.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Refetching after every dismiss picks up follows or unfollows made in the popup
                // and rebuilds tabs and pages.
                initData();
            }
        });
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    @Override
    protected void initData() {
        // Overwrites both lists with the response and rebuilds tabs and pages, which also returns
        // the pager to the first page.
        mNewsManager.getNewscatList(new DefaultUICallback<NewsCatList>() {

            @Override
            public void onReceivedResult(NewsCatList result) {
                super.onReceivedResult(result);
                mCategoriesReceivced = true;
                mNewsCategories = result.followedNewsCatList;
                mAllCategories = result.allNewsCatList;
                refreshCategoryTabs();
                refreshContent();
            }

        });
    }

    private void refreshCategoryTabs() {
        // Rebuilt from scratch each time; tag i on each view is the page index that onClick reads
        // back.
        mCategoryContainer.removeAllViews();
        if (!CollectionUtils.isEmpty(mNewsCategories)) {
            int size = mNewsCategories.size();
            NewsCatList.NewsCategory newsCategory;
            for (int i = 0; i < size; i++) {
                newsCategory = mNewsCategories.get(i);
                View view = getLayoutInflater().inflate(R.layout.listitem_news_category, null, false);

                // The first tab starts selected and without a leading divider, matching
                // refreshContent's setCurrentItem(0).
                if (i == 0) {
                    view.findViewById(R.id.news_cat_divider).setVisibility(View.GONE);
                    view.setSelected(true);
                }
                TextView tv = (TextView) view.findViewById(R.id.news_cat_name);
                tv.setText(newsCategory.catName);
                view.setTag(i);
                view.setOnClickListener(this);
                // Each tab is a quarter of the screen less a sixteenth of that quarter, in integer
                // division. On a 1080 px screen: 1080/4 = 270, 270/16 = 16, so 254 px, and four
                // tabs take 1016 px.
                mCategoryContainer.addView(view, ScreenAdjustManager.getInstance(mContext).getScreenWidth() / 4 - ScreenAdjustManager.getInstance(mContext).getScreenWidth() / 4 / 16, LayoutParams.MATCH_PARENT);
            }
        }
    }

    private void refreshContent() {
        // Old fragments are removed and the removal executed at once. Otherwise
        // FragmentPagerAdapter would find them through their position tags in the fragment manager
        // and reuse them instead of the new ones.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment f : mFragments) {
            ft.remove(f);
        }
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
        // Cleared only after the removal, since the loop above reads this list.
        mFragments.clear();
        if (!CollectionUtils.isEmpty(mNewsCategories)) {
            int size = mNewsCategories.size();
            for (int i = 0; i < size; i++) {
                // Each fragment gets its category id and its page position.
                mFragments.add(NewsListFragment.newInstance(mNewsCategories.get(i).catId, i));
            }
        }
        mViewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Marks only the tab at tabIndex as selected and scrolls the strip to centre it.
     */
    private void switchCategory(int tabIndex) {
        int count = mCategoryContainer.getChildCount();
        int selectedIndex = 0;
        int i;
        View selectedTab = null;
        for (i = 0; i < count; i++) {
            View view = mCategoryContainer.getChildAt(i);
            if (i == tabIndex) {
                view.setSelected(true);
                selectedTab = view;
                selectedIndex = i;
            } else {
                view.setSelected(false);
            }
        }
        // Example: with a 1080 px screen, 254 px tabs and tabIndex 3, the tabs before it total 762
        // and offset is (1080 - 254) / 2 = 413, so the strip scrolls to 349. Index 0 just scrolls
        // to the start.
        if (selectedIndex != 0) {
            int screenWidth = ScreenAdjustManager.getInstance(this).getScreenWidth();
            int selectedTabWidth = selectedTab.getWidth();
            int widthFromStart2SelectedTab = 0;
            for (i = 0; i < selectedIndex; i++) {
                widthFromStart2SelectedTab += mCategoryContainer.getChildAt(i).getWidth();
            }
            int offset = (screenWidth - selectedTabWidth) / 2;
            mHorizontalContainer.smoothScrollTo(widthFromStart2SelectedTab - offset, 0);
        } else {
            mHorizontalContainer.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Only tab views have the strip as parent, so other clicks routed here are ignored.
        if (v.getParent() == mCategoryContainer) {
            Integer index = (Integer) v.getTag();
            switchCategory(index);
            // Changing the page fires onPageSelected, which reruns switchCategory and refreshes
            // that page's fragment.
            mViewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Runs for swipes and tab clicks alike; the newly selected page reloads every time it becomes
     * current.
     */
    @Override
    public void onPageSelected(int position) {
        switchCategory(position);
        NewsListFragment fragment = mFragments.get(position);
        fragment.refresh();
    }

    /**
     * Pages come straight from mFragments, so a new adapter is needed whenever that list is
     * rebuilt, as refreshContent does.
     */
    private class TabFragmentAdapter extends FragmentPagerAdapter {

        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

    }

}
