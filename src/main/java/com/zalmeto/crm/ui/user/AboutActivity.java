/*
 * Shows a static "about" screen: initView sets the title, a fixed version label, and website and
 * email lines built from HTML so each address appears as link-styled text. No request is made, so
 * both the cancel hook and initData are left empty.
 */
package com.zalmeto.crm.ui.user;

import android.text.Html;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.ui.widget.TitleBarView;

@ContentView(R.layout.layout_user_about)
public class AboutActivity extends BaseActivity {

    @InjectView(R.id.titlebar)
    private TitleBarView mTitleBarView;
    
    @InjectView(R.id.about_versionNO)
    private TextView     mVersionNo;
    
    @InjectView(R.id.about_officalwebpage)
    private TextView     mWebPage;
    
    @InjectView(R.id.about_email)
    private TextView     mEmail;
    
    @Override
    protected void onProgressDialogCanceled() {
    }

    @Override
    protected void initView() {
        mTitleBarView.setTitle("关于");
        mVersionNo.setText("通用版 V1.3.7");
        // Html.fromHtml turns the anchor markup into a link span, so the address is styled as a
        // link after the plain label.
        mWebPage.setText(Html.fromHtml("官网：" + "<a href=\"www.vendor.example\">www.vendor.example</a>"));
        mWebPage.setClickable(true);
        mEmail.setText(Html.fromHtml("邮箱：" + "<a href=\"contact@vendor.example\">contact@vendor.example</a>"));
        mEmail.setClickable(true);
    }

    /**
     * Left empty because initView already fills every field with fixed text.
     */
    @Override
    protected void initData() {
        
    }

}
