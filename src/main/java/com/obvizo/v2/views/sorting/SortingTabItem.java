/*
 * Base TextView for one tab. It holds the four colours that SortingTab.setItems assigns, plus a
 * refreshItemColor hook that each style subclass overrides to show selection.
 */
package com.obvizo.v2.views.sorting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Base item of a sorting tab
 * Override for particular configuration (block, capsule, material)
 */
public class SortingTabItem extends TextView {
	
	/**
	 * These are packed ARGB colour ints and stay 0 until setItems assigns them.
	 */
	protected int mTitleOffColor;
	protected int mBackgroundOffColor;
	protected int mTitleOnColor;
	protected int mBackgroundOnColor;
	
	@SuppressLint("NewApi")
	public SortingTabItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SortingTabItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SortingTabItem(Context context) {
		super(context);
	}
	
	public void refreshItemColor(boolean isSelected) {
	}
}
