/*
 * Lays out a spaced grid cell that shows one article with a large thumbnail, a title and an
 * optional subtitle. When the item carries a native ad, the cell shows the ad in the same views
 * with a tinted sponsored badge. Each constructor inflates the layout into the cell_content
 * container made by the superclass. initUI looks up and styles the views, and refresh binds each
 * item, so initUI has to run first. mAd tracks the ad registered on this view, so a later refresh
 * with a normal article can unregister it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.obvizo.flashpresse.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;

public class ArticleListGridUneCell1 extends CommonSpacedCell {

	public ImageView mIcon;
    private TextView mTitle;
    private TextView mSubtitle;
    private ImageView mSponsored;

    private boolean mShowInfos;
    private boolean mShowSummary;
    private int mCesureOffset;

    private Context mContext;
    private String mSectionId;
    private NativeAd mAd;

    private int mTitleColor;

    public ArticleListGridUneCell1(final Context context){
        super(context);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_5_gridune_cell_1, vg, true);
    }

    public ArticleListGridUneCell1(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_5_gridune_cell_1, vg, true);
    }

    public ArticleListGridUneCell1(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_5_gridune_cell_1, vg, true);
    }

    public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, int cesureOffset, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, String sectionId, boolean isRtl) {

        super.initUI(c, borderColor, divider, separatorColor, backgroundColor, 0);
        mContext = c;

        mSectionId = sectionId;
        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_subtitle);
        mIcon = (ImageView) findViewById(R.id.article_icon);
        mSponsored = (ImageView) findViewById(R.id.article_sponsored);

        mShowInfos = showInfos;
        mShowSummary = showSummary;

        mCesureOffset = cesureOffset;

        mTitleColor = titleColor;
        if(isRtl) {
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }
        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleSize);
        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);

        // A hidden thumbnail is GONE and takes no space, but refresh still hands images to
        // loadItemImage for that view.
        mIcon.setVisibility(showThumb ? LinearLayout.VISIBLE : LinearLayout.GONE);
    }

    public void refresh(final GBItem item, final Bitmap defaultIcon)
    {

        // The item must be a GBArticle, or the cast throws ClassCastException.
        final GBArticle article = (GBArticle)item;
        if(article.getNativeAd()==null) {

            mTitle.setText(article.getTitle());

            // Cells are recycled, so the badge left over from a previous ad binding has to be
            // hidden, and that ad released.
            mSponsored.setVisibility(View.GONE);
            if (mAd != null)
                mAd.unregisterView();
            mAd = null;

            // mShowInfos takes priority over mShowSummary; with neither flag set, the subtitle is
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
            // Loads the large thumbnail, where the classic cell loads the regular one.
            DataManager.instance().loadItemImage(article.getLargeThumbnail(), mIcon, defaultIcon);
        }else{
            mAd = article.getNativeAd();
            mTitle.setText(article.getTitle());

            mSubtitle.setText(article.getBody());
            mSubtitle.setVisibility(View.VISIBLE);
            // The default bitmap shows first, and then the cover image URL is handed to
            // loadItemImage for the same view.
            mIcon.setImageBitmap(defaultIcon);
            mSponsored.setVisibility(View.VISIBLE);
            // Tinted with the title color, so the badge matches the title text.
            mSponsored.setImageBitmap(UiUtils.createColoredBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sponsored), mTitleColor));
            DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, defaultIcon);
            // The whole cell is registered with the ad, as in the other cells.
            article.getNativeAd().registerViewForInteraction(this);
        }
    }

    /**
     * Null after a normal article has been bound, otherwise the ad from the last ad refresh.
     */
    public NativeAd getAd(){
        return mAd;
    }

}
