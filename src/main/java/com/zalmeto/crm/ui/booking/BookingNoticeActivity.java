/*
 * Shows the booking notice page in a web view under a title bar, with an optional button back to
 * the main screen.
 */
package com.zalmeto.crm.ui.booking;

import android.view.View;
import android.webkit.WebView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.ui.main.CRMMainScreenActivity;
import com.zalmeto.crm.ui.widget.TitleBarView;

@ContentView(value=R.layout.layout_comm_browser)
public class BookingNoticeActivity extends BaseActivity{
	@InjectView(value=R.id.titlebar)private TitleBarView mTitleBarView;
	@InjectView(value=R.id.webview)private WebView mWebView;
	private BookingManager mBookingManager;
	
	
	/**
	 * Cancelling the progress dialog resets the request counter and cancels every task of
	 * mBookingManager, which exists only after initView has run.
	 */
	@Override
	protected void onProgressDialogCanceled() {
		resetRequestingCount();
		mBookingManager.cancelAllTask();
	}

	@Override
	protected void initView() {
		mBookingManager = new BookingManager();
		mTitleBarView.setTitle("预约须知");
		// The right button appears only when the launching intent sets isShowRightBtn to true; it
		// reopens the main screen through startActivityClearTop.
		boolean isShowRightBtn = getIntent().getBooleanExtra("isShowRightBtn", false);
		if(isShowRightBtn){
			mTitleBarView.setRightBtnVisibility(View.VISIBLE);
			mTitleBarView.setRightBtn("回首页",new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//返回首页
					startActivityClearTop(BookingNoticeActivity.this,CRMMainScreenActivity.class);
				}
			});
		}
		
		mWebView.getSettings().setBuiltInZoomControls(false);
		// getFinalURL builds the page address from the notice endpoint and the base parameters
		// with orgId.
		mWebView.loadUrl(mBookingManager.getFinalURL("http://app.health-portal.example:7000/app/v13/booking/notice",mBookingManager.getBaseParamsWithOrgId()));
	}

	@Override
	protected void initData() {
	}
	
	

}
