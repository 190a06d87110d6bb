/*
 * Block-style item that shows selection with flat colours: the on background and title colours
 * when selected, the off ones otherwise.
 */
package com.obvizo.v2.views.sorting;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Class for 'Block' sorting style's item
 */
public class SortingTabBlockItem extends SortingTabItem {
	
	public SortingTabBlockItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SortingTabBlockItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SortingTabBlockItem(Context context) {
		super(context);
	}

	@Override
	public void refreshItemColor(boolean isSelected) {
		// Before setItems assigns the colours they are 0, which paints fully transparent.
		setBackgroundColor(isSelected ? mBackgroundOnColor : mBackgroundOffColor);
		setTextColor(isSelected ? mTitleOnColor : mTitleOffColor);
	}
}
