/*
 * Shows one sold activity's details, fetched by activityId. The same price, contact and sign-up
 * button appear both in the page and in a pinned floating bar. initView wires listeners and
 * events, then initData calls sendDetailRequest, whose callback stores mActivityDetail, which the
 * follow, registration, payment and call actions later read. Actions that need login record an id
 * and open LoginActivity, and the RECOVER_ACTION event replays them through recoverCurrentAction.
 * A free registration sends REFRESH_ACTIVITY_DETAIL, whose listener refetches the detail.
 */
package com.zalmeto.crm.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.activity.entity.ActivityDetail;
import com.zalmeto.crm.ui.activity.entity.BuyFreeActivityEntity;
import com.zalmeto.crm.ui.soldpackage.CRMPayBrowserActivity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.LoginActivity;
import com.zalmeto.crm.ui.widget.MyScrollView;
import com.zalmeto.crm.ui.widget.TitleBarView;

@ContentView(R.layout.layout_activity_detail)
public class ActivityDetailActivity extends BaseActivity {

  /**
   * Event name used both to register the refresh listener and, inside that listener, to check the
   * received intent's action.
   */
  public static final String REFRESH_ACTIVITY_DETAIL = "refreshactivitydetail";
  @InjectView(R.id.soldactivity_myscrollview)
  private MyScrollView mScrollView;
  @InjectView(R.id.soldactivity_activityName)
  private TextView mActivityNameTv;
  @InjectView(R.id.soldactivity_recommendInd)
  private ImageView mRecommendIv;
  @InjectView(R.id.soldactivity_activityDatetime)
  private TextView mActivityDatetimeIv;
  @InjectView(R.id.soldactivity_registEndAt)
  private TextView mRegistEndAtTv;
  @InjectView(R.id.soldactivity_scope)
  private TextView mScopeTv;
  @InjectView(R.id.soldactivity_leftQty)
  private TextView mLeftQtyTv;
  @InjectView(R.id.soldactivity_salePrice)
  private TextView mSalePriceTv;
  @InjectView(R.id.soldactivity_avtivityLocation)
  private TextView mLocationTv;
  @InjectView(R.id.soldactivity_contact)
  private TextView mContactTv;
  @InjectView(R.id.soldactivity_imagePath)
  private ImageView mActivityIv;
  @InjectView(R.id.soldactivity_info)
  private TextView mInfoTv;
  @InjectView(R.id.soldactivity_introMain)
  private TextView mIntroMainTv;

  @InjectView(R.id.soldactivity_topview)
  private View mTopView;
  /**
   * Floating bar shown while the scroll view reports the pinned state; it holds copies of the
   * contact area, price and buy button.
   */
  @InjectView(R.id.soldactivity_float)
  private View mFloatArea;

  @InjectView(R.id.soldactivity_contactarea)
  private View mContactArea;
  //收起悬浮区
  private View mContactAreaSupended;
  private TextView mSalePriceSuspendedTv;
  private TextView mContactSuspendedTv;
  @InjectView(R.id.soldactivity_buy_btn)
  private Button mBuyB;
  private Button mBuySuspendedB;
  @InjectView(R.id.soldactivity_more)
  private View mMoreIcon;
  @InjectView(R.id.soldactivity_blank)
  private View mMoreBlank;
  @InjectView(R.id.soldactivity_moreBtn)
  private ImageView mMoreBtn;

  @InjectView(R.id.titlebar)
  private TitleBarView mTitleBarView;

  /**
   * Every network call goes through this manager, each with a DefaultUICallback whose
   * super.onReceivedResult runs before the screen is updated.
   */
  @Inject
  private SoldActivityManager mManager;

  /**
   * Null until the first detail response arrives; onContactPersonClicked checks for that, while
   * requestBuyPay and requestFollowActivity read it directly.
   */
  private ActivityDetail mActivityDetail;

  /**
   * Entry route extra, which decides whether the "more" link is shown.
   */
  private String enterRoute;

  /**
   * Runs when the user cancels the progress dialog: it resets the pending request counter and
   * cancels the manager's tasks.
   */
  @Override
  protected void onProgressDialogCanceled() {
    resetRequestingCount();
    mManager.cancelAllTask();
  }

