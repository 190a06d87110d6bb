/*
 * Binds an article or a native ad into a spaced cell with a large image, a title, a subtitle, a
 * sponsored badge and a decorative arrow. It follows the same two steps as the slideshow cell:
 * initUI runs once to style the views and store flags, then refresh runs per item. Plain articles
 * load the large thumbnail, hide the badge and release the ad held before. Ad items show the ad
 * body, the cover image and the badge, and register the cell with the ad. mAd holds the ad bound
 * last, for getAd.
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
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.obvizo.flashpresse.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.AspectRatioImageView;

public class ArticleListVisuelsCell extends CommonSpacedCell {
	private String mSectionId;
	private boolean mShowInfos;
	private boolean mShowSummary;
	private int mCesureOffset;
	private TextView mTitle;
	private TextView mSubtitle;
	public AspectRatioImageView mIcon;
	private int mTitleColor;
	private ImageView mSponsored;
	private NativeAd mAd;
	private Context mContext;

	public ArticleListVisuelsCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewGroup vg = (ViewGroup)this.findViewById(R.id.cell_content);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.article_list_6_visuels_cell, vg, true);
	}

	public ArticleListVisuelsCell(Context context) {
		super(context);
		ViewGroup vg = (ViewGroup)this.findViewById(R.id.cell_content);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.article_list_6_visuels_cell, vg, true);
	}
	
	public ArticleListVisuelsCell(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		ViewGroup vg = (ViewGroup)this.findViewById(R.id.cell_content);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.article_list_6_visuels_cell, vg, true);
	}

	
	/**
	 * Must run before refresh. cellMargin goes to the spaced parent cell, and isRtl comes from the
	 * caller here rather than being read from section settings.
	 */
	public void initUI(Context context, boolean showInfos, boolean showSummary, int cesureOffset,
			Typeface titleTypeface, int titleSize, int titleColor,
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor,
			int backgroundColor,
			int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, String sectionId, int cellMargin, boolean isRtl) {
		
		super.initUI(context, borderColor, divider, separatorColor, backgroundColor, cellMargin);
		
		mContext = context;
		mSectionId = sectionId;
		mShowInfos = showInfos;
		mShowSummary = showSummary;
		mCesureOffset = cesureOffset;
		mTitleColor = titleColor;
		
		mTitle = (TextView)findViewById(R.id.article_title);
		mSubtitle = (TextView)findViewById(R.id.article_subtitle);
		
		mIcon = (AspectRatioImageView)this.findViewById(R.id.article_icon);
		// Turns on the image view's aspect-ratio mode through setIs169.
		mIcon.setIs169(true);
		
		ImageView arrow = (ImageView)findViewById(R.id.arrow);
		
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeface);
		mTitle.setTextSize(titleSize);
		// Title and subtitle take the cell background color on their own backgrounds, as the arrow
		// does below.
		mTitle.setBackgroundColor(backgroundColor);
		
		mSubtitle.setTextColor(subtitleColor);
		mSubtitle.setTypeface(subtitleTypeface);
		mSubtitle.setTextSize(subtitleSize);
		mSubtitle.setBackgroundColor(backgroundColor);
		
		mSponsored = (ImageView)findViewById(R.id.article_sponsored);
		
        if (isRtl)
        {
        	mTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			mSubtitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
		
		
		// The arrow is tinted once here with backgroundColor; refresh never touches it.
		arrow.setImageBitmap(UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.arrow_visuels), backgroundColor));
	}
	
	public void refresh(GBItem item, Bitmap defaultIcon){
		// The item must be a GBArticle, or this cast throws ClassCastException.
		GBArticle article = (GBArticle)item;

		// Pub Facebook

		if(article.getNativeAd() == null) {
			mTitle.setText(article.getTitle());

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

			// Hide sponsored label and release a previous ad
			mSponsored.setVisibility(View.GONE);
			// Unregisters the previous ad so the reused cell no longer serves as that ad's view.
			if (mAd != null)
				mAd.unregisterView();
			mAd = null;

			// Charge l'image
			DataManager.instance().loadItemImage(article.getLargeThumbnail(), mIcon, defaultIcon);
		} else {
			// Saved for getAd until a plain article is bound.
			mAd = article.getNativeAd();

			// Set title and body text
			mTitle.setText(article.getTitle());

			mSubtitle.setText(article.getBody());
			mSubtitle.setVisibility(View.VISIBLE);

			// Replaces the image of the previous binding before the ad's cover image is requested.
			mIcon.setImageBitmap(defaultIcon);

			// Charge l'image
			DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, defaultIcon);

			// Display sponsored icon
			mSponsored.setImageBitmap(UiUtils.createColoredBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sponsored), mTitleColor));
			// Unlike the slideshow cell, the badge keeps its layout position here, because there
			// is no thumbnail side to avoid.
			mSponsored.setVisibility(View.VISIBLE);

			// Register the object to handle the tracking of impressions and onclick
			article.getNativeAd().registerViewForInteraction(this);
		}
	}

	/**
	 * Returns the native ad shown, or null if this cell shows a plain article or nothing yet.
	 */
	public NativeAd getAd() {
		return mAd;
	}
	
	
}
