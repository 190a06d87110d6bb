/*
 * Capsule-style strip. For each item it builds two rounded, inset backgrounds, one in the on
 * colour and one in the off colour. It hands both to a SortingTabCapsuleItem, which swaps between
 * them on selection.
 */
package com.obvizo.v2.views.sorting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.obvizo.flashpresse.R;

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

	@Override
	protected SortingTabItem createItem(int backgroundOffColor, int backgroundOnColor) {
		SortingTabCapsuleItem item = new SortingTabCapsuleItem(getContext());
		// The two drawables are built per item, so each item owns its own pair.
		item.mOnDrawable = createCapsule(backgroundOnColor);
		item.mOffDrawable = createCapsule(backgroundOffColor);
		return item;
	}

	/**
	 * A rounded shape in the colour, inset so that neighbouring capsules stand apart.
	 */
	private LayerDrawable createCapsule(int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		// getDimension keeps the radius as float pixels, while the gap below is rounded to whole
		// pixels for setLayerInset.
		shape.setCornerRadius(getResources().getDimension(R.dimen.sorting_tab_capsule_radius));
		LayerDrawable capsule = new LayerDrawable(new Drawable[] { shape });
		int gap = getResources().getDimensionPixelSize(R.dimen.sorting_tab_capsule_gap);
		// The same gap is applied on every side. A 4px gap on a 100x40 item draws the shape at
		// 92x32, leaving 8px between neighbouring capsules.
		capsule.setLayerInset(0, gap, gap, gap, gap);
		return capsule;
	}
	
}
