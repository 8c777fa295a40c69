/*
 * Shows one activity's details in two parts: structured fields fetched through
 * SoldActivityManager, and an HTML body loaded into the web view. sendDetailRequest starts both,
 * picking the detail endpoint by the "enterroute" extra. When the result arrives, showdata fills
 * the header views, decides which of the register and cancel buttons appear, and wires their
 * clicks. mActivityDetail is set only by the detail callbacks; follow, unfollow, pay and call
 * actions read it afterwards. Actions that need login record an action id and open the login
 * screen, and the RECOVER_ACTION event replays them through recoverCurrentAction.
 */
package com.zalmeto.crm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.comm.manager.CacheUserProfileManager;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.activity.entity.ActivityDetail;
import com.zalmeto.crm.ui.activity.entity.BuyFreeActivityEntity;
import com.zalmeto.crm.ui.main.entity.MainInfo;
import com.zalmeto.crm.ui.soldpackage.CRMPayBrowserActivity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.LoginActivity;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.MyScrollView;
import com.zalmeto.crm.ui.widget.MyWebView;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.HashMap;

/**
 * 活动详情页
 */
@ContentView(R.layout.layout_activity_detail_webview)
public class ActivityDetailWebViewActivity extends BaseActivity {

    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;

    /** 跳转到全部活动按钮 */
    @InjectView(R.id.soldactivity_blank)
    private View mMoreBlank;
    /**
     * Shown only for the home and normal routes; tapping it opens the full activity list.
     */
    @InjectView(R.id.soldactivity_moreBtn)
    private ImageView mMoreBtn;
    @InjectView(R.id.soldactivity_more)
    private View mMoreIcon;

    @InjectView(R.id.soldactivity_myscrollview)
    private MyScrollView mScrollView;

    /** 顶部活动信息区域 */
    @InjectView(R.id.soldactivity_topview)
    private View mTopView;
    @InjectView(R.id.soldactivity_activityName)
    private TextView mActivityNameTv;
    @InjectView(R.id.soldactivity_imagePath)
    private ImageView mActivityIv;
    @InjectView(R.id.soldactivity_recommendInd)
    private ImageView mRecommendIv;
    @InjectView(R.id.soldactivity_activityDatetime)
    private TextView mActivityDatetimeIv;
    @InjectView(R.id.soldactivity_registEndAt)
    private TextView mRegistEndAtTv;
    @InjectView(R.id.soldactivity_scope)
    private TextView mScopeTv;
    @InjectView(R.id.soldactivity_scope_area)
    private View mScopeArea;
    @InjectView(R.id.soldactivity_leftQty)
    private TextView mLeftQtyTv;
    @InjectView(R.id.soldactivity_salePrice)
    private TextView mSalePriceTv;
    @InjectView(R.id.soldactivity_leftQty_area)
    private View mLeftQtyArea;
    @InjectView(R.id.soldactivity_billNo)
    private TextView mBillNo;
    @InjectView(R.id.soldactivity_free)
    private View mFreeIcon;

    @InjectView(R.id.soldactivity_avtivityLocation)
    private TextView mLocationTv;
    @InjectView(R.id.soldactivity_avtivityLocation_area)
    private View mLocationArea;

    @InjectView(R.id.soldactivity_webview)
    private MyWebView mWebView;

    @InjectView(R.id.soldactivity_contact)
    private TextView mContactTv;
    @InjectView(R.id.soldactivity_contactarea)
    private View mContactArea;
    @InjectView(R.id.soldactivity_icon)
    private View mContactIcon;

    @InjectView(R.id.soldactivity_buy_btn)
    private Button mBuyB;
    @InjectView(R.id.soldactivity_cancel_btn)
    private Button mCancelB;

    /**
     * Issues every network call on this screen; onProgressDialogCanceled asks it to cancel its
     * tasks.
     */
    @Inject
    private SoldActivityManager mManager;

    /**
     * Null until the first detail response arrives; each later refresh replaces it with the new
     * result.
     */
    private ActivityDetail mActivityDetail;

