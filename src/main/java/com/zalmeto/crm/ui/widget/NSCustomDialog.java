/*
 * Dialog that always uses the MyCustomDialog style and the view_customdialog layout. Back cancels
 * it, while touches outside do not.
 */
package com.zalmeto.crm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zalmeto.crm.R;

/**
 * @ClassName: NSCustomDialog
 */
public class NSCustomDialog extends Dialog{

	public NSCustomDialog(Context context) {
		super(context, R.style.MyCustomDialog);
	}
	public NSCustomDialog(Context context, int theme) {
		super(context, R.style.MyCustomDialog);
	}

	public NSCustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.MyCustomDialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setCancelable(true);
		//触摸dialog以外时候，是否关闭(true:关闭)
		super.setCanceledOnTouchOutside(false);
		super.setContentView(R.layout.view_customdialog);
	}
	
	@Override
	public void dismiss() {
		// Checked first so callers can dismiss without knowing whether the dialog is up, as
		// MyWebView does on every page finish.
		if(isShowing()){
			super.dismiss();
		}
	}
}
