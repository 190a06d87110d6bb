package com.obvizo.v2.views.sorting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.obvizo.flashpresse.R;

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

	/**
	 * The selected drawable is the off colour over the on colour, lifted off the bottom by the
	 * underline's height so that the on colour shows there as a line.
	 */
	@Override
	protected SortingTabItem createItem(int backgroundOffColor, int backgroundOnColor) {
		SortingTabMaterialItem item = new SortingTabMaterialItem(getContext());
		item.mSelectedDrawable = new LayerDrawable(new Drawable[] { new ColorDrawable(backgroundOnColor), new ColorDrawable(backgroundOffColor) });
		item.mSelectedDrawable.setLayerInset(1, 0, 0, 0, getResources().getDimensionPixelSize(R.dimen.sorting_tab_underline_height));
		return item;
	}

}
