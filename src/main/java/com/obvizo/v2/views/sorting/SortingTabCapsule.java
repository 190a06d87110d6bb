package com.obvizo.v2.views.sorting;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Class for 'Capsule' sorting style
 */
public class SortingTabCapsule extends SortingTab {

	public SortingTabCapsule(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SortingTabCapsule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SortingTabCapsule(Context context) {
		super(context);
	}
	
}
