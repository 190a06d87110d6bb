/*
 * Binds either an article or a native ad into a cell with a title, a subtitle, a thumbnail on the
 * left or right, and a sponsored badge. initUI runs once to pick the views, apply fonts, colors,
 * sizes, RTL alignment and thumbnail size, and store the display flags. refresh then runs per item
 * and branches on whether the article carries a NativeAd. Plain articles hide the badge, release
 * the ad held before, and fill the subtitle from infos or summary. Ad items show the ad body and
 * the badge and register the cell with the ad. mAd holds the ad bound last and is exposed by
 * getAd.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.obvizo.flashpresse.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;

public class ArticleListSlideshowCell2 extends CommonCell2 {
	
	
	private String mSectionId;
	private boolean mShowInfos;
	private boolean mShowSummary;
	/**
	 * Passed to getSummaryWithCesure when summaries are shown.
	 */
	private int mCesureOffset;
	private TextView mTitle;
	public ImageView mIcon;
	private TextView mSubtitle;
	private int mTitleColor;
	private ImageView mSponsored;
	/**
	 * Used in refresh to decide which side the sponsored badge is pinned to.
	 */
	private SettingsConstants.ThumbPosition mThumbPosition;
	private Context mContext;
	private NativeAd mAd;

	public ArticleListSlideshowCell2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewGroup vg = (ViewGroup)this.findViewById(R.id.cell_content);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.article_list_4_slideshow_cell_2, vg, true);
	}

	public ArticleListSlideshowCell2(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewGroup vg = (ViewGroup)this.findViewById(R.id.cell_content);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.article_list_4_slideshow_cell_2, vg, true);
	}

	public ArticleListSlideshowCell2(Context context) {
		super(context);
		ViewGroup vg = (ViewGroup)this.findViewById(R.id.cell_content);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.article_list_4_slideshow_cell_2, vg, true);
	}


	
	/**
	 * Must be called before refresh, which relies on the views and flags stored here. When
	 * showThumb is false the icon is hidden, but refresh still loads images into it.
	 */
	public void initUI(Context context, boolean showInfos, boolean showSummary, 
			boolean showThumb,
			Typeface titleTypeface, int titleSize, int titleColor,
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor,
			int backgroundColor,
			SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPos,
			int cesureOffset, 
			int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, String sectionId) {
		
		super.initUI(context, borderColor, divider, separatorColor, sectionId, backgroundColor);
		
		mContext = context;
		mSectionId = sectionId;
		
		addCommonPadding();
		
		mTitle = (TextView)findViewById(R.id.article_title);
		mSubtitle = (TextView)findViewById(R.id.article_infos);
		
		// RTL
		if (Settings.getGbsettingsSectionsIsrtl(sectionId))
		{
			mTitle.setGravity(Gravity.RIGHT);
			mSubtitle.setGravity(Gravity.RIGHT);
		}
		
		// The layout has two icon views; LEFT picks the left one and any other position picks the
		// right one, which is then made visible.
		mIcon = (thumbPos == SettingsConstants.ThumbPosition.LEFT ? (ImageView)findViewById(R.id.article_icon_left) : (ImageView)findViewById(R.id.article_icon_right));
		mIcon.setVisibility(View.VISIBLE);
		
		mShowInfos = showInfos;
		mShowSummary = showSummary;
		mCesureOffset = cesureOffset;
		mTitleColor = titleColor;
		mThumbPosition = thumbPos;
		
		mSponsored = (ImageView)findViewById(R.id.article_sponsored);
		
		// Size du thumbnail
		ViewGroup.LayoutParams params = mIcon.getLayoutParams();
		
		if (showThumb)
		{
			// Only SQUARE and WIDE set a size; any other format keeps the size from the inflated
			// layout.
			switch(thumbFormat)
			{
				case SQUARE:
					params.width = this.getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_w);
					params.height = this.getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_h);
					break;
					
				case WIDE:
					params.width = this.getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_w);
					params.height = this.getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_h);
					break;
					
					
			}
			
			mIcon.setLayoutParams(params);
		} else {
			mIcon.setVisibility(View.GONE);
		}
		
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeface);
		// TextView.setTextSize with a single number takes scaled sp units.
		mTitle.setTextSize(titleSize);
		
		mSubtitle.setTextColor(subtitleColor);
		mSubtitle.setTypeface(subtitleTypeface);
		mSubtitle.setTextSize(subtitleSize);
	}
	
	
	public void refresh(GBItem item, Bitmap defaultIcon){
		// The item must be a GBArticle, or this cast throws ClassCastException.
		GBArticle article = (GBArticle)item;

		// Pub Facebook

		if(article.getNativeAd() == null) {
			mTitle.setText(article.getTitle());

			// Hide Sponsored label and release a previous ad
			mSponsored.setVisibility(View.GONE);
			// Unregisters the previous ad before dropping the reference, so the reused cell stops
			// acting as that ad's view.
			if (mAd != null)
				mAd.unregisterView();
			mAd = null;

			// Subtitle
			if (mShowInfos)
			{
				mSubtitle.setText(article.formatSubtitle(mSectionId));
				mSubtitle.setVisibility(View.VISIBLE);
			}
			else if (mShowSummary)
			{
				mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
				mSubtitle.setVisibility(View.VISIBLE);
			}
			else
			{
				mSubtitle.setVisibility(View.GONE);
			}

			// Uses the small thumbnail, unlike the visuels cell, which loads the large one.
			DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
		} else {
			// Kept so callers can reach the ad shown in this cell through getAd, until a plain
			// article is bound.
			mAd = article.getNativeAd();

			mTitle.setText(article.getTitle());

			// For an ad, the subtitle always shows the ad body, whatever the infos and summary
			// flags say.
			mSubtitle.setText(article.getBody());
			mSubtitle.setVisibility(View.VISIBLE);

			// Replaces the image left from the previous binding before the cover image is
			// requested.
			mIcon.setImageBitmap(defaultIcon);

			// Show Sponsored label
			mSponsored.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams sponsoredLayoutParams = (RelativeLayout.LayoutParams) mSponsored.getLayoutParams();

			// A left thumbnail moves the label to the right edge, else the rule is removed.
			if(mThumbPosition == SettingsConstants.ThumbPosition.LEFT)
				sponsoredLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			else
				sponsoredLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

			mSponsored.setLayoutParams(sponsoredLayoutParams);
			// The badge bitmap is decoded from resources and tinted with the title color on each
			// ad refresh.
			mSponsored.setImageBitmap(UiUtils.createColoredBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sponsored), mTitleColor));

			// Charge l'image
			DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, defaultIcon);



			// Register the object to handle the tracking and onclick
			article.getNativeAd().registerViewForInteraction(this);
		}
	}

	/**
	 * Returns the native ad shown, or null if the cell shows a plain article or nothing yet.
	 */
	public NativeAd getAd() {
		return mAd;
	}

}
