/*
 * Shows one news article in a web view and lets the user star or unstar it from the title bar's
 * right button. The page URL carries the login session and article id, and once it loads, the
 * page's followInd element sets the button's label. From then on, that label is the only record of
 * the follow state. When the user is not logged in, the tap is recorded and LoginActivity is
 * started; the RECOVER_ACTION event replays the tap after login. After each successful change, the
 * action passed to lauchFrom is broadcast so the opening screen can update its own copy.
 */
package com.zalmeto.crm.ui.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.widget.Button;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.user.LoginActivity;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.MyWebView;
import com.zalmeto.crm.ui.widget.TitleBarView;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
@ContentView(R.layout.layout_news_detail)
public class NewsDetailActivity extends BaseActivity implements
        OnClickListener {
    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;
    @InjectView(R.id.webview)
    private MyWebView mWebView;
    @InjectView(R.id.more_area)
    private View mMoreArea;// 全部资讯区域
    @InjectView(R.id.all)
    private Button mAllB;// 全部资讯按钮

    @Inject
    private NewsManager mNewsManager;

    // Article id read from the news_id extra in initData; it is sent with every follow and
    // unfollow request.
    private String mNewsId;

    // The broadcast_action extra is only added when follow_action is non-null, so callers that
    // pass null get no refresh event after a star change; isFollow is stored under news_follow.
    public static void lauchFrom(Activity activity, String newsId,
            boolean isFollow, String follow_action) {
        Intent intent = new Intent(activity, NewsDetailActivity.class);
        intent.putExtra("news_id", newsId);
        intent.putExtra("news_follow", isFollow);
        if (follow_action != null)
            intent.putExtra("broadcast_action", follow_action);
        activity.startActivity(intent);
    }

    @Override
    protected void onProgressDialogCanceled() {
        this.resetRequestingCount();
        mNewsManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        mTitleBarView.setTitle("资讯详情");
        // The label starts as the unstarred text until the page reports followInd in initData;
        // requestRightBtnClick reads this label to decide between follow and unfollow.
        mTitleBarView.setRightBtn(R.string.news_star, this);
        mWebView.setProgressDialogEnabled(true);// 设置webview是否自动显示旋转圈圈
        WebSettings settings = mWebView.getSettings();
        settings.setBuiltInZoomControls(false);
        findViewById(R.id.all).setOnClickListener(this);
        // The all-news area is only useful when there is a news screen to go to or return to,
        // which matches the two cases handled for R.id.all in onClick.
        if (isLaunchFrom(CRMMainScreenActivity.class)
                || isLaunchFrom(NewsMainActivity.class)) {
            mMoreArea.setVisibility(View.VISIBLE);
        } else {
            mMoreArea.setVisibility(View.GONE);
        }
        // 登录成功后恢复操作
        this.mEventManager.registerEvent(
                "RECOVER_ACTION",
                new EventManager.EventListener() {

                    @Override
                    public void onEventReceived(Intent data) {
                        recoverCurrentAction();
                    }
                });
    }

    @Override
    protected void initData() {
        mNewsId = this.getIntent().getStringExtra("news_id");
        // The same launch check that shows the all-news area is sent to the page as marginInd, for
        // example true when opened from CRMMainScreenActivity.
        boolean isNew = (isLaunchFrom(CRMMainScreenActivity.class) || isLaunchFrom(NewsMainActivity.class));
        mWebView.loadUrl("http://app.crm-server.example:7000/app/v13/news/show?"
                + "loginSessionId="
                + CommUtils.getAppContext().getLoginSessionId() + "&newsId="
                + mNewsId + "&marginInd=" + isNew);
        // 动态获取followind的值
        mWebView.getValueOfHtmlElementById("followInd",
                new MyWebView.GetDocValueCallBack() {

                    @Override
                    public void callBack(String result) {
                        // Any result other than a case-insensitive "true", including null, parses
                        // to false and leaves the button in its unstarred state.
                        boolean isFollow = Boolean.parseBoolean(result);
                        int resId = isFollow ? R.string.news_stared
                                : R.string.news_star;
                        mTitleBarView.setRightBtn(resId, NewsDetailActivity.this);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.comm_titlebar_right_btn:
            if (CommUtils.getAppContext().hasLogined()) {
                requestRightBtnClick();
            } else {
                // Stores the button id as the pending action; recoverCurrentAction switches on
                // mActionId to replay it once login succeeds.
                recordCurrentAction(R.id.comm_titlebar_right_btn, null);
                this.startActivity(LoginActivity.class,
                        "RECOVER_ACTION");
            }
            break;
        case R.id.all:
            // From the main screen, the news list is opened and this screen is closed; from
            // NewsMainActivity, finishing is enough because that list is already underneath; from
            // anywhere else nothing happens.
            if (isLaunchFrom(CRMMainScreenActivity.class)) {
                startActivity(NewsMainActivity.class);
                finish();
            } else if (isLaunchFrom(NewsMainActivity.class)) {
                finish();
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void recoverCurrentAction() {
        // The login state is checked again because the event can arrive without a login; in that
        // case nothing is replayed, but the base implementation still runs.
        if (CommUtils.getAppContext().hasLogined()) {
            switch (mActionId) {
            case R.id.comm_titlebar_right_btn:
                requestRightBtnClick();
                break;
            default:
                break;
            }
        }
        super.recoverCurrentAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent after super.onDestroy on every close, whether or not the follow state changed.
        mEventManager.sendEvent(
                "MAIN_PERSONAL_MESSAGE_COUNT_REFRESH",
                null);
    }

    /***
     * 收藏/取消收藏
     */
    private void requestRightBtnClick() {
        // The button text is the state: if it equals the unstarred string, a follow request is
        // sent; any other text, such as the starred string, leads to the unfollow confirmation.
        String state = mTitleBarView.getRightBtn().getText().toString();
        if (TextUtils.equals(state, getString(R.string.news_star))) {
            mNewsManager.followNews(new DefaultUICallback<CRMBaseEntity>() {

                @Override
                public void onReceivedResult(CRMBaseEntity result) {
                    super.onReceivedResult(result);
                    if (result.status) {
                        if (NewsDetailActivity.this.hasHoldBroadcastAction()) {
                            // Only the NEWS_FOLLOW_STATUS_REFRESH action carries the article id,
                            // which a receiver needs to find the row to toggle; any other held
                            // action is sent with a null intent.
                            if (NewsDetailActivity.this
                                    .getHoldBroadcastAction()
                                    .equals("NEWS_FOLLOW_STATUS_REFRESH")) {
                                Intent intent = new Intent();
                                intent.putExtra("news_id", mNewsId);
                                NewsDetailActivity.this.mEventManager
                                        .sendEvent(
                                                NewsDetailActivity.this
                                                        .getHoldBroadcastAction(),
                                                intent);
                            } else {
                                NewsDetailActivity.this.mEventManager
                                        .sendEvent(
                                                NewsDetailActivity.this
                                                        .getHoldBroadcastAction(),
                                                null);
                            }
                        }
                        // The label only changes when status is true, so a failed request leaves
                        // the next tap doing the same operation.
                        mTitleBarView.getRightBtn().setText(
                                R.string.news_stared);
                        ToastUtil.showMessage("收藏成功");
                    }
                }
            }, mNewsId);
        } else {
            // Unfollowing needs confirmation: the left button only closes the dialog, and the
            // right button sends unFollowNews.
            mAlertDialog = new MyAlertDialog.Builder(mContext,
                    MyAlertDialog.DialogModle.doublebutton).setTitle("取消收藏")
                    .setContent("您确定要取消收藏此资讯吗？")
                    .setLeftButton("再想想", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                        }
                    }).setRightButton("确定", new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mNewsManager.unFollowNews(new DefaultUICallback<CRMBaseEntity>() {

                                @Override
                                public void onReceivedResult(CRMBaseEntity result) {
                                    super.onReceivedResult(result);
                                    if (result.status) {
                                        if (NewsDetailActivity.this.hasHoldBroadcastAction()) {
                                            if (NewsDetailActivity.this
                                                    .getHoldBroadcastAction()
                                                    .equals("NEWS_FOLLOW_STATUS_REFRESH")) {
                                                Intent intent = new Intent();
                                                intent.putExtra("news_id", mNewsId);
                                                NewsDetailActivity.this.mEventManager
                                                        .sendEvent(
                                                                NewsDetailActivity.this
                                                                        .getHoldBroadcastAction(),
                                                                intent);
                                            } else {
                                                NewsDetailActivity.this.mEventManager
                                                        .sendEvent(
                                                                NewsDetailActivity.this
                                                                        .getHoldBroadcastAction(),
                                                                null);
                                            }
                                        }
                                        mTitleBarView.getRightBtn().setText(
                                                R.string.news_star);
                                        ToastUtil.showMessage("取消成功");
                                        // The dialog is only dismissed on success; when status is
                                        // false it stays open so the user can confirm again or
                                        // back out.
                                        mAlertDialog.dismiss();
                                    }
                                }
                            }, mNewsId);
                        }
                    }).show();
        }
    }
}
