/*
 * Shows short or long messages in one reused custom toast placed under the title bar. Every call
 * is posted to the main thread, and the shared toast gets the new text and duration before show,
 * so a new message replaces the text on screen.
 */
package com.zalmeto.crm.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmeto.crm.R;

public class ToastUtil {
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread calls
	 * showMessage.
	 */
	static Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast = null;
	private static TextView mToastTv = null;
	static Object synObj = new Object();

	public static void showMessage(final String msg) {
		showMessage(msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final int strId) {
		showMessage(strId, Toast.LENGTH_SHORT);
	}

	public static void showMessageLong(final String msg) {
		showMessage(msg, Toast.LENGTH_LONG);
	}

	public static void showMessageLong(final int strId) {
		showMessage(strId, Toast.LENGTH_LONG);
	}

	public static void showMessage(final String msg, final int len) {
		// The new thread only posts the work to the main-thread handler. The toast is created and
		// shown in the posted Runnable.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (synObj) {
							getToast(CommUtils.getAppContext(), msg, len)
									.show();
						}
					}
				});
			}
		}).start();
	}

	public static void showMessage(final int msgId, final int len) {
		// The string resource is resolved on the caller's thread, using the application context.
		String msg = CommUtils.getAppContext().getString(msgId);
		showMessage(msg, len);
	}

	/**
	 * The first call inflates view_toast and keeps the Toast and its TextView in static fields.
	 * Later calls change only the text and duration.
	 */
	static Toast getToast(Context ctx, String msg, int len) {
		if (toast == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.view_toast, null);
			mToastTv = (TextView) v.findViewById(R.id.toast_tv);

			toast = new Toast(ctx);
			toast.setView(v);

			// The y offset equals the comm_title_bar_height dimension, so the full-width toast
			// sits just below the title bar.
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, ctx.getResources()
					.getDimensionPixelSize(R.dimen.comm_title_bar_height));
		}
		mToastTv.setText(msg);
		toast.setDuration(len);
		return toast;
	}
}
