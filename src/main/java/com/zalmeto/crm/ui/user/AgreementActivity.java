/*
 * Shows the service agreement as a web page inside the shared browser layout. initView sets up the
 * WebView and creates the UserManager. initData then loads the agreement address through that
 * manager, and a cancelled progress dialog cancels the manager's pending tasks.
 */
package com.zalmeto.crm.ui.user;

import android.webkit.WebView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.HashMap;

@ContentView(R.layout.layout_comm_browser)
public class AgreementActivity extends BaseActivity {

    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;

    @InjectView(R.id.webview)
    private WebView       mWebView;
    
    private UserManager  mUserManager;
    
    @Override
    protected void onProgressDialogCanceled() {
        // Clears the base activity's count of requests in flight before cancelling, so the
        // progress-dialog bookkeeping matches the tasks that are dropped.
        resetRequestingCount();
        mUserManager.cancelAllTask();
    }

    @Override
    protected void initView() {
        mTitleBarView.setTitle("服务协议");
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setJavaScriptEnabled(true);
        // initData and onProgressDialogCanceled both use this manager, so initView must run before
        // either of them.
        mUserManager = new UserManager();
    }

    @Override
    protected void initData() {
        // An empty parameter map is passed, so no extra query values are supplied beyond what
        // getFinalURL itself adds to the base path.
        mWebView.loadUrl(mUserManager.getFinalURL("http://app.portal.example:7000/app/v13/sys/protocol", new HashMap<String, String>()));
    }

}
