/*
 * ArrayAdapter of strings that can also be built from string resource ids, which are resolved to
 * text once, at construction.
 */
package com.zalmeto.crm.ui.tools;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class TextAdapter extends ArrayAdapter<String> {

	public TextAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	public TextAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);

	}

	public TextAdapter(Context context, int resource, int[] resoureID) {
		// The ids are resolved in a static helper because the super call must come first; the
		// order of the ids is kept, and an empty array gives an empty adapter.
		super(context, resource, getString(context, resoureID));
	}

	// 把字符串资源id转换为字符串数组
	private static String[] getString(Context context, int[] resoureID) {

		int length = resoureID.length;
		String result[] = new String[length];
		for (int i = 0; i < length; i++) {
			result[i] = context.getString(resoureID[i]);
		}
		
		return result;
	}

}
