/*
 * Lists the news of one category in a pull-to-refresh list with a header gallery of featured
 * items, loading pages on demand. A head refresh reloads page 1 and replaces the rows, while a
 * foot refresh appends the next page; mPageNo tracks the last page that returned rows. The header
 * gallery stays hidden until a response contains autoNewsList, then it is filled with those items
 * and a page indicator. Tapping a row opens NewsDetailActivity with the NEWS_FOLLOW_STATUS_REFRESH
 * action; the detail screen then sends back the article id, and refreshFollowStatus uses it to
 * flip that row's followInd.
 */
package com.zalmeto.crm.ui.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.TextView;

import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.R;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.news.adapter.NewsAdapter;
import com.zalmeto.crm.ui.news.adapter.NewsGalleryAdapter;
import com.zalmeto.crm.ui.news.entity.NewsList;
import com.zalmeto.crm.ui.news.entity.NewsList.AutoNews;
import com.zalmeto.crm.ui.news.entity.NewsList.News;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.widget.ExpandListView;
import com.zalmeto.crm.ui.widget.MyGallery;
import com.zalmeto.crm.ui.widget.PageControlView;

import java.util.ArrayList;

public class NewsListFragment extends Fragment implements
        ExpandListView.OnRefreshListener {
    private ExpandListView mListView;

    /**
     * Header added to the list once in initView; the gallery, title, page indicator and
     * description views are all found inside it.
     */
    private View mHeaderView;
    private View mHeaderDestLayout;
    private MyGallery mHeaderGallery;
    private TextView mHeaderGalleryTitle;
    private PageControlView mHeaderPageControlView;

    private NewsAdapter mAdapter;
    private NewsManager mNewsManager;

    /**
     * Last page that returned rows: a head refresh resets it to 1, and a foot refresh requests
     * mPageNo + 1 and only advances it when rows arrive.
     */
    private int mPageNo = 1;
    /**
     * Rows passed to mAdapter.setList; the refresh callbacks clear or extend this list and then
     * call notifyDataSetChanged.
     */
    private ArrayList<News> mDatas = new ArrayList<News>();

    private String mCategory;
    /**
     * Position of this fragment's category; only index 0 starts loading by itself in initData.
     */
    private int mCategoryIndex;

    /**
     * Category and index go through fragment arguments, so the values are still there when the
     * fragment is rebuilt from its arguments.
     */
    public static NewsListFragment newInstance(String category, int index) {
        NewsListFragment f = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString("news_category", category);
        args.putInt("news_category_index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, the category becomes an empty string and the index 0, which makes the
        // fragment behave as the first category.
        mCategory = args == null ? "" : args.getString("news_category");
        mCategoryIndex = args == null ? 0 : args.getInt("news_category_index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_news_list_content, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView calls getView, so it has to run after onCreateView has returned the layout;
        // initData then needs mListView from initView.
        initView();
        initData();
    }

    private void initView() {
        mListView = (ExpandListView) getView().findViewById(R.id.listview);
        mListView.setonRefreshListener(this, true, true);

        mHeaderView = UiTools.getLayoutInflater().inflate(
                R.layout.view_news_top, null, false);
        mHeaderGallery = (MyGallery) mHeaderView.findViewById(R.id.focus_gl);
        mHeaderGalleryTitle = (TextView) mHeaderView
                .findViewById(R.id.pageTitle);
        mHeaderPageControlView = (PageControlView) mHeaderView
                .findViewById(R.id.pageControl);
        mHeaderDestLayout = mHeaderView.findViewById(R.id.desc_layout);

        // Hidden until a response contains featured items, so an empty or failed load shows no
        // blank gallery.
        mHeaderView.setVisibility(View.GONE);
        mHeaderGallery.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                AutoNews news = (AutoNews) parent.getAdapter()
                        .getItem(position);
                // Opened with isFollow false and no broadcast action, so a star change made from a
                // gallery item sends no event back to this list.
                NewsDetailActivity.lauchFrom(getActivity(), news.newsId, false,
                        null);
            }
        });
        mAdapter = new NewsAdapter();
        mAdapter.setList(mDatas);
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
    }

    private void initData() {
        mNewsManager = new NewsManager();
        // Only the first category loads on creation: toFreshHead is called on the list, and
        // featured items are fetched separately for the header; the other categories wait for
        // refresh().
        if (mCategoryIndex == 0) {
            mListView.toFreshHead();
            // Every callback except onReceivedResult is empty, so a failed or cancelled
            // featured-items request just leaves the header hidden.
            mNewsManager.getAutoNewsList(new BaseManager.UICallback<NewsList>() {

                @Override
                public void onCanceled() {

                }

                @Override
                public void onException(Exception exceptions) {

                }

                @Override
                public void onReceivedResult(NewsList result) {
                    if (CollectionUtils.isNotEmpty(result.autoNewsList)) {
                        mHeaderView.setVisibility(View.VISIBLE);
                        mHeaderDestLayout.setVisibility(View.VISIBLE);
                        // The counts of the gallery and the page indicator are both set from the
                        // same list size, so a selected position, for example 2 of 5, maps to the
                        // matching indicator dot in generatePageControl.
                        mHeaderGallery.setCount(result.autoNewsList.size());
                        mHeaderGallery.setAdapter(new NewsGalleryAdapter(
                                result.autoNewsList));
                        mHeaderPageControlView.setCount(result.autoNewsList
                                .size());
                        mHeaderGallery
                                .setOnItemSelectedListener(new OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(
                                            AdapterView<?> parent, View view,
                                            int position, long id) {
                                        // The selected item's section text becomes the header
                                        // title each time the gallery moves.
                                        AutoNews news = (AutoNews) parent
                                                .getAdapter()
                                                .getItem(position);
                                        mHeaderGalleryTitle
                                                .setText(news.section);
                                        mHeaderPageControlView
                                                .generatePageControl(position);
                                    }

                                    @Override
                                    public void onNothingSelected(
                                            AdapterView<?> parent) {
                                    }
                                });
                    }
                }

                @Override
                public void onReceivedErrorResult(NewsList result) {

                }

                @Override
                public void onPreTask() {

                }
            });
        }
    }

    @Override
    public void onHeadRefresh() {
        mNewsManager.getNewsList(new BaseManager.UICallback<NewsList>() {

            @Override
            public void onCanceled() {
                mListView.onRefreshHeadComplete();
                // A cancelled head refresh is reported as a network error, unlike a cancelled foot
                // refresh, which only ends the loading state.
                ToastUtil.showMessage(R.string.net_error);
            }

            @Override
            public void onException(Exception exceptions) {
                mListView.onRefreshHeadComplete();
                ToastUtil.showMessage(R.string.net_error);
            }

            @Override
            public void onReceivedResult(NewsList result) {
                mListView.onRefreshHeadComplete();
                // The page is reset to 1 even when the list is empty; an empty response keeps the
                // old rows on screen and only shows the empty notice.
                mPageNo = 1;
                if (!CollectionUtils.isEmpty(result.allNewsList)) {
                    mDatas.clear();
                    mDatas.addAll(result.allNewsList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showMessage(R.string.news_empty_notice);
                }

                // Each head refresh rebuilds the header gallery from the new featured items; if
                // there are none, the header keeps whatever it showed before.
                if (CollectionUtils.isNotEmpty(result.autoNewsList)) {
                    mHeaderView.setVisibility(View.VISIBLE);
                    mHeaderDestLayout.setVisibility(View.VISIBLE);
                    mHeaderGallery.setCount(result.autoNewsList.size());
                    mHeaderGallery.setAdapter(new NewsGalleryAdapter(
                            result.autoNewsList));
                    mHeaderPageControlView
                            .setCount(result.autoNewsList.size());
                    mHeaderGallery
                            .setOnItemSelectedListener(new OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(
                                        AdapterView<?> parent, View view,
                                        int position, long id) {
                                    AutoNews news = (AutoNews) parent
                                            .getAdapter().getItem(position);
                                    mHeaderGalleryTitle.setText(news.section);
                                    mHeaderPageControlView
                                            .generatePageControl(position);
                                }

                                @Override
                                public void onNothingSelected(
                                        AdapterView<?> parent) {
                                }
                            });
                }
            }

            @Override
            public void onReceivedErrorResult(NewsList result) {
                // Each callback ends the head refresh so the list leaves its loading state,
                // whatever the outcome.
                mListView.onRefreshHeadComplete();
            }

            @Override
            public void onPreTask() {

            }
        }, mCategory, 1);
    }

    @Override
    public void onFootRefresh() {
        mNewsManager.getNewsList(new BaseManager.UICallback<NewsList>() {

            @Override
            public void onCanceled() {
                mListView.onRefreshFootComplete();
            }

            @Override
            public void onException(Exception exceptions) {
                mListView.onRefreshFootComplete();
                ToastUtil.showMessage(R.string.net_error);
            }

            @Override
            public void onReceivedResult(NewsList result) {
                mListView.onRefreshFootComplete();
                // Example: after a head refresh, mPageNo is 1 and page 2 is requested; rows raise
                // mPageNo to 2, and the next foot refresh asks for 3. An empty page leaves mPageNo
                // unchanged, so a retry asks for the same page.
                if (!CollectionUtils.isEmpty(result.allNewsList)) {
                    mPageNo++;
                    mDatas.addAll(result.allNewsList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showMessage(R.string.news_no_more_notice);
                }
            }

            @Override
            public void onReceivedErrorResult(NewsList result) {
                mListView.onRefreshFootComplete();
            }

            @Override
            public void onPreTask() {

            }
        }, mCategory, mPageNo + 1);
    }

    /**
     * Only loads when no rows are held yet, so switching back to a category that already has data
     * does not reload it; initView is run first if the list was never set up.
     */
    public void refresh() {
        if (CollectionUtils.isEmpty(mDatas)) {
            if (mListView == null) initView();
            mListView.toFreshHead();
        }
    }

    /**
     * newsId must be non-null because equals is called on it; every matching row has its flag
     * flipped rather than set, so each event received for an id inverts that id's followInd again.
     */
    public void refreshFollowStatus(String newsId) {
        if (CollectionUtils.isNotEmpty(mDatas)) {
            for (int i = 0; i < mDatas.size(); i++) {
                if (newsId.equals(mDatas.get(i).newsId)) {
                    mDatas.get(i).followInd = !mDatas.get(i).followInd;
                }
            }
        }
    }

    @Override
    public void onItemClickListener(View v, int position) {
        // The list position counts two rows ahead of the data, one of them the header added in
        // initView, so subtracting 2 gives the index into the adapter's rows.
        News news = mAdapter.getItem(position - 2);
        NewsDetailActivity.lauchFrom(getActivity(), news.newsId, news.followInd,
                "NEWS_FOLLOW_STATUS_REFRESH");
    }
}