    /**
     * Read from the "enterroute" extra; sendDetailRequest and showdata branch on it, and a null
     * value is handled like the plain detail routes when fetching.
     */
    private String enterRoute;

    /**
     * Runs when the user dismisses the progress dialog: it resets the base class's pending-request
     * count and asks the manager to cancel its tasks, so the outstanding requests are abandoned
     * together with the dialog.
     */
    @Override
    protected void onProgressDialogCanceled() {
        resetRequestingCount();
        mManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        mWebView.setProgressDialogEnabled(true);
        enterRoute = getIntent().getStringExtra("enterroute");
        mTitleBarView.setTitle("活动详情");
        mTitleBarView.setRightBtnVisibility(View.VISIBLE);

        // Lets a successful free registration reload this screen.
        mEventManager.registerEvent("REFRESH_ACTIVITY_DETAIL",
                new EventManager.EventListener() {

                    @Override
                    public void onEventReceived(Intent data) {
                        // Reloads only when the delivered intent is non-null and its action is
                        // exactly REFRESH_ACTIVITY_DETAIL; any other intent is ignored.
                        if (data != null
                                && !TextUtils.isEmpty(data.getAction())
                                && TextUtils
                                        .equals(data.getAction(),
                                                "REFRESH_ACTIVITY_DETAIL")) {
                            // Uses the id from the last detail received, not the intent extra, so
                            // it reloads the activity currently on screen.
                            sendDetailRequest(mActivityDetail.activityId);
                        }
                    }
                });

        mContactArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onContactPersonClicked(v);
            }
        });

        // The "more" controls exist only for the home and normal routes. Their click calls
        // finish() after opening the list, which takes this screen off the back stack.
        if ("enteroutehome".equals(enterRoute)
                || "enterroutenormal".equals(enterRoute)) {
            mMoreIcon.setVisibility(View.VISIBLE);
            mMoreBtn.setVisibility(View.VISIBLE);
            mMoreBlank.setVisibility(View.VISIBLE);
            mMoreBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(ActivityListActivity.class);
                    finish();
                }
            });

        } else {
            mMoreIcon.setVisibility(View.GONE);
            mMoreBtn.setVisibility(View.GONE);
            mMoreBlank.setVisibility(View.GONE);
        }
        // RECOVER_ACTION is the event name handed to LoginActivity whenever an action needs login;
        // when it arrives, the recorded action is replayed.
        mEventManager.registerEvent("RECOVER_ACTION",
                new EventManager.EventListener() {

                    @Override
                    public void onEventReceived(Intent data) {
                        recoverCurrentAction();
                    }
                });

    }

    @Override
    protected void recoverCurrentAction() {
        // mActionId comes from recordCurrentAction. The title-bar right button id replays follow
        // and the buy button id replays registration; any other id does nothing here. Nothing is
        // replayed unless login has succeeded.
        if (CommUtils.getAppContext().hasLogined()) {
            switch (mActionId) {
            case R.id.comm_titlebar_right_btn:
                requestFollowActivity();
                break;
            case R.id.soldactivity_buy_btn:
                requestBuyPay();
                break;
            default:
                break;
            }
        }
        // The base implementation runs in every case, whether or not anything was replayed above.
        super.recoverCurrentAction();
    }

    /**
     * 跳转到ActivityDetailWebViewActivity
     * 
     * @param context
     * @param activityId
     *            活动Id
     */
    public static void launch(Context context, String activityId,
            String launchFrom) {
        // The launchFrom value becomes the "enterroute" extra that selects the endpoint and the
        // button layout.
        Intent intent = new Intent(context, ActivityDetailWebViewActivity.class);
        intent.putExtra("activityId", activityId);
        intent.putExtra("enterroute", launchFrom);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        // The same id also keys the web view page, which sendDetailRequest loads on every route.
        String activityId = getIntent().getStringExtra("activityId");

        sendDetailRequest(activityId);
    }

    /**
     * Normal, home, follow and null routes fetch by activityId. The buy route fetches through
     * getDetailByBuy, using the "activityRgstId" extra instead of the argument. Any other route
     * skips the structured request but still loads the page.
     */
    private void sendDetailRequest(String activityId) {

        if ("enterroutenormal".equals(enterRoute)
                || "enteroutehome".equals(enterRoute)
                || "enterroutefollow".equals(enterRoute) || enterRoute == null) {
            mManager.getDetail(
                    new DefaultUICallback<ActivityDetail>() {

                        @Override
                        public void onReceivedResult(ActivityDetail result) {
                            super.onReceivedResult(result);
                            // The result is stored before showdata runs, so the handlers wired
                            // there can read mActivityDetail.
                            mActivityDetail = result;
                            showdata(result);
                        }
                    }, activityId);
        } else if ("enterroutebuy".equals(enterRoute)) {
            String mActivityId = getIntent().getStringExtra("activityRgstId");
            mManager.getDetailByBuy(
                    new DefaultUICallback<ActivityDetail>() {

                        @Override
                        public void onReceivedResult(ActivityDetail result) {
                            super.onReceivedResult(result);
                            mActivityDetail = result;
                            showdata(result);
                        }
                    }, mActivityId);
        }

        // The HTML body loads independently of the structured request. getFinalURL combines the
        // base address with the activityId parameter.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("activityId", activityId);
        String url = mManager.getFinalURL("http://crm.example:7000/app/v13/activity/detail", params);
        mWebView.loadUrl(url);

    }

    private void showdata(ActivityDetail result) {
        // A followed activity gets the unfollow button. Otherwise the follow button is set up, and
        // it needs login: without login it records the title-bar right button id so
        // recoverCurrentAction can retry the follow.
        if (result.followInd) {
            setCancelFollowAction();
        } else {
            mTitleBarView.setRightBtn(getString(R.string.hospital_collect_false),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (CommUtils.getAppContext().hasLogined()) {
                                requestFollowActivity();
                            } else {
                                recordCurrentAction(
                                        R.id.comm_titlebar_right_btn, null);
                                startActivity(LoginActivity.class,
                                        "RECOVER_ACTION");
                            }
                        }
                    });
        }

        mActivityNameTv.setText(result.activityName);
        BitmapManager.loadImage(mActivityIv, result.imagePath);

        // The recommend badge is removed from layout entirely (GONE) when recommendInd is false.
        if (result.recommendInd) {
            mRecommendIv.setVisibility(View.VISIBLE);
        } else {
            mRecommendIv.setVisibility(View.GONE);
        }
        mActivityDatetimeIv.setText(result.activityDatetime);
        mRegistEndAtTv.setText(result.registEndAt);
        // Scope and location rows collapse when their text is empty instead of showing a blank
        // label.
        if (!TextUtils.isEmpty(result.activityScope)) {
            mScopeTv.setText(result.activityScope);
            mScopeArea.setVisibility(View.VISIBLE);
        } else {
            mScopeArea.setVisibility(View.GONE);
        }

        // Example: registered "5" with limit "20" gives "已报人数：5/20人"; see getPurchasedDesc for the
        // other cases.
        mLeftQtyTv.setText(getPurchasedDesc(result.registedQty, result.limitQty));
        // An empty salePrice marks a free activity: the price is hidden and the free icon shown.
        // pay() and the buy-route cancel branch below use the same rule.
        if (!TextUtils.isEmpty(result.salePrice)) {
            mSalePriceTv.setText(UiTools.fomatPrice(result.salePrice));
            mSalePriceTv.setVisibility(View.VISIBLE);
            mFreeIcon.setVisibility(View.GONE);
        } else {
            mSalePriceTv.setVisibility(View.GONE);
            mFreeIcon.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(result.activityLocation)) {
            mLocationTv.setText(result.activityLocation);
            mLocationArea.setVisibility(View.VISIBLE);
        } else {
            mLocationArea.setVisibility(View.GONE);
        }

        // Rendered through Html.fromHtml, so markup in contactPerson shows as formatted text.
        mContactTv.setText(Html.fromHtml(result.contactPerson));

        // Without a phone number the contact area is disabled, so tapping it never reaches
        // onContactPersonClicked. INVISIBLE keeps the icon's space in the layout.
        if (!TextUtils.isEmpty(result.contactPhone)) {
            mContactIcon.setVisibility(View.VISIBLE);
            mContactArea.setEnabled(true);
        } else {
            mContactIcon.setVisibility(View.INVISIBLE);
            mContactArea.setEnabled(false);
        }

        // Home/normal and follow routes share one rule: full beats expired. For example, overInd
        // and expiryInd both true shows "已满", disabled. Only the buy route changes the cancel
        // button's visibility.
        if ("enteroutehome".equals(enterRoute)
                || "enterroutenormal".equals(enterRoute)) {
            if (result.overInd) {
                mBuyB.setText("已满");
                mBuyB.setEnabled(false);
            } else {
                if (result.expiryInd) {
                    mBuyB.setText("已过期");
                    mBuyB.setEnabled(false);
                } else {
                    mBuyB.setText("立即报名");
                    mBuyB.setEnabled(true);
                }
            }
        } else if ("enterroutebuy".equals(enterRoute)) {// 已购
            // For a purchased activity, an expired one shows a disabled register button. A current
            // free one offers only cancel, and a current paid one shows neither button.
            if (result.expiryInd) {// 已过期
                mBuyB.setText("已过期");
                mBuyB.setEnabled(false);
                mBuyB.setVisibility(View.VISIBLE);
                mCancelB.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(result.salePrice)) {// 未过期，免费活动 取消报名
                    mBuyB.setVisibility(View.GONE);
                    mCancelB.setVisibility(View.VISIBLE);
                } else {// 未过期，付费活动，不可操作
                    mBuyB.setVisibility(View.GONE);
                    mCancelB.setVisibility(View.GONE);
                }
            }
        } else if ("enterroutefollow".equals(enterRoute)) {
            if (result.overInd) {
                mBuyB.setText("已满");
                mBuyB.setEnabled(false);
            } else {
                if (result.expiryInd) {
                    mBuyB.setText("已过期");
                    mBuyB.setEnabled(false);
                } else {
                    mBuyB.setText("立即报名");
                    mBuyB.setEnabled(true);
                }
            }
        }

        // The listener is attached again on every showdata call, replacing the previous one.
        // Without login it records the buy button id so the registration can resume after login.
        mBuyB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommUtils.getAppContext().hasLogined()) {
                    requestBuyPay();
                } else {
                    recordCurrentAction(R.id.soldactivity_buy_btn, null);
                    startActivity(LoginActivity.class,
                            "RECOVER_ACTION");
                }
            }
        });
        // Cancelling needs confirmation; only the right-hand button goes on to cancelAction.
        mCancelB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAlertDialog = new MyAlertDialog.Builder(mContext,
                        MyAlertDialog.DialogModle.doublebutton).setTitle("取消报名")
                        .setContent("您确定要取消本次报名吗？")
                        .setLeftButton("再想想", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        }).setRightButton("取消报名", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                                cancelAction();
                            }
                        }).show();
            }
        });

        // The bill number row is filled and shown only for purchased activities.
        if ("enterroutebuy".equals(enterRoute)) {// 已购
            mBillNo.setVisibility(View.VISIBLE);
            mBillNo.setText(String.format("订单号:%s", result.billNo));
        }
    }

    /**
     * Cancels by the registration id from the "activityRgstId" extra, not by activityId. On
     * success it broadcasts three list refreshes and closes this screen instead of reloading it.
     */
    private void cancelAction() {
        String mActivityId = getIntent().getStringExtra("activityRgstId");
        mManager.cancelFreeActivity(new DefaultUICallback<CRMBaseEntity>() {

            @Override
            public void onReceivedResult(CRMBaseEntity result) {
                super.onReceivedResult(result);
                ToastUtil.showMessage("活动取消成功");
                mEventManager.sendEvent("MAIN_REFRESH_PACKAGE_AND_ACTIVITY", null);
                mEventManager.sendEvent("REFRESH_PACKAGE_ACTIVITY_LIST", null);
                mEventManager.sendEvent("REFRESH_MY_PACKAGE_ACTIVITY_LIST", null);
                finish();
            }
        }, mActivityId);
    }

    /**
     * Switches the title-bar button to unfollow behind a confirmation dialog. On success the
     * button reverts to follow, and that follow button calls requestFollowActivity directly with
     * no login check. The dialog is dismissed in the success callback, not when confirm is
     * pressed.
     */
    private void setCancelFollowAction() {
        mTitleBarView.setRightBtn(getString(R.string.hospital_collect_true),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mAlertDialog = new MyAlertDialog.Builder(mContext,
                                MyAlertDialog.DialogModle.doublebutton).setTitle("取消收藏")
                                .setContent("您确定要取消收藏此活动吗？")
                                .setLeftButton("再想想",
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                mAlertDialog.dismiss();
                                            }
                                        })
                                .setRightButton("确认",
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                mManager.unfollowActivity(
                                                        new DefaultUICallback<CRMBaseEntity>() {

                                                            @Override
                                                            public void onReceivedResult(
                                                                    CRMBaseEntity result) {
                                                                super.onReceivedResult(result);
                                                                ToastUtil
                                                                        .showMessage("取消成功");
                                                                mTitleBarView
                                                                        .setRightBtn(
                                                                                getString(R.string.hospital_collect_false),
                                                                                new View.OnClickListener() {

                                                                                    @Override
                                                                                    public void onClick(
                                                                                            View v) {
                                                                                        requestFollowActivity();
                                                                                    }
                                                                                });

                                                                mAlertDialog
                                                                        .dismiss();
                                                            }
                                                        },
                                                        mActivityDetail.activityId);
                                            }
                                        }).show();
                    }
                });
    }

    /**
     * Follows the activity loaded last; on success the title button becomes unfollow through
     * setCancelFollowAction.
     */
    private void requestFollowActivity() {
        mManager.followActivity(new DefaultUICallback<CRMBaseEntity>() {

            @Override
            public void onReceivedResult(CRMBaseEntity result) {
                super.onReceivedResult(result);
                setCancelFollowAction();
                ToastUtil.showMessage("已收藏");
            }
        }, mActivityDetail.activityId);
    }

    /**
     * Builds the headcount label from two optional strings. Examples: registered "5" with limit
     * "20" gives "已报人数：5/20人"; only limit "20" gives "限报人数：20人"; only registered "5" gives
     * "已报人数：5人"; both reported empty gives an empty label.
     */
    private String getPurchasedDesc(String registedQty, String limitQty) {
        String purchasedDesc = "已报人数：" + registedQty;

        if (!StringUtils.isEmpty(limitQty) && StringUtils.isEmpty(registedQty)) {
            purchasedDesc = "限报人数：" + limitQty;
        }

        if (!StringUtils.isEmpty(limitQty) && !StringUtils.isEmpty(registedQty)) {
            purchasedDesc += "/" + limitQty;
        }
        if (StringUtils.isEmpty(limitQty) && StringUtils.isEmpty(registedQty)) {
            purchasedDesc = "";
        }
        // The unit suffix is added only when some text remains, so a label with no counts stays
        // empty.
        if (!TextUtils.isEmpty(purchasedDesc)) {
            purchasedDesc += "人";
        }
        return purchasedDesc;
    }

    public void onContactPersonClicked(View view) {
        // Taps before the first detail response are ignored.
        if (mActivityDetail == null) {
            return;
        }
        String phoneNo = mActivityDetail.contactPhone;
        String phone = phoneNo;
        if (!TextUtils.isEmpty(phone)) {
            // Confirms with the number before dialing. ACTION_CALL places the call directly rather
            // than opening the dialer, which on Android requires the CALL_PHONE permission.
            mAlertDialog = new MyAlertDialog.Builder(mContext,
                    MyAlertDialog.DialogModle.doublebutton).setTitle("拨打电话")
                    .setContent(phone)
                    .setLeftButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                        }
                    }).setRightButton("呼叫", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + phone));
                            startActivityBySupper(intent);
                        }
                    }).show();
        }
    }

    /**
     * 购买活动(付款)
     */
    public void requestBuyPay() {
        // Permission gate: scans the cached function list for the "ACTIVITY" entry. If its org or
        // user flag is false, it shows the no-permission dialog and stops. A null or empty list,
        // or no such entry, lets registration continue.
        if (CacheUserProfileManager.getInstance().getFunctionList() != null
                && CacheUserProfileManager.getInstance().getFunctionList()
                        .size() > 0) {
            for (int i = 0; i < CacheUserProfileManager.getInstance()
                    .getFunctionList().size(); i++) {
                if (((MainInfo.Function) CacheUserProfileManager.getInstance().getFunctionList()
                        .get(i)).functionCode.equals("ACTIVITY")) {
                    if (!((MainInfo.Function) CacheUserProfileManager.getInstance()
                            .getFunctionList().get(i)).orgEnableInd
                            || !((MainInfo.Function) CacheUserProfileManager.getInstance()
                                    .getFunctionList().get(i)).userEnableInd) {

                        mAlertDialog = new MyAlertDialog.Builder(mContext,
                                MyAlertDialog.DialogModle.singlebutton)
                                .setTitle("提示")
                                .setContent("您暂无此权限")
                                .setSingleButton("确定",
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                mAlertDialog.dismiss();

                                            }
                                        }).show();
                        return;
                    }
                }
            }
        }

        // A previous registration count of at least 1 asks before registering again; for example,
        // "2" names two earlier registrations in the prompt. An empty or zero count goes straight
        // to pay().
        if (!TextUtils.isEmpty(mActivityDetail.registerTimes)
                && Integer.parseInt(mActivityDetail.registerTimes) >= 1) {
            mAlertDialog = new MyAlertDialog.Builder(mContext,
                    MyAlertDialog.DialogModle.doublebutton).setTitle("再次购买")
                    .setContent("您已报名过本活动" + mActivityDetail.registerTimes + "次，是否再次报名？")
                    .setLeftButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                        }
                    }).setRightButton("再次报名", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                            pay();
                        }
                    }).show();
        } else {// 第一次购买
            pay();
        }
    }

    private void pay() {
        String price = mActivityDetail.salePrice;
        String activityId = mActivityDetail.activityId;
        // The branch uses the same empty-salePrice rule that showdata uses to show the free icon.
        if (TextUtils.isEmpty(price)) {// 价格为空说明为免费活动，调用免费活动报名接口
            requestBuyFreeActivity(activityId);
        } else {
            // Paid activities go to the payment browser, tagged with the activity pay type and the
            // activity id.
            Intent nextScreen = new Intent(mContext, CRMPayBrowserActivity.class);
            nextScreen.putExtra("PayType", "PayTypeActivity");
            nextScreen.putExtra("activityId", mActivityDetail.activityId);
            startActivity(nextScreen);
        }

    }

    /**
     * Registers for a free activity by activityId. Unlike cancelAction, it stays on this screen
     * after success.
     */
    private void requestBuyFreeActivity(String activityId) {
        mManager.buyFreeActivity(
                new DefaultUICallback<BuyFreeActivityEntity>() {

                    @Override
                    public void onReceivedResult(BuyFreeActivityEntity result) {
                        super.onReceivedResult(result);
                        ToastUtil.showMessage("活动报名成功");

                        // 刷新活动详情及列表数据
                        mEventManager.sendEvent("REFRESH_ACTIVITY_DETAIL", new Intent());
                        mEventManager.sendEvent("MAIN_REFRESH_PACKAGE_AND_ACTIVITY", null);
                        mEventManager.sendEvent("REFRESH_PACKAGE_ACTIVITY_LIST", null);
                        mEventManager.sendEvent("REFRESH_MY_PACKAGE_ACTIVITY_LIST", null);
                    }
                }, activityId);
    }

}
