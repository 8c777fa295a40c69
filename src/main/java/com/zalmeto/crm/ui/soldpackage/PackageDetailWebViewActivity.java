/*
 * Shows one package's detail screen. On start it reads the package id and entry route from the
 * intent. It requests the detail data, using the purchase endpoint keyed by "packageSoldId" on the
 * bought route, and also loads the package's web page into the web view. Each detail response is
 * kept in mPackageDetail, and showData fills the header, prices, quantity text and buy/cancel
 * buttons according to the route. Buying and following need a login: when logged out, the click is
 * recorded and login starts with "RECOVER_ACTION", whose event replays the click through
 * recoverCurrentAction. A successful free purchase or cancellation broadcasts refresh events to
 * the other package screens.
 */
package com.zalmeto.crm.ui.soldpackage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.zalmeto.crm.ui.soldpackage.entity.BuyFreePackageEntity;
import com.zalmeto.crm.ui.soldpackage.entity.PackageDetail;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.LoginActivity;
import com.zalmeto.crm.ui.widget.MyAlertDialog;
import com.zalmeto.crm.ui.widget.MyWebView;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.HashMap;

@ContentView(R.layout.layout_package_detail_webview)
public class PackageDetailWebViewActivity extends BaseActivity {
    /**
     * Every request on this screen goes through this single injected manager, and it is also what
     * onProgressDialogCanceled cancels.
     */
    @Inject
    SoldPackageManager mManager;

    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;

    @InjectView(R.id.package_topview)
    private View mTopView;
    @InjectView(R.id.package_packageName)
    private TextView mPackageNameTv;
    @InjectView(R.id.package_diacountleft)
    private View mDiscountLeft;
    @InjectView(R.id.package_discountDesc)
    private TextView mDiscountDescTv;
    @InjectView(R.id.package_discountright)
    private View mDiscountRight;
    @InjectView(R.id.package_free)
    private View mFreeIcon;

    @InjectView(R.id.pacakge_imagePath)
    private ImageView mPackageIv;
    @InjectView(R.id.pacakge_recommendInd)
    private ImageView mRecommendIv;
    @InjectView(R.id.pacakge_billNo)
    private TextView mBillNo;

    // 退订
    @InjectView(R.id.package_cancel_btn)
    private Button mCancelB;

    @InjectView(R.id.package_registEndAt)
    private TextView mRegistEndAtTv;
    @InjectView(R.id.package_orgDesc)
    private TextView mOrgDescTv;

    @InjectView(R.id.package_leftQty)
    private TextView mLeftQtyTv;
    @InjectView(R.id.package_salePrice)
    private TextView mSalePriceTv;
    @InjectView(R.id.package_originalPrice)
    private TextView mOriginalPriceTv;
    /**
     * Strike-through image drawn over the original price; showData sizes its width from the price
     * text length.
     */
    @InjectView(R.id.package_originalprice_line)
    private ImageView mOriginalPriceLine;
    // 购买
    @InjectView(R.id.package_buy_btn)
    private Button mBuyB;

    @InjectView(R.id.package_webview)
    private MyWebView mWebView;
    /**
     * Taken from the "packageId" extra. It is always used for the web page URL and for the detail
     * request on the non-buy routes.
     */
    private String packageId;
    /**
     * Entry route string. It picks the detail endpoint, whether the "more" entry shows and which
     * purchase buttons appear; a null value is treated like the normal route when loading.
     */
    private String enterRoute;
    /**
     * Null until the first detail response arrives. requestFollowPackage, requestBuyPay and pay
     * all dereference it.
     */
    private PackageDetail mPackageDetail;

    @InjectView(R.id.package_aging)
    private ImageView mAgingIv;

    @InjectView(R.id.package_more)
    private View mMoreIcon;
    @InjectView(R.id.package_moreBtn)
    private View mMoreBtn;
    @InjectView(R.id.package_packageName_blank)
    private View mMoreBlank;

    @Override
    protected void onProgressDialogCanceled() {
        // Cancelling the progress dialog clears the requesting counter and abandons every pending
        // manager task, so a half-finished load or purchase is dropped together with the dialog.
        resetRequestingCount();
        mManager.cancelAllTask();

    }

