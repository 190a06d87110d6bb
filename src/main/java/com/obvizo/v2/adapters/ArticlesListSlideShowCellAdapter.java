/*
 * Builds each slideshow page in code rather than from a layout: a dark frame holding a
 * centre-cropped image and a title strip pinned to the bottom, while DataManager fetches the image
 * off the main thread. The caller replaces the whole item list through refresh and must then call
 * notifyDataSetChanged. Because every page reports POSITION_NONE, the pager then rebuilds all
 * pages.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the slideshow cell: one per article, its large thumbnail with its title over the bottom.
 */
public class ArticlesListSlideShowCellAdapter extends PagerAdapter {

	private final String mSectionId;
	/**
	 * Starts empty, so getCount is 0 before the first refresh.
	 */
	private List<GBItem> mItems = new ArrayList<GBItem>();

	public ArticlesListSlideShowCellAdapter(String sectionId) {
		mSectionId = sectionId;
	}

	public void refresh(List<GBItem> items) {
		// Each item must be a GBArticle, since instantiateItem casts it.
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** The page's background shows until the thumbnail is loaded. */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GBArticle article = (GBArticle) mItems.get(position);
		Context context = container.getContext();
		FrameLayout page = new FrameLayout(context);
		page.setBackgroundColor(Color.DKGRAY);

		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		page.addView(image);

		TextView title = new TextView(context);
		title.setText(article.getTitle());
		title.setTextColor(Color.WHITE);
		// 0x99 of 0xFF alpha is about 60% opaque black, so the image still shows faintly behind
		// the text.
		title.setBackgroundColor(0x99000000);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.cell_common_padding);
		title.setPadding(padding, padding, padding, padding);
		// In right-to-left sections the title hugs the right edge.
		if (Settings.getGbsettingsSectionsIsrtl(mSectionId)) {
			title.setGravity(Gravity.RIGHT);
		}
		page.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		container.addView(page);
		// The image view is tagged with the large thumbnail URL, which the loader checks before
		// showing its result; a null URL leaves only the background.
		DataManager.instance().loadItemImage(article.getLargeThumbnail(), image, null);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** Pages are made again after a refresh, so they show the new items. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
