/*
 * Shows one package's details, loads them with a request chosen by the entry route, and offers
 * favoriting and buying. initView finds the duplicated price and buy controls inside the pinned
 * bar, reads the packageId and enterroute extras and registers refresh and login-recovery
 * listeners. initData sends the first detail request, whose callback stores mPackageDetail and
 * fills both the scrolling section and the pinned bar through showData. Buying and favoriting need
 * a login: without one, the button id is recorded, LoginActivity opens, and the RECOVER_ACTION
 * event later replays the action. Both actions rely on mPackageDetail already being set by a
 * response.
 */
package com.zalmeto.crm.ui.soldpackage;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.soldpackage.entity.BuyFreePackageEntity;
import com.zalmeto.crm.ui.soldpackage.entity.PackageDetail;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.LoginActivity;
import com.zalmeto.crm.ui.widget.MyScrollView;
import com.zalmeto.crm.ui.widget.TitleBarView;

@ContentView(R.layout.layout_package_detail)
public class PackageDetailActivity extends BaseActivity {
	@Inject
	SoldPackageManager mManager;
	@InjectView(R.id.package_scrollview)
	private MyScrollView mScrollView;
	@InjectView(R.id.titlebar)
	private TitleBarView mTitleBarView;
	@InjectView(R.id.package_packageName)
	private TextView mPackageNameTv;
	@InjectView(R.id.pacakge_imagePath)
	private ImageView mPackageIv;
	@InjectView(R.id.pacakge_recommendInd)
	private ImageView mRecommendIv;
	@InjectView(R.id.package_registEndAt)
	private TextView mRegistEndAtTv;
	@InjectView(R.id.package_orgDesc)
	private TextView mOrgDescTv;
	@InjectView(R.id.package_leftQty)
	private TextView mLeftQtyTv;
	@InjectView(R.id.package_introSum)
	private TextView mIntroSumTv;
	@InjectView(R.id.package_info)
	private TextView mInfoTv;
	@InjectView(R.id.package_salePrice)
	private TextView mSalePriceTv;
	@InjectView(R.id.package_originalPrice)
	private TextView mOriginalPriceTv;
	@InjectView(R.id.package_originalprice_line)
	private ImageView mOriginalPriceLine;
	@InjectView(R.id.package_diacountleft)
	private View mDiscountLeft;
	@InjectView(R.id.package_discountDesc)
	private TextView mDiscountDescTv;
	@InjectView(R.id.package_discountright)
	private View mDiscountRight;
	@InjectView(R.id.pacakge_billNo)
	private TextView mBillNo;	
	@InjectView(R.id.package_buy_btn)
	private Button mBuyB;
	@InjectView(R.id.package_pinnedview_suspended)
	private View mPinnedViewSuspended;
	@InjectView(R.id.package_more)
	private View mMoreIcon;
	@InjectView(R.id.package_topview)
	private View mTopView;
	@InjectView(R.id.package_aging)
	private ImageView mAgingIv;
	@InjectView(R.id.package_moreBtn)
	private View mMoreBtn;
	@InjectView(R.id.package_packageName_blank)
	private View mMoreBlank;
	//------------------折叠部分组件------------------//
	
	private TextView mFloatSalePriceTv;
	/**
	 * Copies of the price, discount and buy controls inside the pinned bar, found in initView
	 * under the same ids as the main ones and filled alongside them in showData.
	 */
	private TextView mFloatOriginalPriceTv;
	private ImageView mFloatOriginalPriceLine;
	private View mFloatDiscountLeft;
	private TextView mFloatDiscountDescTv;
	private View mFloatDiscountRight;
	private Button mFloatBuyB;
	
	//------------------折叠部分组件------------------//
	private String packageId;
	/**
	 * Action the refresh listener requires; the listener ignores any intent whose action differs.
	 */
	public static final String REFRESH_PACKAGE_DETAIL = "refreshpackagedetail";
	private PackageDetail mPackageDetail;
	/**
	 * Entry route from the enterroute extra; it picks the detail request, whether the more entry
	 * is shown and whether the bill number appears. Null is treated like the normal route.
	 */
	private String enterRoute;
	@Override
	protected void onProgressDialogCanceled() {
		// Clears the pending-request count and cancels every manager task when the user dismisses
		// the progress dialog.
		resetRequestingCount();
		mManager.cancelAllTask();
	}
	
