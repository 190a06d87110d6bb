/*
 * Lays out one list cell that shows an article as a title, an optional subtitle line and a
 * thumbnail on the left or right. When the item carries a native ad, the cell shows the ad in the
 * same views with a tinted sponsored badge instead. Each constructor inflates the cell layout into
 * the cell_content container that the superclass built. initUI then looks up the views, stores the
 * display options and sizes the thumbnail, and refresh binds one item each time the cell is
 * reused. initUI must run before refresh or getDimensions, because both read the fields it sets.
 * mAd holds the ad registered on this view so a later refresh with a normal article can unregister
 * it.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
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
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;

public class ArticleListClassicUneCell extends CommonCell2 {

    private ImageView mIcon;
    private TextView mTitle;
    private TextView mSubtitle;
    private ImageView mSponsored;

    private boolean mShowInfos;
    private boolean mShowSummary;
    /**
     * Passed unchanged to getSummaryWithCesure when the summary is shown instead of the infos
     * line.
     */
    private int mCesureOffset;


    /**
     * The ad registered on this view by the last refresh, or null when the last item was a normal
     * article; getAd returns it.
     */
    private NativeAd mAd;
    private Context mContext;
    private String mSectionId;
    /**
     * Chooses the title styling in initUI and the dimension resources in getDimensions.
     */
    boolean mIsUne;

    SettingsConstants.ThumbFormat mThumbFormat;
    private SettingsConstants.ThumbPosition mThumbPosition;
    private int mTitleColor;

    public ArticleListClassicUneCell(final Context context){
        super(context);
        // cell_content is looked up in the hierarchy made by the superclass constructor, so the
        // inflated layout becomes its child; each constructor repeats these two steps.
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_2_classicune_cell, vg, true);
    }
    public ArticleListClassicUneCell(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_2_classicune_cell, vg, true);
    }

    public ArticleListClassicUneCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_2_classicune_cell, vg, true);
    }

    public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, Typeface titleUneTypeface, int titleUneSize, int titleUneColor, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor, SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition, int cesureOffset, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, boolean isUne, String sectionId, boolean isRtl) {

        super.initUI(c, borderColor, divider, separatorColor, sectionId, backgroundColor);
        mContext = c;
        addCommonPadding();


        mSectionId = sectionId;
        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_infos);
        // Only one of the two image views is used; any position other than LEFT selects the
        // right-hand one.
        mIcon = (thumbPosition == SettingsConstants.ThumbPosition.LEFT) ? (ImageView) findViewById(R.id.article_icon_left) : (ImageView) findViewById(R.id.article_icon_right);
        mIcon.setVisibility(View.VISIBLE);

        mShowInfos = showInfos;
        mShowSummary = showSummary;
        mCesureOffset = cesureOffset;
        mIsUne = isUne;
        mThumbFormat = thumbFormat;
        mThumbPosition = thumbPosition;
        mTitleColor = titleColor;

        ViewGroup.LayoutParams params = mIcon.getLayoutParams();

        if(!showThumb) {
            mIcon.setVisibility(View.GONE);
        }else{
            // getDimensions reads mIsUne and mThumbFormat, so this call must come after those
            // fields are assigned above.
            Point dimens = getDimensions();
            params.width = dimens.x;
            params.height = dimens.y;
            mIcon.setLayoutParams(params);

        }
        // isUne switches all three title settings between the Une values and the normal ones,
        // while the subtitle styling is the same either way.
        mTitle.setTextColor((!isUne ? titleColor : titleUneColor));
        mTitle.setTypeface((!isUne ? titleTypeface : titleUneTypeface));
        mTitle.setTextSize(isUne ? titleUneSize : titleSize);

        mSponsored = (ImageView) findViewById(R.id.article_sponsored);
        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);

        // Only text gravity changes for right-to-left; the thumbnail side still follows
        // thumbPosition.
        if(isRtl) {
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Returns the thumbnail size in pixels from one of four dimension pairs, picked by mIsUne and
     * then mThumbFormat. A format matched by neither case leaves both values at 0, giving Point(0,
     * 0).
     */
    public Point getDimensions() {
        int width = 0;
        int height = 0;
        if(mIsUne) {
            switch (mThumbFormat) {
                case SQUARE:
                    width = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_square_w);
                    height = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_square_h);
                    break;
                case WIDE:
                    width = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_rectangle_w);
                    height = getResources().getDimensionPixelSize(R.dimen.article_une_classic_une_icon_rectangle_h);
                    break;
            }
        }else{
            switch (mThumbFormat) {
                case SQUARE:
                    width = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_square_w);
                    height = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_square_h);
                    break;
                case WIDE:
                    width = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_rectangle_w);
                    height = getResources().getDimensionPixelSize(R.dimen.article_une_classic_icon_rectangle_h);
                    break;
            }
        }
        return new Point(width,height);
    }


    public void refresh(final GBItem item, final Bitmap defaultIcon)
    {
        // The item must be a GBArticle, or the cast throws ClassCastException.
        final GBArticle article = (GBArticle)item;

        if(article.getNativeAd()==null) {

            mTitle.setText(article.getTitle());


            // mShowInfos wins when both flags are set; with neither flag set, the subtitle is
            // GONE.
            if (mShowInfos) {
                mSubtitle.setText(article.formatSubtitle(mSectionId));
                mSubtitle.setVisibility(View.VISIBLE);
            } else if (mShowSummary) {
                mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
                mSubtitle.setVisibility(View.VISIBLE);
            } else {
                mSubtitle.setVisibility(View.GONE);
            }
            // Cells are recycled, so the badge shown for a previous ad item has to be hidden again
            // here, and that ad released.
            mSponsored.setVisibility(View.GONE);
            if (mAd != null)
                mAd.unregisterView();
            mAd = null;
            DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
        }else{
            // The ad is stored first so that a later refresh with a normal article can unregister
            // it.
            mAd = article.getNativeAd();
            mTitle.setText(article.getTitle());

            mSubtitle.setText(article.getBody());
            mSubtitle.setVisibility(View.VISIBLE);
            // The default bitmap is shown at once, and then loadItemImage below gets the ad's
            // cover image URL for the same view.
            mIcon.setImageBitmap(defaultIcon);
            mSponsored.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams sponsoredLayoutParams = (RelativeLayout.LayoutParams) mSponsored.getLayoutParams();
            // With the thumbnail on the left, the badge is pinned to the right edge, else the rule
            // is removed.
            if (mThumbPosition == SettingsConstants.ThumbPosition.LEFT) {
                sponsoredLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                sponsoredLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            }
            mSponsored.setLayoutParams(sponsoredLayoutParams);

            // The sponsored drawable is decoded and tinted on every ad refresh, using the normal
            // title color even when isUne chose a different title color.
            mSponsored.setImageBitmap(UiUtils.createColoredBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sponsored), mTitleColor));
            DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, defaultIcon);
            // The whole cell is registered with the ad, not only the icon or the title.
            article.getNativeAd().registerViewForInteraction(this);
        }
    }
    public NativeAd getAd(){
        return mAd;
    }
}
