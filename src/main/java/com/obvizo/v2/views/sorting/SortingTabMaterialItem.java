/*
 * Material-style item. When selected it shows the layered drawable from SortingTabMaterial, with
 * the off colour above an underline in the on colour. Otherwise it paints the flat off colour, so
 * the underline disappears.
 */
package com.obvizo.v2.views.sorting;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;

import com.obvizo.v2.utils.Utils;

/**
 * Class for 'Material' sorting style's item
 */
public class SortingTabMaterialItem extends SortingTabItem {
	
	LayerDrawable mSelectedDrawable;
	
	public SortingTabMaterialItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SortingTabMaterialItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SortingTabMaterialItem(Context context) {
		super(context);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void refreshItemColor(boolean isSelected) {
		if (isSelected) {
			if (Utils.hasJellyBean_API16()) {
				setBackground(mSelectedDrawable);
			} else {
				setBackgroundDrawable(mSelectedDrawable);
			}
		} else {
			// mBackgroundOnColor is not read here. The on colour reaches this item only through
			// mSelectedDrawable, which is null unless SortingTabMaterial built the item.
			setBackgroundColor(mBackgroundOffColor);
		}
		setTextColor(isSelected ? mTitleOnColor : mTitleOffColor);
	}
}
