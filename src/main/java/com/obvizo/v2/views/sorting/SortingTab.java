/*
 * A horizontally scrolling strip of sorting tabs. Each constructor inflates the sorting_tab layout
 * into the view. setItems rebuilds that layout's root with one item per title, and setSelection
 * lights one item and dims the others. Subclasses choose the kind of item through createItem, and
 * each item paints its own state in refreshItemColor. setItems must run before setSelection, since
 * mItems stays null until then.
 */
package com.obvizo.v2.views.sorting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obvizo.flashpresse.R;

import java.util.ArrayList;
import java.util.List;

public class SortingTab extends HorizontalScrollView {

	private static final String TAG = SortingTab.class.getSimpleName();
	
	/**
	 * Kept in the same order as the strip's children, so an index given to setSelection matches
	 * the item's on-screen position.
	 */
	protected List<SortingTabItem> mItems;
	
	public SortingTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.sorting_tab, this, true);
	}

	public SortingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.sorting_tab, this, true);
	}
	
	public SortingTab(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.sorting_tab, this, true);
	}
	
	public void setSelection(int selectedTab) {
		for(SortingTabItem itemView : mItems) {
			// Items are compared by identity. With three items and selectedTab 1, item 1 gets true
			// and items 0 and 2 get false. An index outside the list makes get throw.
			itemView.refreshItemColor(mItems.get(selectedTab) == itemView);
		}
	}

	/**
	 * Fills the strip with one item of the style's kind per title, in the given colours. No item is
	 * lit until setSelection is called.
	 */
	public void setItems(List<String> titles, int titleOffColor, int backgroundOffColor, int titleOnColor, int backgroundOnColor) {
		// The inflated layout's root must be a LinearLayout, or this cast fails.
		LinearLayout strip = (LinearLayout) getChildAt(0);
		int padding = getResources().getDimensionPixelSize(R.dimen.sorting_tab_item_padding);
		// Clearing the views and starting a new list makes a second call replace the items rather
		// than append to them.
		strip.removeAllViews();
		mItems = new ArrayList<SortingTabItem>();
		for (String title : titles) {
			// The background colours are passed in so that styles which build drawables at
			// creation can use them.
			SortingTabItem item = createItem(backgroundOffColor, backgroundOnColor);
			item.mTitleOffColor = titleOffColor;
			item.mBackgroundOffColor = backgroundOffColor;
			item.mTitleOnColor = titleOnColor;
			item.mBackgroundOnColor = backgroundOnColor;
			item.setText(title);
			item.setPadding(padding, padding, padding, padding);
			strip.addView(item);
			mItems.add(item);
		}
	}

	/**
	 * The item of the strip's style; each style gives its own.
	 */
	protected SortingTabItem createItem(int backgroundOffColor, int backgroundOnColor) {
		// The base item's refreshItemColor does nothing, so a plain SortingTab never shows a
		// selection.
		return new SortingTabItem(getContext());
	}
}
