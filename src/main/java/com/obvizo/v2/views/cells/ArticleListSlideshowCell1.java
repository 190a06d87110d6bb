/*
 * Builds a list cell that shows items in a horizontal pager with a row of round indicator dots
 * that marks the current page. initUI must run first: it reads dot sizes and colors, wires the
 * pager's page-change and click listeners, and creates the adapter. refresh then rebuilds one dot
 * per item and hands the items to the adapter. setSelection stores currentIndex and recolors the
 * dots; it runs on each page selection and after each refresh. A pager click reports currentIndex
 * to the SlideshowListener.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.adapters.ArticlesListSlideShowCellAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CustomViewPager;

import java.util.List;

public class ArticleListSlideshowCell1  extends CommonCell2 implements CustomViewPager.OnPagerListener {

	private CustomViewPager pager;
	private ArticlesListSlideShowCellAdapter pageAdapter;
	private SlideshowListener listener;
	private ViewGroup mContainer;
	private int mDotSpacing;
	private int mOnColor;
	private int mOffColor;
	private int mDotDiameter;
	/**
	 * Index of the highlighted dot and the position reported on click; refresh reapplies it, so
	 * the highlight survives a reload of the items.
	 */
	public int currentIndex = 0;
	
	public ArticleListSlideshowCell1(Context context) {
		super(context);
		// cell_content belongs to the layout built by the superclass constructor, so the slideshow
		// layout is attached inside it; the other two constructors do the same.
		ViewGroup vg = (ViewGroup)this.findViewById(R.id.cell_content);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.article_list_4_slideshow_cell_1, vg, true);
	}
	
	public ArticleListSlideshowCell1(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewGroup vg = (ViewGroup)this.findViewById(R.id.cell_content);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.article_list_4_slideshow_cell_1, vg, true);
	}

	public ArticleListSlideshowCell1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewGroup vg = (ViewGroup)this.findViewById(R.id.cell_content);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.article_list_4_slideshow_cell_1, vg, true);
	}
	
	/**
	 * Must run before refresh or setSelection, which use mContainer, pageAdapter and the dot sizes
	 * and colors set here.
	 */
	public void initUI(Context context, String pSectionId, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, boolean isUne, SlideshowListener pListener, int cellBackgroundColor)
	{
		super.initUI(context, borderColor, divider, separatorColor, pSectionId, cellBackgroundColor);
		mDotSpacing = context.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_spacing);
		mDotDiameter = context.getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_diameter);
		pager = (CustomViewPager)findViewById(R.id.slideshow_viewpager);
		pager.setOnPagerListener(this);
		pager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				// Keeps the dot highlight in step with the page the user swipes to.
				setSelection(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		listener = pListener;
		pageAdapter = new ArticlesListSlideShowCellAdapter(pSectionId);
		pager.setAdapter(pageAdapter);
		

		
		mOnColor = Settings.getGbsettingsSectionsPagercolor(pSectionId);
		mOffColor = Settings.getGbsettingsSectionsPageroffcolor(pSectionId);
		// Only the off color gets the section's pager opacity; the on color stays as configured.
		mOffColor = UiUtils.addOpacity(mOffColor, Settings.getGbsettingsSectionsPageropacity(pSectionId));
		
		mContainer = (LinearLayout) findViewById(R.id.pager_container);
		// Resets currentIndex to 0 before any items are bound.
		setSelection(0);
	}
	
	public void refresh(List<GBItem> pItems, Bitmap defaultIcon, Activity activity)
	{
		// Drops the old dots so the dot count matches the new list; without this, each refresh
		// would add another full row.
		mContainer.removeAllViews();
		// One indicator dot per item
		
		for (int i = 0 ; i < pItems.size() ; i++)
		{
			// Each dot is a mDotDiameter square followed by a mDotSpacing right margin, so 3 items
			// give three dots with a gap after each.
			LinearLayout.LayoutParams lp = 
					new LinearLayout.LayoutParams(mDotDiameter, mDotDiameter);
			lp.setMargins(0, 0, mDotSpacing, 0);
			
			ImageView iv = new ImageView(this.getContext());
			iv.setLayoutParams(lp);
	        
			// Each dot needs its own ShapeDrawable, because setSelection casts the drawable and
			// changes its paint color; one shared drawable would paint every dot the same.
			ShapeDrawable dotDrawable = new ShapeDrawable(new OvalShape());
			dotDrawable.setIntrinsicHeight(mDotDiameter);
			dotDrawable.setIntrinsicWidth(mDotDiameter);
			
			iv.setImageDrawable(dotDrawable);
	        mContainer.addView(iv);
		}
		
		// The adapter is refreshed before setSelection, because setSelection loops up to
		// pageAdapter.getCount(); with the old count, dots past it would not be colored.
		pageAdapter.refresh(pItems);
		setSelection(currentIndex);
		pageAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Matches dots to positions by child index. For example, with a count of 4 and newIndex 2, dot
	 * 2 gets mOnColor and dots 0, 1 and 3 get mOffColor. The null check skips positions that have
	 * no dot.
	 */
	public void setSelection(int newIndex)
	{
		this.currentIndex = newIndex;
		
		for (int i = 0 ; i < pageAdapter.getCount() ; i++)
		{
			ImageView iv = (ImageView)mContainer.getChildAt(i);
			if (iv != null)
			{
				ShapeDrawable circle = (ShapeDrawable)iv.getDrawable();
				
				int color = (i == currentIndex ? mOnColor : mOffColor);
				
				circle.getPaint().setColor(color);
				// Changing the paint color alone does not redraw the view, so each dot is
				// invalidated.
				iv.invalidate();
			}
		}
	}
	
	
	public interface SlideshowListener {
		void onClickItem(int pSelection);
	}

	@Override
	public void onPagerClick() {
		// Reports the last selected page to the listener passed to initUI.
		listener.onClickItem(currentIndex);
	}

	/**
	 * Scroll and fling events are ignored by this cell.
	 */
	@Override
	public void onScroll(float f) {
		
	}

	@Override
	public void onFling(float f) {
		
	}


}
