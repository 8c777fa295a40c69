/*
 * Lenient parsers that return 0 or false instead of throwing when text cannot be parsed.
 */
package com.zalmeto.crm.tools;

public class DataTypeTool {
	
	public static final int parseInt(String string) {
		int res = 0;
		try {
			// Null also yields 0, because Integer.parseInt reports null as NumberFormatException.
			res = Integer.parseInt(string);
		} catch (NumberFormatException e) {
		}
		return res;
	}
	
	public static final short parseShort(String string) {
		short res = 0;
		try {
			// Out-of-range text such as "40000" fails the short range and returns 0.
			res = Short.parseShort(string);
		} catch (NumberFormatException e) {
		}
		return res;
	}
	
	public static final float parseFloat(String string) {
		float res = 0;
		try {
			// A null string makes Float.parseFloat throw NullPointerException, which reaches the
			// caller. The same holds for parseDouble.
			res = Float.parseFloat(string);
		} catch (NumberFormatException e) {
		}
		return res;
	}
	
	public static final long parseLong(String string) {
		long res = 0;
		try {
			res = Long.parseLong(string);
		} catch (NumberFormatException e) {
		}
		return res;
	}

	public static final double parseDouble(String string) {
		double res = 0;
		try {
			res = Double.parseDouble(string);
		} catch (NumberFormatException e) {
		}
		return res;
	}
	
	public static final boolean parseBoolean(String string) {
		boolean res = false;
		try {
			// Never throws: only "true", in any letter case, gives true. Null and all other text
			// give false.
			res = Boolean.parseBoolean(string);
		} catch (NumberFormatException e) {
		}
		return res;
	}
	
}
