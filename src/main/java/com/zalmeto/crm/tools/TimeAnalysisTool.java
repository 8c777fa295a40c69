/*
 * Measures wall-clock time between startAnalysis and endAnalysis calls that share a key, and logs
 * through Logger. Everything is skipped while DEBUG is false, and nothing here changes it.
 */
package com.zalmeto.crm.tools;

import java.util.HashMap;
import java.util.Map;

public class TimeAnalysisTool {
	private static boolean DEBUG = false;
	private static final String TAG = TimeAnalysisTool.class.getSimpleName();
	private static Map<String, Long> mTimeCostMap;
	
	private static synchronized void init() {
		if (mTimeCostMap == null) {
			mTimeCostMap = new HashMap<String, Long>();
		}
	}
	
	
	public static void startAnalysis(String method) {
		if (DEBUG) {
			init();
			long begin = System.currentTimeMillis();
			// Starting the same key again overwrites its earlier start time.
			mTimeCostMap.put(method, begin);
			Logger.i(TAG, method + "  begins at --------" + begin);
		}
	}
	
	public static void endAnalysis(String method) {
		if (DEBUG) {
			init();
			long end = System.currentTimeMillis();
			// endAnalysis must follow startAnalysis for the same key. Otherwise begin is null and
			// unboxing it in the subtraction throws.
			Long begin = mTimeCostMap.get(method);
			Logger.i(TAG, method + "  ends at --------" + end);
			Logger.i(TAG, method + "  cost at --------" + (end - begin));
			// Removing the key lets it be timed again.
			mTimeCostMap.remove(method);
		}
	}
}
