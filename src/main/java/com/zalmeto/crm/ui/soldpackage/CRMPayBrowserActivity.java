/*
 * Shows a JavaScript-enabled web page that runs an Alipay payment for either a sold package or an
 * activity, chosen by the PayType extra. initData builds the payment address through
 * SoldPackageManager.getFinalURL from the login session id and the package or activity id, then
 * loads it. Every link followed afterwards stays inside the same WebView. The payType read in
 * initData is later used by onKeyDown and onDestroy to pick which detail-refresh event to
 * broadcast, so initData must run before either of them.
 */
package com.zalmeto.crm.ui.soldpackage;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.HashMap;

/**
 * 套餐活动支付浏览器
 */
@ContentView(R.layout.layout_comm_browser)
public class CRMPayBrowserActivity extends BaseActivity {

	@InjectView(R.id.titlebar)
	private TitleBarView mTitleBarView;
	
	@InjectView(R.id.webview)
	private WebView mWebView;
	
	@Inject
	private SoldPackageManager mSoldPackageManager;

	/**
	 * Intent extra key whose value is expected to be one of the two PAY_TYPE_ constants below; any
	 * other value leaves the loaded address empty.
	 */
	public static final String PAY_TYPE = "PayType";
	public static final String PAY_TYPE_SOLDPACKAGE = "PayTypeSoldPackage";
	public static final String PAY_TYPE_ACTIVITY = "PayTypeActivity";
	private String payType;
	

	@Override
	protected void onProgressDialogCanceled() {
	}

	@Override
	protected void initView() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}
		});
		// Returning true after loading the address here keeps navigation inside this WebView
		// instead of handing links to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		// Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		mWebView.setInitialScale(0);
	}

	@Override
	protected void initData() {
		String payUrl = "";
		payType = getIntent().getStringExtra(PAY_TYPE);
		// The title, id extra and server path differ per pay type, but both branches send the same
		// two parameters through getFinalURL.
		if (payType.equals(PAY_TYPE_SOLDPACKAGE)) {
			mTitleBarView.setTitle("套餐购买");
			String packageId = getIntent().getStringExtra("packageId");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("loginSessionId", CommUtils.getAppContext()
					.getLoginSessionId());
			params.put("packageId", packageId);
			payUrl = mSoldPackageManager.getFinalURL("http://app.payportal.example:7000/app/v13/package/alipay/pay", params);		
		} else if (getIntent().getStringExtra(PAY_TYPE).equals(PAY_TYPE_ACTIVITY)) {
			mTitleBarView.setTitle("活动报名");
			String activityId = getIntent().getStringExtra("activityId");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("loginSessionId", CommUtils.getAppContext()
					.getLoginSessionId());
			params.put("activityId", activityId);
			payUrl = mSoldPackageManager.getFinalURL("http://app.payportal.example:7000/app/v13/activity/alipay/pay", params);			
		}
		mWebView.loadUrl(payUrl);
	}

	/**
	 * Fires for every key press, not only Back, so the matching detail screen may be told to
	 * refresh several times before this screen closes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (payType.equals(PAY_TYPE_SOLDPACKAGE)) {
			this.mEventManager.sendEvent("REFRESH_PACKAGE_DETAIL", new Intent());
		} else if (payType.equals(PAY_TYPE_ACTIVITY)) {
			this.mEventManager.sendEvent("REFRESH_ACTIVITY_DETAIL", new Intent());
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		if (payType.equals(PAY_TYPE_SOLDPACKAGE)) {
			this.mEventManager.sendEvent("REFRESH_PACKAGE_DETAIL", new Intent());		
		} else if (payType.equals(PAY_TYPE_ACTIVITY)) {
			this.mEventManager.sendEvent("REFRESH_ACTIVITY_DETAIL", new Intent());
		}
		// These three events carry no Intent and are sent whatever the pay type, so the main, list
		// and my-list screens reload after any payment attempt.
		this.mEventManager.sendEvent("MAIN_REFRESH_PACKAGE_AND_ACTIVITY", null);
		this.mEventManager.sendEvent("REFRESH_PACKAGE_ACTIVITY_LIST", null);
		this.mEventManager.sendEvent("REFRESH_MY_PACKAGE_ACTIVITY_LIST", null);
		super.onDestroy();
	}
}