    @Override
    protected void initView() {
        // The keys match the ones launch writes.
        packageId = getIntent().getStringExtra("packageId");
        enterRoute = getIntent().getStringExtra("enterroute");

        mImageLoader = ImageLoader.getInstance();

        mTitleBarView.setTitle("套餐详情");
        mTitleBarView.setRightBtnVisibility(View.VISIBLE);

        // Reloads the detail, but only when the delivered intent actually carries this action
        // string; an intent without an action is ignored by the check.
        mEventManager.registerEvent("REFRESH_PACKAGE_DETAIL", new EventManager.EventListener() {

            @Override
            public void onEventReceived(Intent event) {
                if (event != null && !TextUtils.isEmpty(event.getAction()) && TextUtils.equals(event.getAction(), "REFRESH_PACKAGE_DETAIL")) {
                    sendDetailRequest(packageId, enterRoute);
                }
            }
        });
        // The login screen started with "RECOVER_ACTION" leads back here, and the click recorded
        // before login is replayed.
        mEventManager.registerEvent("RECOVER_ACTION", new EventManager.EventListener() {

            @Override
            public void onEventReceived(Intent event) {
                recoverCurrentAction();
            }
        });

        // The "more" entry appears only for the home and normal routes. It opens the package list
        // and finishes this screen, so this screen leaves the back stack.
        if ("enteroutehome".equals(enterRoute) || "enterroutenormal".equals(enterRoute)) {
            mMoreIcon.setVisibility(View.VISIBLE);
            mMoreBtn.setVisibility(View.VISIBLE);
            mMoreBlank.setVisibility(View.VISIBLE);
            mMoreBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(PackageListActivity.class);
                    finish();
                }
            });

        } else {
            mMoreIcon.setVisibility(View.GONE);
            mMoreBtn.setVisibility(View.GONE);
            mMoreBlank.setVisibility(View.GONE);
        }

    }

    /**
     * Sets only "packageId" and "enterroute". The bought route also reads a "packageSoldId" extra,
     * which this method never sets, so that route needs an intent built elsewhere.
     */
    public static void launch(Context context, String packageId, String launchFrom) {
        Intent intent = new Intent(context, PackageDetailWebViewActivity.class);
        intent.putExtra("packageId", packageId);
        intent.putExtra("enterroute", launchFrom);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        // First load; the refresh event listener reuses the same method.
        sendDetailRequest(packageId, enterRoute);
    }

    /**
     * The follow state lives only in the right button's label. Matching the "not collected" string
     * means follow; anything else means unfollow. showData sets the label from followInd, and each
     * successful call flips it. Following is sent at once, while unfollowing asks for confirmation
     * first.
     */
    private void requestFollowPackage() {
        if (mTitleBarView.getRightBtn().getText().toString().equals(getString(R.string.hospital_collect_false))) {
            mManager.followPackage(new DefaultUICallback<CRMBaseEntity>() {

                @Override
                public void onReceivedResult(CRMBaseEntity result) {
                    super.onReceivedResult(result);

                    mTitleBarView.setRightBtn(R.string.hospital_collect_true);

                    ToastUtil.showMessage("已收藏");
                }

            }, mPackageDetail.packageId);
        } else {
            // The dialog is kept in mAlertDialog so its own button listeners can dismiss it, so a
            // newer dialog replaces the reference.
            mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton).setTitle("取消收藏").setContent("您确定要取消收藏此套餐吗？")
                    .setLeftButton("再想想", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                        }
                    }).setRightButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mManager.unfollowPackage(new DefaultUICallback<CRMBaseEntity>() {

                                @Override
                                public void onReceivedResult(CRMBaseEntity result) {
                                    super.onReceivedResult(result);

                                    mTitleBarView.setRightBtn(R.string.hospital_collect_false);

                                    mAlertDialog.dismiss();
                                    ToastUtil.showMessage("取消成功");
                                }
                            }, mPackageDetail.packageId);
                        }
                    }).show();
        }
    }

    @Override
    protected void recoverCurrentAction() {
        // Replays the click only if login succeeded. mActionId holds the view id given to
        // recordCurrentAction, so the buy button id re-runs the purchase and the title-bar right
        // button id re-runs follow. super.recoverCurrentAction runs in every case afterwards.
        if (CommUtils.getAppContext().hasLogined()) {

            switch (mActionId) {
            case R.id.package_buy_btn:
                requestBuyPay();
                break;

            case R.id.comm_titlebar_right_btn:
                requestFollowPackage();
                break;
            default:
                break;
            }
        }

        super.recoverCurrentAction();
    }

    private void showData(PackageDetail result) {
        String rightBtnDesc;
        if (result.followInd) {
            rightBtnDesc = getString(R.string.hospital_collect_true);
        } else {
            rightBtnDesc = getString(R.string.hospital_collect_false);
        }

        // The listener is reinstalled on every showData call, so a refresh leaves a single current
        // handler carrying the fresh follow label.
        mTitleBarView.setRightBtn(rightBtnDesc, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommUtils.getAppContext().hasLogined()) {
                    requestFollowPackage();
                } else {
                    recordCurrentAction(R.id.comm_titlebar_right_btn, null);
                    startActivity(LoginActivity.class, "RECOVER_ACTION");
                }

            }
        });

        mPackageNameTv.setText(result.packageName);
        BitmapManager.loadImage(mPackageIv, result.imagePath);

        if (result.recommendInd) {
            mRecommendIv.setVisibility(View.VISIBLE);
        } else {
            mRecommendIv.setVisibility(View.GONE);
        }

        mRegistEndAtTv.setText(result.saleEndAt);
        mOrgDescTv.setText(result.scope);
        // For example, saledQty "3" and limitQty "10" give "已购人数 : 3/10人".
        mLeftQtyTv.setText(getPurchasedDesc(result.saledQty, result.limitQty));

        // An empty salePrice marks a free package. pay and the bought-route branch below use the
        // same test.
        if (!TextUtils.isEmpty(result.salePrice)) {// 套餐售价，若为空，则为免费套餐
            mSalePriceTv.setText(UiTools.fomatPrice(result.salePrice));
            mSalePriceTv.setVisibility(View.VISIBLE);
            mFreeIcon.setVisibility(View.GONE);
        } else {
            mSalePriceTv.setVisibility(View.GONE);
            mFreeIcon.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(result.originalPrice)) {// 套餐原价，若为空，则为无原价，不显示
            mOriginalPriceTv.setText(String.format("￥%s", result.originalPrice));
            mOriginalPriceLine.setVisibility(View.VISIBLE);

        } else {
            // The text is cleared here so the length check near the end of showData skips resizing
            // the strike line.
            mOriginalPriceTv.setText("");
            mOriginalPriceLine.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(result.discount)) {// 折扣信息，若为空，则不显示折扣
            mDiscountLeft.setVisibility(View.VISIBLE);
            mDiscountDescTv.setText(result.discount);
            mDiscountRight.setVisibility(View.VISIBLE);
        } else {
            mDiscountLeft.setVisibility(View.GONE);
            mDiscountRight.setVisibility(View.GONE);
        }

        // Home/normal and follow routes apply the same rule, and overInd is tested before
        // expiryInd. A package that is both sold out and expired therefore shows "已满" disabled.
        // Only a package that is neither keeps an enabled buy button.
        if ("enteroutehome".equals(enterRoute) || "enterroutenormal".equals(enterRoute)) {// 正常进入的详情
            if (result.overInd) {
                mBuyB.setText("已满");
                mBuyB.setEnabled(false);
            } else {
                if (result.expiryInd) {// expiryInd 是否已过期 true:已过期
                    mBuyB.setText("已过期");
                    mBuyB.setEnabled(false);
                } else {
                    mBuyB.setText("立即购买");
                    mBuyB.setEnabled(true);
                }

            }
        } else if ("enterroutefollow".equals(enterRoute)) {
            if (result.overInd) {// overInd 是否售完 true:已售完
                mBuyB.setText("已满");
                mBuyB.setEnabled(false);
            } else {
                if (result.expiryInd) {// expiryInd 是否已过期 true:已过期
                    mBuyB.setText("已过期");
                    mBuyB.setEnabled(false);
                } else {
                    mBuyB.setText("立即购买");
                    mBuyB.setEnabled(true);
                }
            }
        } else if ("enterroutebuy".equals(enterRoute)) {

            // On the bought route the buy button is visible only when the package has expired, and
            // it is then disabled. An unexpired free package shows only the cancel button. An
            // unexpired paid package shows neither button.
            if (result.expiryInd) {// 过期时不显示取消按钮
                mBuyB.setText("已过期");
                mBuyB.setEnabled(false);
                mBuyB.setVisibility(View.VISIBLE);
                mCancelB.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(result.salePrice)) {// 免费套餐
                    mBuyB.setVisibility(View.GONE);
                    mCancelB.setVisibility(View.VISIBLE);
                } else {
                    mBuyB.setVisibility(View.GONE);
                    mCancelB.setVisibility(View.GONE);
                }
            }
        }

        // The buy listener is attached for every route. After login, recoverCurrentAction reaches
        // requestBuyPay through the recorded button id.
        mBuyB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommUtils.getAppContext().hasLogined()) {
                    requestBuyPay();
                } else {
                    recordCurrentAction(R.id.package_buy_btn, null);
                    startActivity(LoginActivity.class, "RECOVER_ACTION");
                }
            }
        });

        // Cancelling asks for confirmation. Only the right button continues, and it dismisses the
        // dialog before calling cancelAction.
        mCancelB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton).setTitle("取消购买").setContent("您确定要取消本次购买吗？")
                        .setLeftButton("再想想", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        }).setRightButton("取消购买", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                                cancelAction();
                            }
                        }).show();
            }
        });

        // Resizes the strike line to the original price by passing the text's character count and
        // 14 to UiTools.getTextWidth, then centres it in a FrameLayout.
        if (mOriginalPriceTv.getText().length() > 0) {
            mOriginalPriceLine.setVisibility(View.VISIBLE);
            mOriginalPriceLine.setLayoutParams(new FrameLayout.LayoutParams(UiTools.getTextWidth(mContext, mOriginalPriceTv.getText().length(), 14), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        // Only the bought route shows the order number taken from result.billNo.
        if (!"enterroutenormal".equals(enterRoute) && enterRoute != null && "enterroutebuy".equals(enterRoute)) {
            mBillNo.setVisibility(View.VISIBLE);
            mBillNo.setText(String.format("订单号:%s", result.billNo));
        }
    }

    private void cancelAction() {
        // Cancelling targets the sold instance from the "packageSoldId" extra, not packageId. On
        // success it notifies the main page, the package list and my-package list, then closes
        // this screen.
        String mPackageId = getIntent().getStringExtra("packageSoldId");

        mManager.cancelFreePackage(new DefaultUICallback<CRMBaseEntity>() {
            @Override
            public void onReceivedResult(CRMBaseEntity result) {
                super.onReceivedResult(result);
                ToastUtil.showMessage("套餐取消成功");
                mEventManager.sendEvent("MAIN_REFRESH_PACKAGE_AND_ACTIVITY", null); // 通知Main页更新
                mEventManager.sendEvent("REFRESH_PACKAGE_ACTIVITY_LIST", null); // 刷新套餐列表
                mEventManager.sendEvent("REFRESH_MY_PACKAGE_ACTIVITY_LIST", null); // 刷新我的套餐列表

                finish();
            }
        }, mPackageId);
    }

    private void sendDetailRequest(String packageId, String enterRoute) {

        // A null route loads like the normal route. Any route string not listed here or below
        // skips the detail request, yet the web page below still loads.
        if ("enterroutenormal".equals(enterRoute) || "enteroutehome".equals(enterRoute) || "enterroutefollow".equals(enterRoute) || enterRoute == null) {
            mManager.getDetail(new DefaultUICallback<PackageDetail>() {
                @Override
                public void onReceivedResult(PackageDetail result) {
                    super.onReceivedResult(result);

                    // The result is stored before showData runs, so later clicks see the data that
                    // is currently on screen.
                    mPackageDetail = result;
                    showData(result);
                }
            }, packageId);
        } else if ("enterroutebuy".equals(enterRoute)) {
            // The bought route loads detail by the sold-instance id, so the same package bought
            // twice can show different order numbers.
            String mPackageId = getIntent().getStringExtra("packageSoldId");
            mManager.getDetailByBuy(new DefaultUICallback<PackageDetail>() {
                @Override
                public void onReceivedResult(PackageDetail result) {
                    super.onReceivedResult(result);

                    mPackageDetail = result;
                    showData(result);
                }
            }, mPackageId);
        }

        // The web page is loaded independently of the detail request and always by packageId, even
        // on the bought route. getFinalURL builds the final address from the base URL and these
        // params.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("packageId", packageId);
        String url = mManager.getFinalURL("http://app.health-portal.example:7000/app/v13/package/detail", params);

        mWebView.loadUrl(url);

    }

    /**
     * Builds the count label. With saledQty "3" and no limit it gives "已购人数 : 3人". With no sales
     * but limitQty "10" it gives "限购人数 : 10人". With both empty it gives "", and the "人" suffix is
     * skipped.
     */
    private String getPurchasedDesc(String saledQty, String limitQty) {
        String quantity = "已购人数 : " + saledQty;
        if (!StringUtils.isEmpty(limitQty) && StringUtils.isEmpty(saledQty)) {
            quantity = "限购人数 : " + limitQty;
        }

        if (!StringUtils.isEmpty(limitQty) && !StringUtils.isEmpty(saledQty)) {
            quantity += "/" + limitQty;
        }

        if (StringUtils.isEmpty(limitQty) && StringUtils.isEmpty(saledQty)) {
            quantity = "";
        }

        if (!TextUtils.isEmpty(quantity))
            quantity += "人";

        return quantity;
    }

    /**
     * 购买套餐
     */
    public void requestBuyPay() {
        // Scans the cached function list for entries coded "PACKAGE". If any such entry is
        // disabled at org or user level, a no-permission dialog is shown and the method returns
        // before any purchase. A null list or a missing entry skips the check.
        if (CacheUserProfileManager.getInstance().getFunctionList() != null) {
            for (int i = 0; i < CacheUserProfileManager.getInstance().getFunctionList().size(); i++) {
                if (CacheUserProfileManager.getInstance().getFunctionList().size() > 0 && CacheUserProfileManager.getInstance().getFunctionList().get(i).functionCode.equals("PACKAGE")) {
                    if (!CacheUserProfileManager.getInstance().getFunctionList().get(i).orgEnableInd || !CacheUserProfileManager.getInstance().getFunctionList().get(i).userEnableInd) {
                        mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.singlebutton).setTitle("提示").setContent("您暂无此权限").setSingleButton("确定", new View.OnClickListener() {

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

        // A positive boughtTimes asks before buying again. For example, "2" shows "您已购买过本套餐2次",
        // and only the "再次购买" button reaches pay. An empty value or "0" pays at once.
        if (!TextUtils.isEmpty(mPackageDetail.boughtTimes) && Integer.parseInt(mPackageDetail.boughtTimes) >= 1) {
            mAlertDialog = new MyAlertDialog.Builder(mContext, MyAlertDialog.DialogModle.doublebutton).setTitle("再次购买").setContent("您已购买过本套餐" + mPackageDetail.boughtTimes + "次，是否再次购买？")
                    .setLeftButton("取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                        }
                    }).setRightButton("再次购买", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                            pay();
                        }
                    }).show();
        } else {
            pay();
        }
    }

    /**
     * Free packages are bought in place. Paid ones open CRMPayBrowserActivity with the
     * "PayTypeSoldPackage" type and the package id.
     */
    private void pay() {
        String packageId = mPackageDetail.packageId;

        if (TextUtils.isEmpty(mPackageDetail.salePrice)) {
            buyFreePackage(packageId);
        } else {
            // 收费套餐跳转支付页面
            Intent nextScreen = new Intent(mContext, CRMPayBrowserActivity.class);
            nextScreen.putExtra("PayType", "PayTypeSoldPackage");
            nextScreen.putExtra("packageId", mPackageDetail.packageId);
            startActivity(nextScreen);
        }
    }

    /**
     * 购买免费套餐
     */
    private void buyFreePackage(String packageId) {
        // On success it shows a toast and broadcasts the refresh events. Unlike cancelAction it
        // keeps this screen open and relies on "REFRESH_PACKAGE_DETAIL" to redraw it.
        mManager.buyFreePackage(new DefaultUICallback<BuyFreePackageEntity>() {
            @Override
            public void onReceivedResult(BuyFreePackageEntity result) {
                super.onReceivedResult(result);
                ToastUtil.showMessage("套餐购买成功");
                mEventManager.sendEvent("REFRESH_PACKAGE_DETAIL", new Intent());
                mEventManager.sendEvent("MAIN_REFRESH_PACKAGE_AND_ACTIVITY", null); // 通知Main页更新
                mEventManager.sendEvent("REFRESH_PACKAGE_ACTIVITY_LIST", null); // 刷新套餐列表
                mEventManager.sendEvent("REFRESH_MY_PACKAGE_ACTIVITY_LIST", null); // 刷新我的套餐列表
            }
        }, packageId);
    }
}
