/*
 * Shows the user's followed news as a paged list with an edit mode for unfollowing items. initData
 * loads page mPageNo and replaces mDatas, while reaching the list footer fetches the next page and
 * appends it. The title bar's right button switches every item's isEdit flag, and the adapter's
 * cancel button calls back here to unfollow an item and drop its row. A "MY_NEWS_REFRESH" event,
 * whose name is handed to the detail screen, resets to page 1 and reloads.
 */
package com.zalmeto.crm.ui.user;

import android.content.Intent;
import android.view.View;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.ui.news.NewsDetailActivity;
import com.zalmeto.crm.ui.user.adapter.MyNewsAdapter;
import com.zalmeto.crm.ui.user.entity.MyNewsEntity;
import com.zalmeto.crm.ui.user.entity.MyNewsEntity.MyNews_News;
import com.zalmeto.crm.ui.widget.ExpandListView;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.layout_user_mynews)
public class MyNewsActivity extends BaseActivity implements
        ExpandListView.OnRefreshListener, MyNewsAdapter.ItemButtonClick {

    @InjectView(R.id.mynews_contentLv)
    private ExpandListView mListView;
    @Inject
    private UserManager mUserManager;
    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;

    private List<MyNews_News> mDatas = new ArrayList<MyNewsEntity.MyNews_News>();
    private MyNewsAdapter mNewsAdapter;
    /**
     * Last page loaded. onFootRefresh asks for mPageNo + 1 and advances this only when a result
     * arrives.
     */
    private int mPageNo = 1; //默认页数为1

    @Override
    protected void onProgressDialogCanceled() {
        // Cancelling the progress dialog clears the pending-request count and cancels every task
        // of the user manager.
        resetRequestingCount();
        mUserManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        mTitleBarView.setTitle("我的资讯");
        mTitleBarView.setRightBtnVisibility(View.VISIBLE);
        mTitleBarView.setRightBtn(R.string.user_edit, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The button label decides the mode: any text other than the edit label means edit
                // mode is on. This branch leaves edit mode and clears isEdit on each item.
                if(!getString(R.string.user_edit).equals(mTitleBarView.getRightBtn().getText().toString())){

                    mTitleBarView.setRightBtn(R.string.user_edit);
                    for (int i = 0; i < mDatas.size(); i++) {
                        mDatas.get(i).isEdit = false;
                    }
                    mNewsAdapter.notifyDataSetChanged();

                }else{
                    // Edit mode is entered only when there is at least one item. On an empty list
                    // the button keeps its edit label.
                    if(mDatas!=null&&mDatas.size()>0){

                        mTitleBarView.setRightBtn(R.string.user_complete);
                        for (int i = 0; i < mDatas.size(); i++) {
                            mDatas.get(i).isEdit = true;
                        }
                        mNewsAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        mListView.setonRefreshListener(this,false, true);
        mNewsAdapter = new MyNewsAdapter();
        mNewsAdapter.setItemButtonClick(this);
        mListView.setAdapter(mNewsAdapter);

        mEventManager.registerEvent("MY_NEWS_REFRESH", new EventManager.EventListener() {
            @Override
            public void onEventReceived(Intent data) {
                // The page is reset before the reload, so initData fetches the first page and not
                // the last page loaded.
                mPageNo = 1;
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        mUserManager.getMyNewsList(new DefaultUICallback<MyNewsEntity>() {
            @Override
            public void onReceivedResult(MyNewsEntity result) {
                super.onReceivedResult(result);
                // Clearing first makes this a full replace, unlike onFootRefresh, which appends.
                mDatas.clear();
                mDatas.addAll(result.newsList);
                mNewsAdapter.setList(mDatas);
                mNewsAdapter.notifyDataSetChanged();
            }

        }, mPageNo);
    }

    @Override
    public void onHeadRefresh() {
    }

    @Override
    public void onFootRefresh() {

        mUserManager.getMyNewsList(new BackgroundUICallBack<MyNewsEntity>() {

            @Override
            public void onReceivedResult(MyNewsEntity result) {

                mListView.onRefreshFootComplete();
                // Example: after the first load mPageNo is 1, so this request asks for page 2. On
                // success mPageNo becomes 2 and page 2's items are added after page 1's.
                mPageNo++;
                mDatas.addAll(result.newsList);
                mNewsAdapter.setList(mDatas);
                mNewsAdapter.notifyDataSetChanged();
            }
        }, mPageNo + 1);
    }

    @Override
    public void onItemClickListener(View target, int position) {

        // Click positions here are one ahead of adapter indices, so position 1 opens item 0.
        // clickCancelButton uses its position without this shift.
        NewsDetailActivity.lauchFrom(mContext, ((MyNews_News) mNewsAdapter.getList().get(position - 1)).newsId,
                true,"MY_NEWS_REFRESH");
    }

    @Override
    public void clickCancelButton(final int position) {

        MyNews_News entity = (MyNews_News) mNewsAdapter.getList().get(position);
        mUserManager.cancelFollowNews(

                new DefaultUICallback<CRMBaseEntity>() {

                    @Override
                    public void onReceivedResult(CRMBaseEntity result) {

                        super.onReceivedResult(result);
                        // The row is removed by the index captured at click time, and only after
                        // the unfollow call returns a result.
                        mNewsAdapter.getList().remove(position);
                        mNewsAdapter.notifyDataSetChanged();
                    }
                },


                entity.newsId);
    }
}
