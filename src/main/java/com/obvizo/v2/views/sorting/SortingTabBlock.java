/*
 * Block-style strip that differs from SortingTab only in creating SortingTabBlockItem items, which
 * paint flat colours, so it ignores the colours passed to createItem.
 */
package com.obvizo.v2.views.sorting;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Class for 'Block' sorting style
 */
public class SortingTabBlock extends SortingTab {

	public SortingTabBlock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SortingTabBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SortingTabBlock(Context context) {
		super(context);
	}

	@Override
	protected SortingTabItem createItem(int backgroundOffColor, int backgroundOnColor) {
		return new SortingTabBlockItem(getContext());
	}

}
