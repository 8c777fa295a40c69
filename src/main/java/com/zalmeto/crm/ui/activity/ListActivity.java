/*
 * Generic paged list screen with a category filter and a sort order, both picked from one shared
 * popup. Subclasses supply the parts through the init* hooks, which initView calls once and caches
 * in fields. initData then fetches the categories and page 1. Every fetch goes through the
 * Operation manager with the current mCategoryId and mOrder. A head refresh or a filter change
 * replaces mDatas from page 1, while a foot refresh appends the page after mPageIndex.
 */
package com.zalmeto.crm.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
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
import com.zalmeto.crm.config.webapi.RequestParam;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.soldpackage.ListData;
import com.zalmeto.crm.ui.soldpackage.Operation;
import com.zalmeto.crm.ui.soldpackage.entity.Categories;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.tools.TextAdapter;
import com.zalmeto.crm.ui.widget.ExpandListView;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;

abstract public class ListActivity<T> extends BaseActivity implements View.OnClickListener,
        ExpandListView.OnRefreshListener {

    private ExpandListView mListView;
    private View mCategoryRl;
    private TextView mCategoryTv;
    private View mSortRl;
    private TextView mSortTv;
    private ListAdapter<T> mAdapter;
    /**
     * The adapter shares this list through setList, so it is never replaced. It is only cleared
     * and refilled, followed by notifyDataSetChanged.
     */
    private ArrayList<T> mDatas = new ArrayList<T>();
    private int[] mOrderStrings;
    private RequestParam.SortOrder[] mOrders;
    private ScreenAdjustManager mScreen;
    private ListView mPopupListView;
    private PopupWindow mPopupWindow;
    private ArrayList<Categories.Category> mCategories;
    private String mCategoryId = "";
    private RequestParam.SortOrder mOrder = RequestParam.SortOrder.seqNo;
    /**
     * Last page loaded, counted from 1. refreshListView resets it to 1, and it is increased only
     * when a foot load brings rows.
     */
    private int mPageIndex = 1;
    private Operation<ListData<T>> mManager;
    /**
     * Set only when the category request succeeds. Until then, tapping either filter row or
     * pulling the head re-runs initData instead of opening the popup.
     */
    private boolean mCategoriesReceived; // 判断list是否已经初始化
    private ItemClick<T> mItemClickListener;
    private int[] mToastStrings;

    protected abstract int initTitle();

    protected abstract int[] initOrderStrings();

    protected abstract RequestParam.SortOrder[] initSortOrder();

    protected abstract Operation<? extends ListData<T>> initManager();

    protected abstract ListAdapter<T> initAdapter();

    protected abstract ItemClick<T> initItemClick();

    protected abstract int[] initToastStrings();

    @Override
    protected void initView() {
        setContentView(R.layout.layout_activity_package_list);
        mListView = (ExpandListView) findViewById(R.id.listview);
        mCategoryRl = findViewById(R.id.category_rl);
        mCategoryTv = (TextView) findViewById(R.id.category_tv);
        mSortRl = findViewById(R.id.sort_rl);
        mSortTv = (TextView) findViewById(R.id.sort_tv);
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.comm_title_bar);
        titleBarView.setTitle(initTitle());
        mScreen = ScreenAdjustManager.getInstance(this);
        mAdapter = initAdapter();
        // The cast is unchecked. Because generics are erased at run time, a manager typed with its
        // own ListData subtype, such as Operation<Activities>, still fits the callbacks built
        // here.
        mManager = (Operation<ListData<T>>) initManager();
        mOrderStrings = initOrderStrings();
        mOrders = initSortOrder();
        mItemClickListener = initItemClick();
        mToastStrings = initToastStrings();
        mAdapter.setList(mDatas);
        mListView.setAdapter(mAdapter);
        setOnclickListener(this, mCategoryRl, mSortRl);
        initPopupWindow();
        mListView.setonRefreshListener(this, true, true);
        // Whenever this event is posted, the screen reloads page 1 with the current filter and
        // order.
        mEventManager.registerEvent("REFRESH_PACKAGE_ACTIVITY_LIST", new EventManager.EventListener() {

            @Override
            public void onEventReceived(Intent data) {
                refreshListView();
            }
        });
    }

    private void initPopupWindow() {
        LayoutInflater inflater = getLayoutInflater();
        View menuView = inflater.inflate(R.layout.view_ap_popup, null);
        mPopupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        mPopupListView = (ListView) menuView.findViewById(R.id.listview);
        // Placeholder adapter. togglePopupMenu installs the category or sort adapter each time the
        // popup opens.
        mPopupListView.setAdapter(new TextAdapter(this, R.layout.listitem_ap_popup_item, mOrderStrings));
        mPopupWindow.setBackgroundDrawable(new ColorDrawable()); // 设置点击窗口外面，窗口隐藏
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Clears the highlight on whichever row opened the popup, whether it closed after
                // a pick or after a touch outside.
                mCategoryRl.setSelected(false);
                mSortRl.setSelected(false);
            }
        });
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The category path runs only when mCategoryTv reports selected. Otherwise
                // position indexes both mOrders and mOrderStrings, so each must have an entry for
                // every popup row.
                if (mCategoryTv.isSelected()) {
                    Categories.Category category = (Categories.Category) parent.getItemAtPosition(position);
                    mCategoryId = category.catId;
                    // mCategoryId must be stored before this call, because the request reads it
                    // when refreshListView runs.
                    refreshListView();
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    mCategoryTv.setText(category.catDesc);
                } else {
                    mOrder = mOrders[position];
                    refreshListView();
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    mSortTv.setText(getResources().getString(mOrderStrings[position]));
                }
            }
        });
    }

    @Override
    protected void initData() {
        // On success the flag and the categories are stored for the popup. On failure
        // mCategoriesReceived stays false, so the next tap or pull retries. The list load below
        // starts at once and does not wait for the categories.
        mManager.getCatList(new DefaultUICallback<Categories>() {
            @Override
            public void onReceivedResult(Categories result) {
                super.onReceivedResult(result);
                mCategoriesReceived = true;
                mCategories = result.itemList;
            }
        });
        refreshListView();
    }

    private void refreshListView() {
        // Always asks for page 1. Cancel and failure only close the head spinner and keep the
        // current rows.
        mManager.getList(new DefaultUICallback<ListData<T>>() {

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
            public void onReceivedResult(ListData<T> result) {
                super.onReceivedResult(result);
                mListView.onRefreshHeadComplete();
                // The list is cleared before the result is checked. A null result therefore leaves
                // the screen empty with no toast, while an empty list shows mToastStrings[0].
                mDatas.clear();
                if (null != result) {
                    if (CollectionUtils.isEmpty(result.getList())) {
                        ToastUtil.showMessage(mToastStrings[0]);
                    } else {
                        mDatas.addAll(result.getList());
                    }
                }
                mAdapter.notifyDataSetChanged();
                mPageIndex = 1;
            }
        }, mCategoryId, mOrder, 1);
    }

    @Override
    public boolean isInjectable() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.category_rl:
        case R.id.sort_rl:
            // Before the categories arrive, a tap only retries loading and the popup stays closed.
            if (!mCategoriesReceived) {
                initData();
            } else {
                togglePopupMenu(v);
            }
            break;
        }
    }

    private void togglePopupMenu(View v) {
        // A second tap on either row closes the open popup instead of switching its contents.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            if (v == mCategoryRl) {
                mPopupListView.setAdapter(new ArrayAdapter<Categories.Category>(this, R.layout.listitem_ap_popup_item,
                        mCategories));
            } else {
                mPopupListView
                        .setAdapter(new TextAdapter(this, R.layout.listitem_ap_popup_item, mOrderStrings));
            }
            // 弹出框右侧与v的右边对齐，并向上偏移9dp
            mPopupWindow.showAsDropDown(
                    v,
                    v.getWidth() - mScreen.dip2px(150),
                    mScreen.dip2px(-9));
            // The row stays highlighted while the popup is open, and the dismiss listener clears
            // it.
            v.setSelected(true);
        }
    }

    @Override
    public void onHeadRefresh() {
        // Initialization is retried only while the category request has never succeeded. initData
        // also reloads page 1, so the list is refreshed either way.
        if (!mCategoriesReceived) {
            initData();
        } else {
            refreshListView();
        }
    }

    @Override
    public void onFootRefresh() {
        // Appends the page after mPageIndex using the same filter and order. For example, after a
        // head refresh mPageIndex is 1, so this asks for page 2 and moves mPageIndex to 2 only if
        // that page has rows.
        mManager.getList(new DefaultUICallback<ListData<T>>() {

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
            public void onReceivedResult(ListData<T> result) {
                super.onReceivedResult(result);
                mListView.onRefreshFootComplete();
                // A null result changes nothing. An empty page shows mToastStrings[1] and leaves
                // mPageIndex unchanged, so the next pull asks for the same page again.
                if (null != result) {
                    if (CollectionUtils.isEmpty(result.getList())) {
                        ToastUtil.showMessage(mToastStrings[1]);
                    } else {
                        mDatas.addAll(result.getList());
                        mAdapter.notifyDataSetChanged();
                        mPageIndex++;
                    }
                }
            }
        }, mCategoryId, mOrder, mPageIndex + 1);
    }

    @Override
    public void onItemClickListener(View v, int position) {
        // position is reduced by one before the adapter is read, so position 1 maps to the first
        // row of mDatas.
        T item = mAdapter.getItem(position - 1);
        if (null != mItemClickListener) {
            mItemClickListener.onItemClicked(item);
        }
    }

    /**
     * Supplied by a subclass through initItemClick. It receives the data item of the tapped row.
     */
    public interface ItemClick<T> {
        public void onItemClicked(T item);
    }
}