	@Override
	protected void initView() {
		// The pinned bar repeats the main section's ids, so lookups are scoped to
		// mPinnedViewSuspended to get its own copies.
		mFloatSalePriceTv = (TextView) mPinnedViewSuspended.findViewById(R.id.package_salePrice);
		mFloatOriginalPriceTv = (TextView) mPinnedViewSuspended.findViewById(R.id.package_originalPrice);
		mFloatDiscountLeft = (View) mPinnedViewSuspended.findViewById(R.id.package_diacountleft);
		mFloatDiscountDescTv = (TextView) mPinnedViewSuspended.findViewById(R.id.package_discountDesc);
		mFloatDiscountRight = (View) mPinnedViewSuspended.findViewById(R.id.package_discountright);
		mFloatBuyB = (Button) mPinnedViewSuspended.findViewById(R.id.package_buy_btn);
		mFloatOriginalPriceLine = (ImageView) mPinnedViewSuspended.findViewById(R.id.package_originalprice_line);
		
		packageId = getIntent().getStringExtra("packageId");
		enterRoute = getIntent().getStringExtra("enterroute");
		
		mImageLoader = ImageLoader.getInstance();
		mTitleBarView.setTitle("套餐详情");
		mTitleBarView.setRightBtnVisibility(View.VISIBLE);
		// The scroll view calls back to show or hide the pinned bar; the threshold it compares
		// against is set in setOriginTop.
		mScrollView.setPinnerVisiableListener(new MyScrollView.PinnerVisiableListener() {

			@Override
			public void visiable() {
				mPinnedViewSuspended.setVisibility(View.VISIBLE);
			}

			@Override
			public void inVisiable() {
				mPinnedViewSuspended.setVisibility(View.GONE);
			}

			@Override
			public void setOriginTop() {
				// The threshold is the top view's height plus 8 dp in pixels, e.g. a 400 px top
				// view at density 3 gives 400 + 24 = 424.
				mScrollView.setOriginTop(mTopView.getHeight()
						+ ScreenAdjustManager.getInstance(mContext).dip2px(8));
			}
		});

		mEventManager.registerEvent(REFRESH_PACKAGE_DETAIL, new EventManager.EventListener() {

			@Override
			public void onEventReceived(Intent data) {
					// Reloads with the stored packageId and enterRoute only when the intent is
					// non-null and its action equals REFRESH_PACKAGE_DETAIL.
					if (data == null) {
						return;
					}
					if (TextUtils.isEmpty(data.getAction())) {
						return;
					}
					if (TextUtils.equals(data.getAction(),REFRESH_PACKAGE_DETAIL)) {
						sendDetailRequest(packageId,enterRoute);
					}
			}
		});

		// Fired after login; replays whichever action was recorded before LoginActivity opened.
		mEventManager.registerEvent("RECOVER_ACTION",
				new EventManager.EventListener() {

					@Override
					public void onEventReceived(Intent data) {
						recoverCurrentAction();
					}
				});
		/**
		 * 
		 * 处理专栏的详情显示
		 * 
		 */
		if("enteroutehome".equals(enterRoute)||"enterroutenormal".equals(enterRoute)){//首页、套餐列表
			// Only the home and normal list routes show the more entry, which opens the package
			// list and closes this screen; every other route, including null, hides it.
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
		}else{//我的套餐、"套餐收藏"
			mMoreIcon.setVisibility(View.GONE);
			mMoreBtn.setVisibility(View.GONE);
			mMoreBlank.setVisibility(View.GONE);
		}
	}
	

	public static void launch(Context context, String packageId,
			String packageSoldId, String launchFrom) {
		// Starts PackageDetailWebViewActivity with the package id, sold id and entry route as
		// extras.
		Intent intent = new Intent(context, PackageDetailWebViewActivity.class);
		intent.putExtra("packageId", packageId);
		intent.putExtra("packageSoldId", packageSoldId);
		intent.putExtra("enterroute", launchFrom);
		context.startActivity(intent);
	}

	@Override
	protected void initData() {
		sendDetailRequest(packageId,enterRoute);
	}

	/**
	 * 
	 * 请求收藏套餐
	 * 
	 */
	private void requestFollowPackage() {
		DefaultUICallback<CRMBaseEntity> cb = new DefaultUICallback<CRMBaseEntity>() {

			@Override
			public void onReceivedResult(CRMBaseEntity result) {
				super.onReceivedResult(result);
				// On success the right button switches to the favorited label with no click
				// handler, so it cannot be pressed to favorite again.
				mTitleBarView.setRightBtn(R.string.hospital_collect_true, null);
				ToastUtil.showMessage("已收藏");
			}

		};
		// Reads mPackageDetail, so this must only run after a detail response has arrived.
		mManager.followPackage(cb, mPackageDetail.packageId);
	}
	
