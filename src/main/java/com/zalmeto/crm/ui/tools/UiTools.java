/*
 * Static helpers used across the UI. They cover dp conversion and inflation, starting activities
 * and showing dialogs, sizing a ListView to the sum of its rows, date string conversion, input
 * checks, sampled bitmap decoding, sale-count text, and saving user settings. Several helpers go
 * through CommUtils.getAppContext, so they need no Activity but do need the application context to
 * exist.
 */
package com.zalmeto.crm.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeto.crm.R;
import com.zalmeto.crm.comm.manager.ActivityStackManager;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.comm.manager.UserProfileManager;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.ui.main.entity.PackagesAndActicities;
import com.zalmeto.crm.ui.user.entity.SettingsInfo;
import com.zalmeto.crm.ui.widget.MyAlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 界面相关的静态工具方法
 */
public class UiTools {

	/**
	 * Private, so the class is never instantiated.
	 */
	private UiTools() {
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel for positive values: 3 dp at density 1.5 gives
		// 4.5 + 0.5, which becomes 5 rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 使用Application Context的LayoutInflater
	 */
	public static LayoutInflater getLayoutInflater() {
		// Views inflated this way take the application's theme, not an Activity's.
		return LayoutInflater.from(CommUtils.getAppContext());
	}

	public static LayoutInflater getLayoutInflater(Context context) {
		return LayoutInflater.from(context);
	}

	public static void setText(View parent, int id, CharSequence text) {
		((TextView) parent.findViewById(id)).setText(text);
	}

	public static String getString(int resId) {
		return CommUtils.getAppContext().getString(resId);
	}

	// ---------------------------------------------------------------- 页面跳转、对话框、退出

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, new Intent(), cls);
	}

	/**
	 * 非Activity的Context启动时需要FLAG_ACTIVITY_NEW_TASK
	 */
	public static void startActivity(Context context, Intent intent, Class<?> cls) {
		// setClass replaces any component already on the intent but keeps its extras and flags.
		intent.setClass(context, cls);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void showInfoDialog(Activity activity, String message) {
		new MyAlertDialog.Builder(activity, MyAlertDialog.DialogModle.singlebutton)
				.setTitle("提示")
				.setContent(message)
				.setSingleButton("确定", null)
				.show();
	}

	/**
	 * 返回键退出确认
	 */
	public static void exitNotice(Activity activity) {
		// The one-element array lets the listeners reach the dialog, which is only assigned after
		// the builder chain that creates them.
		final MyAlertDialog[] dialog = new MyAlertDialog[1];
		dialog[0] = new MyAlertDialog.Builder(activity, MyAlertDialog.DialogModle.doublebutton)
				.setTitle("提示")
				.setContent(R.string.exit_app_confirm)
				.setLeftButton(R.string.cancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog[0].dismiss();
					}
				})
				.setRightButton(R.string.surebutton, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissed before quit so that the dialog closes before its Activity
						// finishes.
						dialog[0].dismiss();
						quit();
					}
				}).show();
	}

	/**
	 * 关闭栈中所有Activity；不结束进程，后台下载等服务继续运行
	 */
	public static void quit() {
		List<Activity> activities = ActivityStackManager.getInstance().getAllActivity();
		for (Activity activity : activities) {
			// Activities already finishing are skipped so that finish is not called on them again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public static void hideSoftKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With no focused view, the decor view's window token still identifies the window to hide
		// the keyboard from.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// ---------------------------------------------------------------- ListView高度

	public static List<Integer> setListViewHeightBasedOnChildren(ListView listView) {
		return setListViewHeightBasedOnChildren(listView, 0);
	}

	/**
	 * 按所有行的高度设置ListView高度（不低于minHeight），返回每一行的高度
	 */
	public static List<Integer> setListViewHeightBasedOnChildren(ListView listView, int minHeight) {
		android.widget.ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return null;
		}
		// Rows are measured at the list's inner width so that wrapping text gets its real height.
		// Before layout that width is 0 or less, and rows are measured without a width limit
		// instead.
		int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		int widthSpec = width > 0
				? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		List<Integer> heightList = new ArrayList<Integer>();
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			// A null convertView makes the adapter build a fresh view for each row, so every row
			// is inflated and the cost grows with the count.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, heightSpec);
			heightList.add(item.getMeasuredHeight());
			totalHeight += item.getMeasuredHeight();
		}
		if (count > 0) {
			// There are count - 1 dividers. For example, three rows of 40 px, a 1 px divider and 8
			// px padding top and bottom give 120 + 2 + 16 = 138.
			totalHeight += listView.getDividerHeight() * (count - 1);
		}
		totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();
		if (totalHeight < minHeight) {
			totalHeight = minHeight;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
		// Row heights in adapter order; null is returned only when there is no adapter.
		return heightList;
	}

	/**
	 * Same summing as above, but each row is measured with no width or height limit, and list
	 * padding is not added.
	 */
	public static void setListViewHeightBasedOnChildrenOld(ListView listView) {
		android.widget.ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) means UNSPECIFIED in both directions, so text is measured without any
			// width limit.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		if (count > 0) {
			totalHeight += listView.getDividerHeight() * (count - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * chars个字符在sp字号下的宽度(px)
	 */
	public static int getTextWidth(Context context, int chars, int sp) {
		Paint paint = new Paint();
		// The sp size is turned into pixels with the device's display metrics, which include the
		// user's font scale.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics()));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chars; i++) {
			// Measures a string made of chars '0' characters.
			sb.append('0');
		}
		// Rounded up so that the returned width never falls short of the measured text.
		return (int) Math.ceil(paint.measureText(sb.toString()));
	}

	public static SpannableString setUnderline(String text) {
		SpannableString ss = new SpannableString(text);
		// The span covers the whole text, from 0 to its length.
		ss.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	// ---------------------------------------------------------------- 字符串、日期

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name gives an empty string.
			return "";
		}
	}

	/**
	 * 去掉设备信息中的空格
	 */
	public static String strReplace(String str) {
		// Removes only the space character, not tabs or other whitespace.
		return str.replace(" ", "");
	}

	/**
	 * "yyyy-MM-dd" -> Date，格式不对时返回null
	 */
	public static Date string2Date(String dateStr) {
		try {
			// A new SimpleDateFormat is created on each call, because instances are not safe to
			// share across threads.
			return new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Date -> "yyyy-MM-dd"
	 */
	public static String formatDate1(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * "yyyy-MM-dd" -> "yyyy年MM月dd日 星期X"
	 */
	public static String formatDate5(String dateStr) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
			// EEEE with Locale.CHINA writes the full weekday name. Input that does not parse is
			// returned unchanged.
			return new SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.CHINA).format(date);
		} catch (ParseException e) {
			return dateStr;
		}
	}

	/**
	 * "yyyy-M-d" -> "yyyy-MM-dd"
	 */
	public static String formatDate6(String dateStr) {
		try {
			// Accepts one- or two-digit month and day; the output pads them, so month 3 and day 5
			// become 03 and 05.
			Date date = new SimpleDateFormat("yyyy-M-d").parse(dateStr);
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		} catch (ParseException e) {
			return dateStr;
		}
	}

	public static String fomatPrice(String price) {
		// Prefixes the currency sign to the text as given, with no number formatting.
		return "￥" + price;
	}

	// ---------------------------------------------------------------- 校验

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean checkPhoneNo(String phoneNo) {
		// matches needs the whole string to match, so spaces or a country code fail.
		return phoneNo != null && phoneNo.matches("1\\d{10}");
	}

	/**
	 * 密码：6-16位
	 */
	public static boolean isValidatePassword(String password) {
		// Checks only the length in UTF-16 chars, not the content.
		return password != null && password.length() >= 6 && password.length() <= 16;
	}

	// ---------------------------------------------------------------- 图片

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the size into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		// The second pass decodes pixels at the chosen sample size.
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Doubles while the halved size divided by the factor still meets both targets, so the
			// result never drops below the request. For example, a 2000x1000 image with a 500x250
			// request gives 2, then 4, and stops because 500/4 < 250, which decodes at 500x250.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	// ---------------------------------------------------------------- 套餐、活动

	/**
	 * 套餐已售/限购描述，同PackageAdapter
	 */
	public static String getPackageSaleDesc(String saledQty, String limitQty) {
		// Sold and limit both set gives the sold label plus "12/50"-style text; only a limit gives
		// the limit text; neither gives "". Only a non-empty result gets the suffix.
		String text = getString(R.string.main_package_saledqty) + "  " + saledQty;
		if (!StringUtils.isEmpty(limitQty) && StringUtils.isEmpty(saledQty)) {
			text = "限购  " + limitQty;
		}
		if (!StringUtils.isEmpty(limitQty) && !StringUtils.isEmpty(saledQty)) {
			text += "/" + limitQty;
		}
		if (StringUtils.isEmpty(limitQty) && StringUtils.isEmpty(saledQty)) {
			text = "";
		}
		return TextUtils.isEmpty(text) ? text : text + "人";
	}

	/**
	 * 活动已报/限报描述，同MainTopActivityLayout
	 */
	public static String getActivitySaleDesc(String saledQty, String limitQty) {
		// Same branches as getPackageSaleDesc, with fixed labels in place of the string resource.
		String text = "已报  " + saledQty;
		if (!StringUtils.isEmpty(limitQty) && StringUtils.isEmpty(saledQty)) {
			text = "限报  " + limitQty;
		}
		if (!StringUtils.isEmpty(limitQty) && !StringUtils.isEmpty(saledQty)) {
			text = text + "/" + limitQty;
		}
		if (StringUtils.isEmpty(limitQty) && StringUtils.isEmpty(saledQty)) {
			text = "";
		}
		return TextUtils.isEmpty(text) ? text : text + "人";
	}

	/**
	 * 首页套餐条目，同PackageAdapter.setData
	 */
	public static void setPackageData(View view, PackagesAndActicities.Package item) {
		setText(view, R.id.soldpackage_packagedesc, item.name);
		// An empty salePrice shows the free marker and hides and clears both the price and the
		// discount text.
		if (StringUtils.isEmpty(item.salePrice)) {
			view.findViewById(R.id.soldpackage_free).setVisibility(View.VISIBLE);
			view.findViewById(R.id.soldpackage_salePrice).setVisibility(View.GONE);
			setText(view, R.id.soldpackage_salePrice, null);
			setText(view, R.id.soldpackage_discountDesc, null);
		} else {
			view.findViewById(R.id.soldpackage_free).setVisibility(View.GONE);
			view.findViewById(R.id.soldpackage_salePrice).setVisibility(View.VISIBLE);
			setText(view, R.id.soldpackage_salePrice, String.format("￥%s", item.salePrice));
			setText(view, R.id.soldpackage_discountDesc, item.discount);
		}
		// The resource prefix is joined to saleEndAt exactly as given.
		setText(view, R.id.soldpackage_saleEndAt,
				view.getContext().getResources().getString(R.string.main_package_to) + item.saleEndAt);
		setText(view, R.id.soldpackage_leftQty, getPackageSaleDesc(item.saledQty, item.limitQty));
		setText(view, R.id.soldpackage_orgDesc, item.orgName);
		BitmapManager.loadImage((ImageView) view.findViewById(R.id.soldpackage_imagePath), item.imagePath);
		view.findViewById(R.id.soldpackage_recommendInd).setVisibility(item.recommendInd ? View.VISIBLE : View.GONE);
	}

	// ---------------------------------------------------------------- 用户设置

	/**
	 * 服务器返回的设置存入UserProfileManager，null视为false
	 */
	public static void saveUserProfile(SettingsInfo info) {
		UserProfileManager manager = UserProfileManager.getInstance();
		// Boolean.TRUE.equals turns both null and false into false.
		manager.put("higherSecurity", Boolean.TRUE.equals(info.higherSecurity));
		manager.put("pushNews", Boolean.TRUE.equals(info.pushNews));
		manager.put("pushExamReport", Boolean.TRUE.equals(info.pushExamReport));
		manager.put("pushLisReport", Boolean.TRUE.equals(info.pushLisReport));
		manager.put("pushConsulting", Boolean.TRUE.equals(info.pushConsulting));
		manager.put("pushQuiz", Boolean.TRUE.equals(info.pushQuiz));
		// Stored exactly as given, which may be null.
		manager.put("recieveNoticeTime", info.recieveNoticeTime);
		// Committed once after all the puts, so the values are written together.
		manager.commit();
	}
}