  @Override
  protected void initView() {
    enterRoute = getIntent().getStringExtra("enterroute");

    mTitleBarView.setTitle("活动详情");
    mTitleBarView.setRightBtnVisibility(View.VISIBLE);

    // Looked up inside mFloatArea rather than injected, so these fields point to the floating
    // bar's copies; sendDetailRequest updates them together with the in-page views.
    mContactAreaSupended = mFloatArea.findViewById(R.id.soldactivity_contactarea);
    mContactSuspendedTv = (TextView) mFloatArea.findViewById(R.id.soldactivity_contact);
    mSalePriceSuspendedTv = (TextView) mFloatArea.findViewById(R.id.soldactivity_salePrice);
    mBuySuspendedB = (Button) mFloatArea.findViewById(R.id.soldactivity_buy_btn);

    mScrollView.setPinnerVisiableListener(new MyScrollView.PinnerVisiableListener() {

      @Override
      public void setOriginTop() {
        // Threshold given to the scroll view: the top view height plus 8dp in pixels, e.g. a 400px
        // header plus 8dp converted to 24px gives 424.
        mScrollView.setOriginTop(mTopView.getHeight()
          + ScreenAdjustManager.getInstance(mContext).dip2px(8.0F));
      }

      @Override
      public void visiable() {
        mFloatArea.setVisibility(View.VISIBLE);
      }

      @Override
      public void inVisiable() {
        mFloatArea.setVisibility(View.GONE);
      }
    });

    mEventManager.registerEvent(REFRESH_ACTIVITY_DETAIL, new EventManager.EventListener() {
      @Override
      public void onEventReceived(Intent data) {
        // Refetches only when the intent carries exactly this action, and it reads
        // mActivityDetail.activityId, so the detail must already be loaded.
        if (data != null && !TextUtils.isEmpty(data.getAction())
          && TextUtils.equals(data.getAction(), REFRESH_ACTIVITY_DETAIL)) {// 刷新详情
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
    mContactAreaSupended.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onContactPersonClicked(v);
      }
    });
    // 非首页和普通入口进来 就不提供查看更多的功能了
    if (!"enteroutehome".equals(enterRoute)
      && !"enterroutenormal".equals(enterRoute)) {
      mMoreIcon.setVisibility(View.GONE);
      mMoreBtn.setVisibility(View.GONE);
      mMoreBlank.setVisibility(View.GONE);
    } else {
      mMoreIcon.setVisibility(View.VISIBLE);
      mMoreBtn.setVisibility(View.VISIBLE);
      mMoreBlank.setVisibility(View.VISIBLE);
      mMoreBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Opens the list and closes this screen, so the detail page does not stay behind it.
          startActivity(ActivityListActivity.class);
          finish();
        }
      });
    }
    // Fired after login; replays the action recorded before LoginActivity was opened.
    mEventManager.registerEvent("RECOVER_ACTION", new EventManager.EventListener() {
      @Override
      public void onEventReceived(Intent data) {
        recoverCurrentAction();
      }
    });
  }

  @Override
  protected void recoverCurrentAction() {
    // mActionId holds the id that the click handlers passed to recordCurrentAction; nothing is
    // replayed if the user is still not logged in, and the super call runs either way.
    if (CommUtils.getAppContext().hasLogined()) {
      switch (mActionId) {
        case R.id.soldactivity_buy_btn:
          requestBuyPay();
          break;

        case R.id.comm_titlebar_right_btn:
          requestFollowActivity();
          break;
      }
    }
    super.recoverCurrentAction();
  }

  /**
   * Static entry point for other screens; the intent targets ActivityDetailWebViewActivity and
   * carries activityId, activityRgstId and the entry route under "enterroute".
   */
  public static void launch(Context context, String activityId, String activityRgstId,
    String launchFrom) {
    Intent intent = new Intent(context, ActivityDetailWebViewActivity.class);
    intent.putExtra("activityId", activityId);
    intent.putExtra("activityRgstId", activityRgstId);
    intent.putExtra("enterroute", launchFrom);
    context.startActivity(intent);
  }

  @Override
  protected void initData() {
    String activityId = getIntent().getStringExtra("activityId");
    sendDetailRequest(activityId);
  }

  /**
   * Fetches the detail, then stores it and binds every field; the collect button and both buy
   * buttons get their listeners only here.
   */
  private void sendDetailRequest(String activityId) {
    mManager.getDetail(new DefaultUICallback<ActivityDetail>() {
      @Override
      public void onReceivedResult(ActivityDetail result) {
        super.onReceivedResult(result);
        mActivityDetail = result;
        // A followed activity gets the collect label with no click listener, so this button cannot
        // send the follow request again.
        if (result.followInd) {//已收藏
          mTitleBarView.setRightBtn(getString(R.string.hospital_collect_true), null);
        } else {
          mTitleBarView.setRightBtn(getString(R.string.hospital_collect_false),
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (CommUtils.getAppContext().hasLogined()) {
                  requestFollowActivity();
                } else {
                  // Stores the title bar button id so that recoverCurrentAction calls
                  // requestFollowActivity after login.
                  recordCurrentAction(R.id.comm_titlebar_right_btn, null);
                  startActivity(LoginActivity.class, "RECOVER_ACTION");
                }
              }
            });
        }

        mActivityNameTv.setText(result.activityName);
        BitmapManager.loadImage(mActivityIv, result.imagePath);
        if (result.recommendInd) {
          mRecommendIv.setVisibility(View.VISIBLE);
        } else {
          mRecommendIv.setVisibility(View.GONE);
        }
        mActivityDatetimeIv.setText(result.activityDatetime);
        mRegistEndAtTv.setText(result.registEndAt);
        mScopeTv.setText(result.activityScope);
        // Shows registered count over limit, built by getPurchasedDesc.
        mLeftQtyTv.setText(getPurchasedDesc(result.registedQty, result.limitQty));
        // The price text is left unchanged when salePrice is empty, the same case that
        // requestBuyPay treats as a free activity.
        if (!TextUtils.isEmpty(result.salePrice)) {
          mSalePriceTv.setText(UiTools.fomatPrice(result.salePrice));
          mSalePriceSuspendedTv.setText(UiTools.fomatPrice(result.salePrice));
        }
        mLocationTv.setText(result.activityLocation);
        // Contact and intro text are parsed as HTML so markup in the response shows as styled
        // text.
        mContactTv.setText(Html.fromHtml(result.contactPerson));
        mContactSuspendedTv.setText(Html.fromHtml(result.contactPerson));
        mIntroMainTv.setText(result.introSummary);
        mInfoTv.setText(Html.fromHtml(result.introMain));
        // Full takes precedence over expired; only when neither flag is set do the buttons get
        // click handlers.
        if (result.overInd) {// 已满员
          mBuyB.setText("已满");
          mBuyB.setEnabled(false);
          mBuySuspendedB.setText("已满");
          mBuySuspendedB.setEnabled(false);
        } else if (result.expiryInd) {
          mBuyB.setText("已过期");
          mBuyB.setEnabled(false);

          mBuySuspendedB.setText("已过期");
          mBuySuspendedB.setEnabled(false);
        } else {
          mBuyB.setText("立即报名");
          mBuySuspendedB.setText("立即报名");
          mBuyB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (CommUtils.getAppContext().hasLogined()) {
                requestBuyPay();
              } else {
                // This id is the one recoverCurrentAction maps to requestBuyPay after login.
                recordCurrentAction(R.id.soldactivity_buy_btn, null);
                startActivity(LoginActivity.class, "RECOVER_ACTION");
              }
            }
          });
          mBuySuspendedB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (CommUtils.getAppContext().hasLogined()) {
                requestBuyPay();
              } else {
                recordCurrentAction(R.id.soldactivity_buy_btn, null);
                startActivity(LoginActivity.class, "RECOVER_ACTION");
              }
            }
          });
        }
      }
    }, activityId);
  }

  private void requestFollowActivity() {
    // On success the collect button switches to the followed label without a listener; the detail
    // is not refetched.
    mManager.followActivity(new DefaultUICallback<CRMBaseEntity>() {
      @Override
      public void onReceivedResult(CRMBaseEntity result) {
        super.onReceivedResult(result);
        mTitleBarView.setRightBtn(R.string.hospital_collect_true, null);
        ToastUtil.showMessage("已收藏");
      }
    }, mActivityDetail.activityId);
  }

  /**
   * Joins the two counts with a slash unless the limit is empty: "12" and "30" give "12/30", while
   * "12" and "" give "12".
   */
  private String getPurchasedDesc(String registedQty, String limitQty) {
    String purchases = registedQty;
    if (!StringUtils.isEmpty(limitQty)) {
      purchases += "/" + limitQty;
    }
    return purchases;
  }

  /**
   * Public so it can serve as a click handler; does nothing until the detail is loaded.
   */
  public void onContactPersonClicked(View view) {
    if (mActivityDetail == null) {
      return;
    }
    final String phone = mActivityDetail.contactPhone;
    if (TextUtils.isEmpty(phone)) {
      ToastUtil.showMessage("该联系人暂无服务电话!");
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      // ACTION_CALL places the call directly instead of opening the dialer with the number.
      builder.setMessage(phone + "").setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
          Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
          startActivity(intent);
        }
      }).setNegativeButton("取消", null);
      builder.create().show();
    }
  }

  /**
   * An empty salePrice means a free activity, which is registered through buyFreeActivity before
   * the refresh event is sent; otherwise it opens CRMPayBrowserActivity with PayType
   * "PayTypeActivity" and the activityId.
   */
  public void requestBuyPay() {
    String price = mActivityDetail.salePrice;
    String activityId = mActivityDetail.activityId;
    if (TextUtils.isEmpty(price)) {
      mManager.buyFreeActivity(new DefaultUICallback<BuyFreeActivityEntity>() {
        @Override
        public void onReceivedResult(BuyFreeActivityEntity result) {
          super.onReceivedResult(result);// 刷新活动详情
          mEventManager.sendEvent(REFRESH_ACTIVITY_DETAIL, new Intent());
        }
      }, activityId);
    } else {
      Intent nextScreen = new Intent(mContext, CRMPayBrowserActivity.class);
      nextScreen.putExtra("PayType", "PayTypeActivity");
      nextScreen.putExtra("activityId", mActivityDetail.activityId);
      startActivity(nextScreen);
    }

  }
}
