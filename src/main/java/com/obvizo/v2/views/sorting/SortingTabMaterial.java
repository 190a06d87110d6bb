package com.obvizo.v2.views.sorting;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Class for 'Material' sorting style
 */
public class SortingTabMaterial extends SortingTab {

	public SortingTabMaterial(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SortingTabMaterial(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SortingTabMaterial(Context context) {
		super(context);
	}

}
