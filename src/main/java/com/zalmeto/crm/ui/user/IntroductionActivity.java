/*
 * Shows the app's feature introduction in a WebView: initView sets the title and turns on
 * JavaScript, automatic image loading and zoom, and initData loads the address that
 * UserManager.getFinalURL builds from a fixed path and an empty parameter map.
 */
package com.zalmeto.crm.ui.user;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.HashMap;

/**
 * 
 * @Description:功能简介
 * @FileName:com.zalmeto.crm.ui.user.IntroductionActivity.java
 */

@SuppressLint({
        "SetJavaScriptEnabled", "NewApi", "JavascriptInterface"
})
@ContentView(R.layout.layout_comm_browser)
public class IntroductionActivity extends BaseActivity {
    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;
    @InjectView(R.id.webview)
    private WebView mWebView;
    // Created in initView rather than injected; initData calls getFinalURL on it, so initView must
    // run first.
    private UserManager mUserManager;

    @Override
    protected void onProgressDialogCanceled() {
    }

    @Override
    protected void initView() {
        mTitleBarView.setTitle("功能简介");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setSupportZoom(true);
        mUserManager = new UserManager();
    }

    @Override
    protected void initData() {
        mWebView.loadUrl(mUserManager.getFinalURL("http://app.clinic-portal.example:7000/app/v13/sys/functionintro", new HashMap<String, String>()));
    }
}
