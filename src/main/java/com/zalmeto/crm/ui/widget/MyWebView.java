/*
 * Sets up a WebView with JavaScript, zoom and wide viewport, registers a bridge object under the
 * name "myjs", and installs its own WebViewClient that shows and dismisses an NSCustomDialog
 * around page loads when setProgressDialogEnabled(true) was called. getValueOfHtmlElementById
 * stores a callback and injects script that reads an element's value and hands it to the bridge.
 * The bridge posts the value to mHandler, so the callback runs on the thread that built the view.
 */
package com.zalmeto.crm.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * @ClassName: MyWebView
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
		init();
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Field initializers run right after super(), so mHandler exists before the constructor calls
	 * init.
	 */
	private Handler mHandler = new Handler();
	
	private void init() {
		// The name must match the window.myjs used in the injected script.
		addJavascriptInterface(new runJavaScript(), "myjs");
		mCustomDialog = new NSCustomDialog(getContext());
		setCustomDialog();
		getSettings().setDefaultTextEncodingName("utf-8");
		getSettings().setJavaScriptEnabled(true);//设置是否支持JavaScrip使用
		getSettings().setSupportZoom(true);//缩放
		getSettings().setBuiltInZoomControls(false);

		getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放大视图  
	}
	@Override
	public void setWebViewClient(WebViewClient client) {
		// A client set from outside replaces the one from setCustomDialog, and the loading dialog
		// is then no longer shown.
		super.setWebViewClient(client );
	}

	/**
	 * Has no initializer, so the instance init creates is not overwritten after init returns.
	 */
	private NSCustomDialog mCustomDialog;
	

	private boolean mProgressDialogEnabled;
	/**
	 * 
	 * @Description: 打开WebPage时候，是否有加载对话框
	 * @param progressDialogEnabled
	 */
	public void setProgressDialogEnabled(boolean progressDialogEnabled){
		this.mProgressDialogEnabled = progressDialogEnabled;
	}
	
	private void setCustomDialog() {
		setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(mProgressDialogEnabled){
					mCustomDialog.show();
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// NSCustomDialog.dismiss does nothing when the dialog is not showing, so turning
				// the flag on mid-load is harmless here.
				if(mProgressDialogEnabled){
					mCustomDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}
			
		});
	}
	
	/**
	 * Holds a single pending callback; a second request made before the first answer arrives
	 * replaces it, and both answers go to the newer one.
	 */
	GetDocValueCallBack mcallBack;
	/**
	 * 通过回调获取页面中指定id元素的value
	 * @param id
	 * @param callBack
	 */
	public void getValueOfHtmlElementById(String id,GetDocValueCallBack callBack) { 
		mcallBack = callBack;
		// 转义id，防止其内容被当作脚本执行
		String safeId = String.valueOf(id).replace("\\", "\\\\").replace("'", "\\'");
		// If no element has that id, getElementById returns null and the script throws, so the
		// callback is never called.
		loadUrl("javascript:window.myjs.runOnAndroidJavaScript(document.getElementById('" + safeId + "').value);");//通知java层 
	}
	
	public interface GetDocValueCallBack{
		void callBack(String value);
	}
	
	final class runJavaScript {
		@JavascriptInterface
		public void  runOnAndroidJavaScript(final String value) { 
			// Bridge methods are called on a WebView background thread, so the callback is moved
			// onto mHandler's thread.
			mHandler.post(new Runnable() { 
				@Override
				public void run() { 
					mcallBack.callBack(value);
				} 
			}); 

		}  
	}
	
}
