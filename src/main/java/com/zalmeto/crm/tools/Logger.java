/*
 * Writes info logs through android.util.Log only while DEBUGABLE is true. The field is private and
 * nothing here sets it, so every call returns at once.
 */
package com.zalmeto.crm.tools;

import android.util.Log;

public class Logger {
	private static boolean DEBUGABLE = false;
	private static final String DEFAUT_TAG = Logger.class.getSimpleName();
	
	public static void i(Object tag, Object msg){
		if (!DEBUGABLE) return;
   	 
		if (tag != null) {
   		 Log.i(tag.toString(), msg.toString());
		} else {
			// A null tag falls back to the single-argument overload, which uses the class's simple
			// name as the tag.
			i(msg.toString());
		}	
	}	
	
    public static void i(String msg){
   	 if (DEBUGABLE) {
   		 Log.i(DEFAUT_TAG, msg);
   	 }	
    }
}
