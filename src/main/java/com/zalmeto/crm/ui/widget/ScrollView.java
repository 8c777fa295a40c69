/*
 * Adds nothing to the platform ScrollView; only its XML inflation constructor is declared.
 */
package com.zalmeto.crm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollView extends android.widget.ScrollView {

	public ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
