/*
 * Shows the user's packages and activities in one pull-to-refresh list, switching between a bought
 * tab and a followed tab in the title bar. Every request goes through UserManager with a page
 * number plus the category and period filter ids chosen in a shared popup; responses replace or
 * append to the single mDatas list that both adapters display. On first load, an empty bought list
 * falls back to the followed list and switches the tab. In the followed tab an edit toggle flags
 * the rows, and row cancel buttons unfollow through SoldActivityManager or SoldPackageManager.
 */
package com.zalmeto.crm.ui.user;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.activity.ActivityDetailActivity;
import com.zalmeto.crm.ui.activity.SoldActivityManager;
import com.zalmeto.crm.ui.soldpackage.PackageDetailActivity;
import com.zalmeto.crm.ui.soldpackage.SoldPackageManager;
import com.zalmeto.crm.ui.soldpackage.entity.Categories;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.user.adapter.BuyListAdapter;
import com.zalmeto.crm.ui.user.adapter.FollowListAdapter;
import com.zalmeto.crm.ui.user.entity.MyPackageActivityEntity;
import com.zalmeto.crm.ui.user.entity.PeriodTime;
import com.zalmeto.crm.ui.widget.ExpandListView;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;

/**
 * Description: 我的套餐/活动
 * 
 */
