/*
 * Shows the organization's building plan as a web page and lets that page open a building's floor
 * list. initView turns on JavaScript and exposes a bridge object under the name "myjs". Page
 * script calls runOnAndroidJavaScript with a building id and name, and the bridge hands off to the
 * UI thread through mHandler before starting the floor screen. initData builds the plan URL from
 * the user's "org_id" profile value and loads it. It runs again whenever
 * "HOSPITAL_NAVIGATION_REFRESH" arrives, which the floor screen sends when its back key is
 * pressed.
 */
package com.zalmeto.crm.ui.hospital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.http.HttpHelper;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;

import java.util.HashMap;

@ContentView(R.layout.layout_navigation_building_plan)
@SuppressLint({ "SetJavaScriptEnabled","NewApi","JavascriptInterface" })
public class CRMHospitalNavigationBuildingPlanActivity extends BaseActivity {

	@Inject
	private CRMHospitalManager mHospitalManager;
	@Inject
	private WebView mWebView;
	@InjectView(R.id.building_plan_search_image)
	private ImageView mSearchImage;

	@Override
	protected void onProgressDialogCanceled() {
		resetRequestingCount();
		mHospitalManager.cancelAllTask();
	}
	
	/**
	 * 返回键跳到主页
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The main screen is started with clear-top, and super still handles the key afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			startActivityClearTop(this, CRMMainScreenActivity.class);
		}
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void initView() {

		mWebView = (WebView) findViewById(R.id.building_plan_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		
		mSearchImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(CRMHospitalNavigationSearchActivity.class);
			}
		});
		mWebView.setWebViewClient(new WebViewClient());
		// Methods on a JavaScript interface are called on a WebView background thread, not the UI
		// thread, so starting the activity is posted to mHandler.
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void runOnAndroidJavaScript(final String buildingId, final String buildingName) {
				mHandler.post(new Runnable() {
					public void run() {
						// A call from the page with either argument null does nothing.
						if (buildingId != null && buildingName != null) {
							Intent intent = new Intent();
							intent.putExtra("buildingId", buildingId);
							intent.putExtra("buildingName", buildingName);
							intent.setClass(mContext, CRMHospitalNavigationFloorActivity.class);
							startActivity(intent);
						}
					}
				});
			}
		}, "myjs");

		// The listener is registered once in initView, so every later refresh event reloads the
		// same WebView with a freshly built URL.
		mEventManager.registerEvent("HOSPITAL_NAVIGATION_REFRESH", new EventManager.EventListener() {

			@Override
			public void onEventReceived(Intent data) {
				initData();
			}
		});
	}

	@Override
	protected void initData() {
		String mURL = "http://app.clinicnav.example:7000/app/v13/navigation/orgplan";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orgId", UserProfileManager.getInstance().getUserProfileValue("org_id"));
		// getFinalURL combines the base address with the params map. The org id is read from the
		// profile on every call, so a refresh picks up the current value.
		String url = HttpHelper.getFinalURL(mURL, params);
		mWebView.loadUrl(url);
	}
}