	@Override
	protected void recoverCurrentAction() {
		// Replays only if the login succeeded; mActionId holds the button id given to
		// recordCurrentAction, and the buy and favorite ids map to their requests. The base call
		// runs either way.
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
	
	private void showData(final PackageDetail result) {
		
		// A favorited package gets a label with no handler; otherwise a tap favorites at once when
		// logged in, or records the action and opens LoginActivity.
		if (result.followInd == true) {
			mTitleBarView.setRightBtn(getString(R.string.hospital_collect_true),
					null);
		} else {
			mTitleBarView.setRightBtn(getString(R.string.hospital_collect_false),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (CommUtils.getAppContext().hasLogined()) {
								requestFollowPackage();
							} else {
								recordCurrentAction(
										R.id.comm_titlebar_right_btn, null);
								startActivity(LoginActivity.class,
										"RECOVER_ACTION");
							}

						}
					});
		}

		mPackageNameTv.setText(result.packageName);
		BitmapManager.loadImage(mPackageIv, result.imagePath);
		if (result.recommendInd == true) {
			mRecommendIv.setVisibility(View.VISIBLE);
		} else {
			mRecommendIv.setVisibility(View.GONE);
		}
		
		mRegistEndAtTv.setText(result.saleEndAt);
		mOrgDescTv.setText(result.scope);
		mLeftQtyTv.setText(getPurchasedDesc(result.saledQty, result.limitQty));

		// Summary and main intro arrive as HTML and are shown as styled text.
		mIntroSumTv.setText(Html.fromHtml(result.introSummary));
		mInfoTv.setText(Html.fromHtml(result.introMain));

		// An empty sale price leaves the earlier text untouched; an empty price is also what marks
		// a free package in requestBuyPay.
		if (!TextUtils.isEmpty(result.salePrice)) {
			mSalePriceTv.setText(String.format("￥%s", result.salePrice));
		}
		mOriginalPriceTv.setText(result.originalPrice);

		/* 由折扣desc 为空来判断不显示折扣 */
		if (!TextUtils.isEmpty(result.discount)) {
			mDiscountLeft.setVisibility(View.VISIBLE);
			mDiscountDescTv.setText(result.discount);
			mDiscountRight.setVisibility(View.VISIBLE);
		} else {
			mDiscountLeft.setVisibility(View.GONE);
			mDiscountRight.setVisibility(View.GONE);
		}