public class MyPackageActivityActivity extends BaseActivity implements View.OnClickListener,
ExpandListView.OnRefreshListener {

    /**
     * Item type ids. They are compared with each row's itemType to choose the detail screen, and
     * two of them also serve as category filter ids sent with list requests.
     */
    public interface ItemType{
        public static final String PACKAGES = "packages";
        public static final String ACTIVITES = "activites";
    }

    private ExpandListView mListView;
    private ListAdapter<MyPackageActivityEntity.MyPackageActivity_ItemList> mBuyAdapter;
    private FollowListAdapter mFollowAdapter;
    /**
     * The one backing list for both adapters. Switching tabs clears it and swaps the adapter, so
     * at any time it holds rows for the tab in currentItemIndex only.
     */
    private ArrayList<MyPackageActivityEntity.MyPackageActivity_ItemList> mDatas = new ArrayList<MyPackageActivityEntity.MyPackageActivity_ItemList>();

    private TitleBarView mTitleBar;
    private PopupWindow mPopupWindow;
    private ListView mPopupListView;
    private View mCategoryRl;
    private TextView mCategoryTv;
    private View mPeriodTimeRl;
    private TextView mPeriodTimeTv;

    private ScreenAdjustManager mScreen;

    private ArrayList<Categories.Category> mCategories;
    private ArrayList<PeriodTime> mPeriodTimes;
    /**
     * Filter ids sent with every list request. Both start as the id of the first option in their
     * option list and change only when an item is picked in the popup.
     */
    private String mCategoryId = "";
    private String mPeriodTimeId = "";

    /**
     * Selected tab. 0 means the bought list and any other value means the followed list. It starts
     * at 0 and is set by the tab buttons and selectedFollowButton.
     */
    private int currentItemIndex;
    /**
     * Number of the last page loaded. Head refreshes and refreshListView reset it to 1 after
     * loading page 1; foot refreshes request mPageIndex + 1 and increment it only when that page
     * has items.
     */
    private int mPageIndex = 1;

    private UserManager mManager;
    private SoldPackageManager mPackageManager;
    private SoldActivityManager mActivityManager;

    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mPackageManager.cancelAllTask();
        mActivityManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        mManager=new UserManager();
        mPackageManager=new SoldPackageManager();
        mActivityManager=new SoldActivityManager();
        
        initCategories();
        initPeriodTimes();

        setContentView(R.layout.layout_user_myactivitypackage);

        initTitleBar();
        mListView = (ExpandListView) findViewById(R.id.listview);
        mCategoryRl = findViewById(R.id.category_rl);
        mCategoryTv = (TextView) findViewById(R.id.category_tv);
        mPeriodTimeRl = findViewById(R.id.periodtime_rl);
        mPeriodTimeTv = (TextView) findViewById(R.id.periodtime_tv);
        
        mScreen = ScreenAdjustManager.getInstance(this);

        // Both adapters receive the same mDatas instance, so clearing or filling it affects
        // whichever adapter is currently attached. The bought adapter is attached first, matching
        // currentItemIndex starting at 0.
        mBuyAdapter = new BuyListAdapter(mContext);
        mBuyAdapter.setList(mDatas);
        
        mListView.setAdapter(mBuyAdapter);

        mFollowAdapter = new FollowListAdapter(mContext);
        mFollowAdapter.setList(mDatas);
        // 活动再次点击取消关注
        mFollowAdapter.setItemActivityButtonClick(new FollowListAdapter.ItemButtonClick() {

            @Override
            public void clickCancelButton(final int position) {
            	// The row object is captured before the async unfollow call. When the callback
            	// removes it by reference, the right row goes even if positions have shifted in
            	// the meantime.
            	final MyPackageActivityEntity.MyPackageActivity_ItemList item = mDatas.get(position);
            	mActivityManager.unfollowActivity(new BaseActivity.DefaultUICallback<CRMBaseEntity>(){
            		@Override
            		public void onReceivedResult(CRMBaseEntity result) {
            			super.onReceivedResult(result);
            			mDatas.remove(item);
            			mFollowAdapter.notifyDataSetChanged();
            		}
            	},mDatas.get(position).itemId);
            }
        });
        // 套餐再次点击取消关注
        mFollowAdapter.setItemPackageButtonClick(new FollowListAdapter.ItemButtonClick() {

            @Override
            public void clickCancelButton(final int position) {
            	// Same pattern as the activity cancel above, but the item id goes to the package
            	// manager's unfollow call.
            	final MyPackageActivityEntity.MyPackageActivity_ItemList item = mDatas.get(position);
            	mPackageManager.unfollowPackage(new DefaultUICallback<CRMBaseEntity>(){
            		@Override
            		public void onReceivedResult(CRMBaseEntity result) {
            			super.onReceivedResult(result);
            			mDatas.remove(item);
            			mFollowAdapter.notifyDataSetChanged();
            		}
            	}, mDatas.get(position).itemId);
            }
        });

        setOnclickListener(this, mCategoryRl, mPeriodTimeRl);

        initPopupWindow();

        mListView.setonRefreshListener(this, true, true);
        
        // Any component posting this event makes the list reload page 1 of whichever tab is
        // currently selected.
        mEventManager.registerEvent("REFRESH_MY_PACKAGE_ACTIVITY_LIST", new EventManager.EventListener() {
			
			@Override
			public void onEventReceived(Intent data) {
				refreshListView();
			}
        	
        });
    }

    /**
     * Shows the tab button area and routes both tab buttons to onClick, which matches them by id.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBarView) findViewById(R.id.comm_title_bar);
        mTitleBar.getBtnAreaV().setVisibility(View.VISIBLE);
        
        mTitleBar.getBuyBtn().setOnClickListener(this);
        mTitleBar.getFollowBtn().setOnClickListener(this);
        
    }

    /**
     * Despite its name, this fills mCategories with three options: an empty id for all items, then
     * the PACKAGES and ACTIVITES type ids. The popup sends the chosen id as the category filter.
     */
    private void initPeriodTimes() {
        mCategories = new ArrayList<Categories.Category>();

        Categories.Category allCategory = new Categories().new Category();
        allCategory.catId = "";
        allCategory.catDesc = "全部";

        Categories.Category packageCategory = new Categories().new Category();
        packageCategory.catId = ItemType.PACKAGES;
        packageCategory.catDesc = "套餐";

        Categories.Category activiteCategory = new Categories().new Category();
        activiteCategory.catId = ItemType.ACTIVITES;
        activiteCategory.catDesc = "活动";

        mCategories.add(allCategory);
        mCategories.add(packageCategory);
        mCategories.add(activiteCategory);
    }

    /**
     * Despite its name, this fills mPeriodTimes with four period options. Their ids go to the list
     * requests as the period filter.
     */
    private void initCategories() {
        mPeriodTimes = new ArrayList<PeriodTime>();

        PeriodTime allPt = new PeriodTime();
        allPt.periodTimeId = "";
        allPt.periodTimeDesc = "全部时间";

        PeriodTime threeMonthsPt = new PeriodTime();
        threeMonthsPt.periodTimeId = "threemonths";
        threeMonthsPt.periodTimeDesc = "近三个月";

        PeriodTime oneyearPt = new PeriodTime();
        oneyearPt.periodTimeId = "oneyear";
        oneyearPt.periodTimeDesc = "近一年";

        PeriodTime beforePt = new PeriodTime();
        beforePt.periodTimeId = "before";
        beforePt.periodTimeDesc = "一年以前";

        mPeriodTimes.add(allPt);
        mPeriodTimes.add(threeMonthsPt);
        mPeriodTimes.add(oneyearPt);
        mPeriodTimes.add(beforePt);
    }

    private void initPopupWindow() {
        // The popup is built once and reused for both filters. Its list adapter is replaced each
        // time it opens, and ArrayAdapter shows each option's toString() in the row layout.
        View view = getLayoutInflater().inflate(R.layout.view_ap_popup, null);
        mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        mPopupListView = (ListView) view.findViewById(R.id.listview);
        mPopupListView.setAdapter(new ArrayAdapter<PeriodTime>(this, R.layout.listitem_ap_popup_item, mPeriodTimes));

        // Gives the window a background so that, together with setOutsideTouchable, a touch
        // outside closes it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());

        // Clears the selected state that togglePopupMenu set on the anchor row, whichever of the
        // two opened the popup.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mCategoryRl.setSelected(false);
                mPeriodTimeRl.setSelected(false);
            }
        });

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected state of the category text decides how the picked item is read.
                // When it is selected, the item is cast to Category; otherwise to PeriodTime. The
                // new filter id is stored before refreshListView so the request carries it, then
                // the popup closes and the label shows the option's description.
                if (mCategoryTv.isSelected()) {
                    Categories.Category category = (Categories.Category) adapterView.getItemAtPosition(i);
                    mCategoryId = category.catId;
                    refreshListView();
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    mCategoryTv.setText(category.catDesc);
                } else {
                    PeriodTime periodTime = (PeriodTime) adapterView.getItemAtPosition(i);
                    mPeriodTimeId = periodTime.periodTimeId;
                    refreshListView();
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    mPeriodTimeTv.setText(periodTime.periodTimeDesc);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // 套餐活动已购列表，为空时改查已关注列表
    	mManager.getMyBuyList(new DefaultUICallback<MyPackageActivityEntity>(){
			@Override
			public void onReceivedResult(MyPackageActivityEntity result) {
				super.onReceivedResult(result);
				mListView.onRefreshHeadComplete();
                mDatas.clear();
                if(result!=null){
                	// An empty bought list triggers the followed-list request instead of a toast.
                	// mBuyAdapter is still notified so it shows the now-empty list.
                	if (CollectionUtils.isEmpty(result.itemList)) {
                		requestFollowList();
	                } else {
	                    mDatas.addAll(result.itemList);
	                }
                }
                mBuyAdapter.notifyDataSetChanged();
			}
		}, mPageIndex, mCategoryId, mPeriodTimeId);
    }

    /**
     * Fallback used only by initData. If the followed list is empty, it toasts and leaves both
     * tabs' contents empty. Otherwise it switches the UI to the followed tab and shows the edit
     * button.
     */
    private void requestFollowList() {
        // 套餐活动已关注列表
    	mManager.getMyFollowList(new DefaultUICallback<MyPackageActivityEntity>(){
			@Override
			public void onReceivedResult(MyPackageActivityEntity result) {
                super.onReceivedResult(result);
                mListView.onRefreshHeadComplete();
                mDatas.clear();
                if(result!=null){
                	if (CollectionUtils.isEmpty(result.itemList)) {
	                    ToastUtil.showMessage("您尚未购买套餐活动");
	                } else {
	                	// selectedFollowButton clears mDatas, attaches the follow adapter and
	                	// starts its own page-1 follow request. Only after that are this
	                	// response's items added, and the second response clears mDatas and fills
	                	// it again when it arrives.
	                	selectedFollowButton();
	                	mTitleBar.setRightBtnVisibility(View.VISIBLE);
	                	setRightBtnLis();
	                    mDatas.addAll(result.itemList);
	                }
                }
                mFollowAdapter.notifyDataSetChanged();
			}
		}, mPageIndex, mCategoryId, mPeriodTimeId);
    }

    /**
     * Applies the selected styling to the follow button and the unselected styling to the buy
     * button, mirroring the follow branch of onClick. It sets currentItemIndex to 1 and reloads
     * that tab.
     */
    private void selectedFollowButton() {
        mTitleBar.getFollowBtn().setTextColor(getResources().getColor(R.color.color_ffffff));
        mTitleBar.getFollowBtn().setBackgroundDrawable(getResources().getDrawable(R.drawable.query_titlebar_selecteditem));
        mTitleBar.getBuyBtn().setTextColor(getResources().getColor(R.color.color_636363));
        mTitleBar.getBuyBtn().setBackgroundDrawable(null);
        currentItemIndex = 1;
        mDatas.clear();
        mListView.setAdapter(null);
        mListView.setAdapter(mFollowAdapter);
        refreshListView();
    }

    /**
     * Reloads page 1 of the current tab with the current filters and replaces mDatas with the
     * result. mPageIndex is reset to 1 only after a response arrives. A non-empty followed list
     * also shows the edit button.
     */
    private void refreshListView() {
        if (currentItemIndex == 0) {
        	mManager.getMyBuyList(new DefaultUICallback<MyPackageActivityEntity>(){

				@Override
				public void onReceivedResult(MyPackageActivityEntity result) {
					super.onReceivedResult(result);
					mListView.onRefreshHeadComplete();
                    mDatas.clear();
	                if(result!=null){
	                	if (CollectionUtils.isEmpty(result.itemList)) {
		                    ToastUtil.showMessage("您尚未购买套餐活动");
		                } else {
		                    mDatas.addAll(result.itemList);
		                }
	                }
                    mBuyAdapter.notifyDataSetChanged();
                    // Resetting here keeps later foot refreshes starting from page 2 after a
                    // filter change or reload.
                    mPageIndex = 1;
				}
        	}, 1, mCategoryId, mPeriodTimeId);
        } else {
        	mManager.getMyFollowList(new DefaultUICallback<MyPackageActivityEntity>(){
				@Override
				public void onReceivedResult(MyPackageActivityEntity result) {
                    super.onReceivedResult(result);
                    mListView.onRefreshHeadComplete();
                    mDatas.clear();
	                if(result!=null){
	                	if (CollectionUtils.isEmpty(result.itemList)) {
		                    ToastUtil.showMessage("您尚未收藏套餐活动");
		                } else {
		                	mTitleBar.setRightBtnVisibility(View.VISIBLE);
		                	setRightBtnLis();
		                    mDatas.addAll(result.itemList);
		                }
	                }
	                mFollowAdapter.notifyDataSetChanged();
	                mPageIndex = 1;
				}
        	}, 1, mCategoryId, mPeriodTimeId);
        }
    }

    /**
     * Installs the edit/complete toggle on the title bar's right button. The button's current text
     * is the only state. While it shows the edit label, a press flags every row isEdit and
     * switches the label to complete; any other label resets all flags to false and restores the
     * edit label.
     */
    private void setRightBtnLis(){
	    mTitleBar.setRightBtn(R.string.user_edit, new View.OnClickListener(){
	    	
			@Override
			public void onClick(View v) {
				if(!getString(R.string.user_edit).equals(mTitleBar.getRightBtn().getText().toString())){
					mTitleBar.setRightBtn(R.string.user_edit);
					for (int i = 0; i < mDatas.size(); i++) {
						mDatas.get(i).isEdit = false;
					}
					mFollowAdapter.notifyDataSetChanged();
				}else{
					// With no rows there is nothing to edit, so the button keeps the edit label
					// and no flags change.
					if (mDatas == null ||mDatas.size() <= 0) {
						return;
					}
					mTitleBar.setRightBtn(R.string.user_complete);
					for (int i = 0; i < mDatas.size(); i++) {
						mDatas.get(i).isEdit = true;
					}
					mFollowAdapter.notifyDataSetChanged();
				}
			}
		});
    }

    @Override
    public boolean isInjectable() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.category_rl:
        case R.id.periodtime_rl:
            togglePopupMenu(v);
            break;
        case R.id.comm_titlebar_buy_btn:
        	mTitleBar.getBuyBtn().setTextColor(getResources().getColor(R.color.color_ffffff));
            mTitleBar.getBuyBtn().setBackgroundDrawable(getResources().getDrawable(R.drawable.query_titlebar_selecteditem));
            mTitleBar.getFollowBtn().setTextColor(getResources().getColor(R.color.color_636363));
            mTitleBar.getFollowBtn().setBackgroundDrawable(null);
            currentItemIndex = 0;
            mDatas.clear();
            // The adapter is set to null before the new one is attached.
            mListView.setAdapter(null);
            mListView.setAdapter(mBuyAdapter);
            // The edit button belongs to the followed tab only, so it is hidden when returning to
            // the bought tab.
            mTitleBar.setRightBtnVisibility(View.GONE);
            refreshListView();
            break;
        case R.id.comm_titlebar_follow_btn:
        	mTitleBar.getFollowBtn().setTextColor(getResources().getColor(R.color.color_ffffff));
            mTitleBar.getFollowBtn().setBackgroundDrawable(getResources().getDrawable(R.drawable.query_titlebar_selecteditem));
            mTitleBar.getBuyBtn().setTextColor(getResources().getColor(R.color.color_636363));
            mTitleBar.getBuyBtn().setBackgroundDrawable(null);
            currentItemIndex = 1;
            mDatas.clear();
            mListView.setAdapter(null);
            mListView.setAdapter(mFollowAdapter);
            refreshListView();
            break;
        }
    }

    /**
     * Closes the popup if it is open. Otherwise it fills the popup with the options belonging to
     * the tapped row and shows it below that row.
     */
    private void togglePopupMenu(View v) {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            if (v == mCategoryRl) {
                mPopupListView.setAdapter(new ArrayAdapter<Categories.Category>(this, R.layout.listitem_ap_popup_item, mCategories));
            } else {
                mPopupListView.setAdapter(new ArrayAdapter<PeriodTime>(this, R.layout.listitem_ap_popup_item, mPeriodTimes));
            }
            // The x offset is the anchor width minus 130dp in pixels. For example, a 720px-wide
            // row with dip2px(130) returning 390 gives an offset of 330px from the row's left
            // edge; the y offset of -20 pulls the popup 20px up over the row.
            mPopupWindow.showAsDropDown(v, v.getWidth() - mScreen.dip2px(130), -20);

            // Marks the anchor row as open; the popup's dismiss listener clears this again.
            v.setSelected(true);
        }
    }

    @Override
    public void onHeadRefresh() {
        if (currentItemIndex == 0) {
            // 套餐活动已购列表
        	mManager.getMyBuyList(new DefaultUICallback<MyPackageActivityEntity>(){
				@Override
				public void onCanceled() {
					super.onCanceled();
					mListView.onRefreshHeadComplete();
				}

				@Override
				public void onException(Exception exceptions) {
					super.onException(exceptions);
					mListView.onRefreshHeadComplete();
				}

				@Override
				public void onReceivedResult(MyPackageActivityEntity result) {
					super.onReceivedResult(result);
					mListView.onRefreshHeadComplete();
	                mDatas.clear();
	                if(result!=null){
	                	if (CollectionUtils.isEmpty(result.itemList)) {
		                    ToastUtil.showMessage("暂无已购买");
		                } else {
		                    mDatas.addAll(result.itemList);
		                }
	                }
					mBuyAdapter.notifyDataSetChanged();
					mPageIndex = 1;
				}
        	}, 1, mCategoryId, mPeriodTimeId);
        } else {
            // 套餐活动已关注列表
        	mManager.getMyFollowList(new DefaultUICallback<MyPackageActivityEntity>(){

				@Override
				public void onCanceled() {
					super.onCanceled();
					mListView.onRefreshHeadComplete();
				}

				@Override
				public void onException(Exception exceptions) {
					super.onException(exceptions);
					mListView.onRefreshHeadComplete();
				}

				@Override
				public void onReceivedResult(MyPackageActivityEntity result) {
					super.onReceivedResult(result);
					mListView.onRefreshHeadComplete();
	                mDatas.clear();
	                if(result!=null){
	                	if (CollectionUtils.isEmpty(result.itemList)) {
		                    ToastUtil.showMessage("暂无已收藏");
		                } else {
		                    mDatas.addAll(result.itemList);
		                }
	                }
					mFollowAdapter.notifyDataSetChanged();
					mPageIndex = 1;
				}
        	}, 1, mCategoryId, mPeriodTimeId);
        }
    }
    
    @Override
    public void onItemClickListener(View v, int position) {
        // The list's positions run one ahead of mDatas, so position 1 maps to index 0.
        MyPackageActivityEntity.MyPackageActivity_ItemList entity = mDatas
                .get(position - 1);
        if (currentItemIndex == 0) {
            if (ItemType.PACKAGES.equals(entity.itemType)) {
                PackageDetailActivity.launch(mContext, entity.itemId,
                        entity.itemSoldId, "enterroutebuy");
            } else {
                ActivityDetailActivity.launch(mContext, entity.itemId,
                        entity.itemSoldId, "enterroutebuy");
            }
        } else {
            if (ItemType.PACKAGES.equals(entity.itemType)) {
                PackageDetailActivity.launch(mContext, entity.itemId,
                        entity.itemSoldId, "enterroutefollow");
            } else {
                ActivityDetailActivity.launch(mContext, entity.itemId,
                        entity.itemSoldId, "enterroutefollow");
            }
        }
    }

    @Override
    public void onFootRefresh() {
        if (currentItemIndex == 0) {
            // 套餐活动已购列表
        	mManager.getMyBuyList(new DefaultUICallback<MyPackageActivityEntity>(){

				@Override
				public void onCanceled() {
					super.onCanceled();
	                mListView.onRefreshFootComplete();
				}

				@Override
				public void onException(Exception exceptions) {
					super.onException(exceptions);
	                mListView.onRefreshFootComplete();
				}

				@Override
				public void onReceivedResult(MyPackageActivityEntity result) {
					super.onReceivedResult(result);
					mListView.onRefreshFootComplete();
	                if(result!=null){
	                	if (CollectionUtils.isEmpty(result.itemList)) {
		                    ToastUtil.showMessage("没有更多已购买");
		                } else {
		                    mDatas.addAll(result.itemList);
		                    mBuyAdapter.notifyDataSetChanged();
		                    // The counter advances only when the page returned items. For example,
		                    // after page 1 the request asks for page 2; items set mPageIndex to 2
		                    // and the next pull asks for 3, while an empty page leaves it at 1 and
		                    // the next pull asks for page 2 again.
		                    mPageIndex++;
		                }
	                }
				}
        	}, mPageIndex + 1, mCategoryId, mPeriodTimeId);
        } else {
            // 套餐活动已关注列表
        	mManager.getMyFollowList(new DefaultUICallback<MyPackageActivityEntity>(){
				@Override
				public void onCanceled() {
					super.onCanceled();
		            mListView.onRefreshFootComplete();
				}

				@Override
				public void onException(Exception exceptions) {
					super.onException(exceptions);
		            mListView.onRefreshFootComplete();
				}

				@Override
				public void onReceivedResult(MyPackageActivityEntity result) {
					super.onReceivedResult(result);
		            mListView.onRefreshFootComplete();
	                if(result!=null){
	                	if (CollectionUtils.isEmpty(result.itemList)) {
		                    ToastUtil.showMessage("没有更多已收藏");
		                } else {
		                    mDatas.addAll(result.itemList);
		                    mFollowAdapter.notifyDataSetChanged();
		                    mPageIndex++;
		                }
	                }
				}
        	}, mPageIndex + 1, mCategoryId, mPeriodTimeId);
        }
    }
}
