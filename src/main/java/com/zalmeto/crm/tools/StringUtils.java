/*
 * Formats and parses dates in three fixed patterns and builds image URLs. It also prefixes blanks,
 * treats "0" as empty, and formats amounts and quantities with BigDecimal.
 */
package com.zalmeto.crm.tools;

import android.text.TextUtils;

import com.zalmeto.crm.comm.http.HttpHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {
	/**
	 * These SimpleDateFormat instances are static and hold mutable state, so calls from several
	 * threads at once need outside synchronization.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public static String date2String(Date date) {
		return dateFormat.format(date);
	}
	
	public static String date2String2(Date date) {
		return dateFormat2.format(date);
	}
	
	public static String date2String3(Date date) {
		return dateFormat3.format(date);
	}
	
	public static Date string2Date(String dateStr) {
		Date d = null;
		try {
			// Text that does not match the full pattern, such as a date with no time, returns
			// null. Null input is not checked here.
			d = dateFormat.parse(dateStr);
		} catch (ParseException e) {
		}
		return d;
	}
	
	public static Date string2Date2(String dateStr) {
		Date d = null;
		// Null or empty input returns null before any parsing, unlike the other two parse methods.
		if (TextUtils.isEmpty(dateStr)) {
			return null;
		}
		try {
			d = dateFormat2.parse(dateStr);
		} catch (ParseException e) {
		}
		return d;
	}
	
	public static Date string2Date3(String dateStr) {
		Date d = null;
		try {
			d = dateFormat3.parse(dateStr);
		} catch (ParseException e) {
		}
		return d;
	}
	
	
	/**
	 * 生成图片链接.
	 */
	public static String generateImageUrl(String originUrl){
		StringBuffer sb = new StringBuffer();
		if((originUrl!=null) && (!"".equals(originUrl))){
			// The original value is URL-encoded into the id query parameter. Null or empty input
			// returns an empty string.
			sb.append("http://app.host.example:7000/app/v13/img/show?id=").append(HttpHelper.urlEncode(originUrl));
		} 
		return sb.toString();
	}

	

	/**
	 * 前面加8个空格.
	 */
	public static String frontBlank(String str) {
		String prefix = "        ";  
		StringBuffer sb = new StringBuffer(prefix);
		sb.append(str);
		return sb.toString();
		
	}
	
	public static  boolean isEmpty(CharSequence str) {
		// "0" also counts as empty, so isEmpty("0") is true.
		if (str == null || str.length() == 0 || str.equals("0")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static  String formatAmount(Double field) {
		if (field == null) {
			return "0.00";
		}
		// Built from the Double's string form, then rounded half-even to two places: 2.345 gives
		// "2.34" and 2.355 gives "2.36".
		BigDecimal b1 = new BigDecimal(field.toString());
		return b1.setScale(2,   BigDecimal.ROUND_HALF_EVEN).toString();
	}
	
	public static  String formatQty(Double field) {
		if (field == null) {
			return "0";
		}
		// intValue truncates the value. For 3.0 both values compare equal, giving "3". For 2.5
		// they differ (2 vs 2.5), giving "2.5".
		BigDecimal b1 = new BigDecimal("" + field.intValue());
		BigDecimal b2 = BigDecimal.valueOf(field);
		if (b1.compareTo(b2) == 0) {
			return b1.toString();
		} else {
			return b2.toString();
		}
	}
	
	
}