		// Full takes precedence over expired, so a package that is both shows 已满. Only the
		// remaining case enables the button and attaches the login-guarded buy handler.
		if (result.overInd == true) {
			mBuyB.setText("已满");
			mBuyB.setEnabled(false);
		} else if (result.expiryInd) {
			mBuyB.setText("已过期");
			mBuyB.setEnabled(false);
		} else {
			mBuyB.setText("立即购买");
			mBuyB.setEnabled(true);
			mBuyB.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (CommUtils.getAppContext().hasLogined()) {
						requestBuyPay();
					} else {
						recordCurrentAction(R.id.package_buy_btn, null);
						startActivity(LoginActivity.class,
								"RECOVER_ACTION");
					}
				}
			});
		}
		
		/**
		 * 
		 * 折叠浮动部分
		 * 
		 */
		if (!TextUtils.isEmpty(result.salePrice)) {
			// The pinned bar mirrors the main section's price, discount and button state by the
			// same rules.
			mFloatSalePriceTv.setText(String.format("￥%s", result.salePrice));
		}
		mFloatOriginalPriceTv.setText(result.originalPrice);

		/* 由折扣desc 为空来判断不显示折扣 */
		if (!TextUtils.isEmpty(result.discount)) {
			mFloatDiscountLeft.setVisibility(View.VISIBLE);
			mFloatDiscountDescTv.setText(result.discount);
			mFloatDiscountRight.setVisibility(View.VISIBLE);
		} else {
			mFloatDiscountLeft.setVisibility(View.GONE);
			mFloatDiscountRight.setVisibility(View.GONE);
		}

		if (result.overInd == true) {
			mFloatBuyB.setText("已满");
			mFloatBuyB.setEnabled(false);
		} else if (result.expiryInd) {
			mFloatBuyB.setText("已过期");
			mFloatBuyB.setEnabled(false);
		} else {
			mFloatBuyB.setText("立即购买");
			mFloatBuyB.setEnabled(true);
			mFloatBuyB.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (CommUtils.getAppContext().hasLogined()) {
						requestBuyPay();
					} else {
						recordCurrentAction(R.id.package_buy_btn, null);
						startActivity(LoginActivity.class,
								"RECOVER_ACTION");
					}
				}
			});
		}
		
		// The strike-through lines are shown and sized only when there is an original price; both
		// take their width from the main text's character count and sit centered over it. With no
		// original price they keep their earlier visibility.
		if (mOriginalPriceTv.getText().length() > 0) {
			mOriginalPriceLine.setVisibility(View.VISIBLE);
			/* 删除线的动态设置 */
			mOriginalPriceLine
					.setLayoutParams(new FrameLayout.LayoutParams(UiTools.getTextWidth(
							mContext, mOriginalPriceTv.getText().length(),
							14), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			
			mFloatOriginalPriceLine.setVisibility(View.VISIBLE);
			/* 删除线的动态设置 */
			mFloatOriginalPriceLine
					.setLayoutParams(new FrameLayout.LayoutParams(UiTools.getTextWidth(
							mContext, mOriginalPriceTv.getText().length(),
							14), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}

		// Only the bought route shows the bill number; the normal route and null leave the layout
		// as it is.
		if ("enterroutenormal".equals(enterRoute) || enterRoute == null) {//普通进入

		} else if ("enterroutebuy".equals(enterRoute)) {//我购买的套餐
			mBillNo.setVisibility(View.VISIBLE);
			mBillNo.setText(String.format("订单号:%s", result.billNo));
		}

	}

	/**
	 * Home, normal, favorites and null routes use getDetail, and the bought route uses
	 * getDetailByBuy; any other route sends no request.
	 */
	private void sendDetailRequest(String packageId,String enterRoute) {
		/**
		 * 
		 * 普通的进入套餐详情
		 * 
		 */
		if ("enterroutenormal".equals(enterRoute)||"enteroutehome".equals(enterRoute)||
				"enterroutefollow".equals(enterRoute) || enterRoute == null) {//首页、套餐列表、套餐收藏
			DefaultUICallback<PackageDetail> cb = new DefaultUICallback<PackageDetail>() {
				@Override
				public void onReceivedResult(final PackageDetail result) {
					super.onReceivedResult(result);
					// Stored before showData so the buy and favorite actions can read it.
					mPackageDetail = result;
					showData(result);
				}
			};
			mManager.getDetail(cb, packageId);
		} else if ("enterroutebuy".equals(enterRoute)) {//"我购买的套餐"详情
			DefaultUICallback<PackageDetail> cb = new DefaultUICallback<PackageDetail>() {
				@Override
				public void onReceivedResult(final PackageDetail result) {
					super.onReceivedResult(result);
					mPackageDetail = result;
					showData(result);
				}
			};
			mManager.getDetailByBuy(cb, packageId);
		}

	}

	/**
	 * Builds the sales line from two optional strings: saled 3 with limit 10 gives label : 3/10,
	 * saled 3 alone gives label : 3, limit 10 alone gives 限购 : 10, and both empty give an empty
	 * string.
	 */
	private String getPurchasedDesc(String saledQty, String limitQty) {
		String purchasedDesc = getResources().getString(
				R.string.main_package_saledqty)
				+ " : " + saledQty;
		if (!StringUtils.isEmpty(limitQty) && StringUtils.isEmpty(saledQty)) {
			purchasedDesc = "限购 : " + limitQty;
		}
		if (!StringUtils.isEmpty(limitQty) && !StringUtils.isEmpty(saledQty)) {
			purchasedDesc = purchasedDesc + "/" + limitQty;
		}
		if (StringUtils.isEmpty(limitQty) && StringUtils.isEmpty(saledQty)) {
			purchasedDesc = "";
		}
		return purchasedDesc;
	}
	
	
	public void requestBuyPay() {
		String packageId = mPackageDetail.packageId;
		// An empty sale price means a free package, which is claimed directly through
		// buyFreePackage, with a refresh event sent on success. A priced package opens the pay
		// browser in sold-package mode with this package id.
		if (TextUtils.isEmpty(mPackageDetail.salePrice)) {// 免费的套餐比较特殊
			DefaultUICallback<BuyFreePackageEntity> callback = new DefaultUICallback<BuyFreePackageEntity>() {
				@Override
				public void onReceivedResult(BuyFreePackageEntity result) {
					super.onReceivedResult(result);
					// 发送事件刷新套餐详情页面
					PackageDetailActivity.this.mEventManager.sendEvent(PackageDetailActivity.REFRESH_PACKAGE_DETAIL, new Intent());
				}
			};
			mManager.buyFreePackage(callback, packageId);
		} else {// 调用支付宝的支付浏览器发送支付信息
			Intent nextScreen = new Intent(mContext,
					CRMPayBrowserActivity.class);
			nextScreen.putExtra(CRMPayBrowserActivity.PAY_TYPE,
					CRMPayBrowserActivity.PAY_TYPE_SOLDPACKAGE);
			nextScreen.putExtra("packageId", mPackageDetail.packageId);
			startActivity(nextScreen);
		}
	}

}
