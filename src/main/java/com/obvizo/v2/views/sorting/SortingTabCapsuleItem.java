/*
 * Capsule-style item that shows selection by swapping its background between two drawables
 * supplied by SortingTabCapsule and by switching its title colour.
 */
package com.obvizo.v2.views.sorting;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;

import com.obvizo.v2.utils.Utils;

/**
 * Class for 'Capsule' sorting style's item
 */
public class SortingTabCapsuleItem extends SortingTabItem {
	
	/**
	 * These are set only by SortingTabCapsule.createItem. They are null on an item built any other
	 * way, so refreshing such an item clears its background.
	 */
	LayerDrawable mOnDrawable;
	LayerDrawable mOffDrawable;
	
	public SortingTabCapsuleItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SortingTabCapsuleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SortingTabCapsuleItem(Context context) {
		super(context);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void refreshItemColor(boolean isSelected) {
		if (isSelected) {
			// setBackground dates from API 16, and the older setBackgroundDrawable covers the
			// other branch. The @TargetApi annotation lets the newer call pass lint.
			if (Utils.hasJellyBean_API16()) {
				setBackground(mOnDrawable);
			} else {
				setBackgroundDrawable(mOnDrawable);
			}
		} else {
			if (Utils.hasJellyBean_API16()) {
				setBackground(mOffDrawable);
			} else {
				setBackgroundDrawable(mOffDrawable);
			}
		}
		setTextColor(isSelected ? mTitleOnColor : mTitleOffColor);
	}
	
}
