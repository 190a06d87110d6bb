/*
 * Builds a list row that shows two articles side by side as equal-width grid cells, with a fixed
 * spacer between them. initUI builds the row in code: it sets the row height from a dimension
 * resource, creates a left and a right InnerCell with the same styling, and adds them around the
 * spacer. refresh hands each half one article and its list position, and a null article makes that
 * half invisible while keeping its space. Each InnerCell renders its title and subtitle into a
 * single TextView using reusable spans. When the article carries a native ad, the cell shows it
 * with a sponsored container, and on a click it reports its stored position to the listener.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.obvizo.flashpresse.R;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.utils.CustomTypefaceSpan;
import com.obvizo.v2.utils.UiUtils;

public class ArticleListGridCell2 extends LinearLayout {

    private InnerCell mLeftCell;
    private InnerCell mRightCell;

    /**
     * Stored by initUI and handed to both halves on every refresh, where formatSubtitle uses it.
     */
    private String mSectionId;

    public ArticleListGridCell2(final Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ArticleListGridCell2(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArticleListGridCell2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, int cesureOffset, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int previewBgColor, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor, int separatorThickness, VideosListGridUneAdapter.GridUneListener pListener, String sectionId, boolean isRtl) {

        mSectionId = sectionId;

        // Only showThumb decides the row height; the row gets AbsListView.LayoutParams, the type a
        // list view expects for its direct children.
        int cellHeight = c.getResources().getDimensionPixelSize(showThumb ? R.dimen.article_grid_cell_h : R.dimen.article_grid_cell_nothumb_h);
        AbsListView.LayoutParams lpGlobal = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight);
        setLayoutParams(lpGlobal);
        setOrientation(HORIZONTAL);

        mLeftCell = new InnerCell(c);
        mLeftCell.initUI(c, showInfos, showSummary, showThumb, cesureOffset, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, previewBgColor, borderColor, separatorType, separatorColor, pListener, isRtl);
		// Both halves use weight 1 from a width of 0, so they split the width equally whatever
		// their content. The spacer between them takes a fixed separatorThickness.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		mLeftCell.setLayoutParams(llp);
        addView(mLeftCell);

        View spacer = new View(c);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(separatorThickness, LinearLayout.LayoutParams.MATCH_PARENT);
        spacer.setLayoutParams(lp);
        addView(spacer);


        mRightCell = new InnerCell(c);
        mRightCell.initUI(c, showInfos, showSummary, showThumb, cesureOffset, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, previewBgColor, borderColor, separatorType, separatorColor, pListener, isRtl);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        mRightCell.setLayoutParams(rlp);
        addView(mRightCell);

        // The bottom padding equals the spacer width, so the gap below the row matches the gap
        // between the halves, and the transparent background shows through both gaps.
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, 0, 0, separatorThickness);
    }

    /**
     * Either article may be null, and then that half hides itself. The positions are stored in
     * each half for its click listener.
     */
    public void refresh(GBArticle articleLeft, GBArticle articleRight, Bitmap iconDefault, int leftItemPosition, int rightItemPosition) {
        mLeftCell.refresh(articleLeft, iconDefault, leftItemPosition, mSectionId);
        mRightCell.refresh(articleRight, iconDefault, rightItemPosition, mSectionId);
    }


    public InnerCell getLeftCell(){
        return mLeftCell;
    }

    public InnerCell getRightCell(){
        return mRightCell;
    }
    /**
     * One half of the row, inflated from its own layout. Its styling spans are built once in
     * initUI and then attached to a new text on every refresh.
     */
    public class InnerCell extends RelativeLayout
    {
        private Context mContext;
        private TextView mTitleAndDescription;
        /**
         * The title and subtitle span trios. Each one is set on the text of each refresh, so
         * changing the styling means changing these objects.
         */
        private ForegroundColorSpan mTitleForegroundColorSpan;
        private AbsoluteSizeSpan mTitleAbsoluteSizeSpan;
        private CustomTypefaceSpan mTitleCustomTypefaceSpan;
        private ForegroundColorSpan mSubtitleForegroundColorSpan;
        private AbsoluteSizeSpan mSubtitleAbsoluteSizeSpan;
        private CustomTypefaceSpan mSubtitleCustomTypefaceSpan;
        public ImageView mIcon;
        /**
         * Position of the item currently bound, set by refresh and read by the click listener, so
         * a reused cell reports the item it now shows.
         */
        private int mPosition;
        private View mSponsoredContainer;
        private ImageView mSponsored;
        private NativeAd mAd;

        private boolean mShowInfos;
        private boolean mShowSummary;
        private int mCesureOffset;

        private int mTitleColor;


        public InnerCell(Context context) {
            super(context);
            // The layout is inflated straight into this RelativeLayout, with no separate content
            // container.
            LayoutInflater.from(context).inflate(R.layout.article_list_3_grid_cell, this, true);
        }

        public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, int cesureOffset, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int previewBgColor, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor, VideosListGridUneAdapter.GridUneListener pListener, boolean isRtl) {
            mContext = c;
            setBackgroundResource(R.drawable.gridshadow_patch);

            mTitleAndDescription = (TextView) findViewById(R.id.article_title_and_description);
            mIcon = (ImageView) findViewById(R.id.article_icon);

            mSponsoredContainer = findViewById(R.id.article_sponsored_container);
            mSponsored = (ImageView) findViewById(R.id.article_sponsored);

            mShowInfos = showInfos;
            mShowSummary = showSummary;

            mCesureOffset = cesureOffset;

            mTitleColor = titleColor;

            // The true flag makes AbsoluteSizeSpan read the sizes as density-independent pixels.
            // That is the same scaling TextView.setTextSize gives with its default unit, for
            // example on a screen density of 2.0, a size of 14 becomes 28 pixels either way.
            mTitleAbsoluteSizeSpan = new AbsoluteSizeSpan(titleSize, true);
            mTitleCustomTypefaceSpan = new CustomTypefaceSpan("", titleTypeface);
            mTitleForegroundColorSpan = new ForegroundColorSpan(titleColor);
            mSubtitleAbsoluteSizeSpan = new AbsoluteSizeSpan(subtitleSize, true);
            mSubtitleCustomTypefaceSpan = new CustomTypefaceSpan("", subtitleTypeface);
            mSubtitleForegroundColorSpan = new ForegroundColorSpan(subtitleColor);

            if(isRtl) {
                mTitleAndDescription.setGravity(Gravity.RIGHT);
            }

            // This only toggles the icon; the outer initUI also picked the row height from the
            // same flag.
            mIcon.setVisibility(showThumb ? View.VISIBLE : View.GONE);
            mTitleAndDescription.setBackgroundColor(previewBgColor);
            mSponsoredContainer.setBackgroundColor(previewBgColor);

            // mPosition is read when the click happens, not when the listener is created.
            // pListener must be non-null, or a click throws NullPointerException.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pListener.onClickItem(mPosition);
                }
            });

            (findViewById(R.id.cell_border_top)).setBackgroundColor(borderColor);
            (findViewById(R.id.cell_border_left)).setBackgroundColor(borderColor);
            (findViewById(R.id.cell_border_right)).setBackgroundColor(borderColor);
            (findViewById(R.id.cell_border_bottom)).setBackgroundColor(borderColor);
        }

        public void refresh(GBArticle article, Bitmap iconDefault, int itemPosition, String sectionId) {

            // INVISIBLE keeps this half's width in the row but draws nothing, and mPosition keeps
            // its old value.
            if(article == null) {
                setVisibility(View.INVISIBLE);
            }else {
                mPosition = itemPosition;
                setVisibility(View.VISIBLE);
                if(article.getNativeAd()==null) {
                    mSponsoredContainer.setVisibility(GONE);
                    if (mAd != null)
                        mAd.unregisterView();
                    mAd = null;
                    SpannableStringBuilder articleDescription;
                    // With infos shown, the text is the subtitle, a newline and then the title.
                    // The subtitle spans cover [0, infosLength), and the title spans cover the
                    // rest, newline included. Example: a 10-character subtitle and a 20-character
                    // title give length 31, with subtitle spans over 0–10 and title spans over
                    // 10–31.
                    if (mShowInfos) {
                        articleDescription = new SpannableStringBuilder(article.formatSubtitle(sectionId));
                        int infosLength = articleDescription.length();
                        articleDescription.append("\n" + article.getTitle());

                        // An empty subtitle skips its spans, because SpannableStringBuilder
                        // rejects a SPAN_EXCLUSIVE_EXCLUSIVE span with zero length. The title
                        // range always holds at least the newline.
                        if (infosLength != 0) {
                            articleDescription.setSpan(mSubtitleAbsoluteSizeSpan, 0, infosLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            articleDescription.setSpan(mSubtitleCustomTypefaceSpan, 0, infosLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            articleDescription.setSpan(mSubtitleForegroundColorSpan, 0, infosLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        articleDescription.setSpan(mTitleAbsoluteSizeSpan, infosLength, articleDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        articleDescription.setSpan(mTitleCustomTypefaceSpan, infosLength, articleDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        articleDescription.setSpan(mTitleForegroundColorSpan, infosLength, articleDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // Otherwise the title comes first, and the title spans cover [0,
                        // titleLength).
                        articleDescription = new SpannableStringBuilder(article.getTitle());
                        int titleLength = articleDescription.length();
                        // The summary, when enabled, follows after a newline and falls inside the
                        // subtitle span range set below.
                        if (mShowSummary) {
                            articleDescription.append("\n" + article.getSummaryWithCesure(mCesureOffset));
                        }

                        // The same guard as above, here for an empty title.
                        if (titleLength != 0) {
                            articleDescription.setSpan(mTitleAbsoluteSizeSpan, 0, titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            articleDescription.setSpan(mTitleCustomTypefaceSpan, 0, titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            articleDescription.setSpan(mTitleForegroundColorSpan, 0, titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        articleDescription.setSpan(mSubtitleAbsoluteSizeSpan, titleLength, articleDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        articleDescription.setSpan(mSubtitleCustomTypefaceSpan, titleLength, articleDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        articleDescription.setSpan(mSubtitleForegroundColorSpan, titleLength, articleDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    mTitleAndDescription.setText(articleDescription);
                    // Normal articles load their thumbnail URL, while the ad branch loads the ad's
                    // cover image URL into the same view.
                    DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, iconDefault);
                }else{
                    // The ad is kept for getAd() until a later refresh binds a normal article.
                    mAd = article.getNativeAd();
                    mSponsoredContainer.setVisibility(VISIBLE);
                    DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, iconDefault);

                    // The whole inner cell is registered, so the ad covers this half of the row
                    // rather than the full row.
                    article.getNativeAd().registerViewForInteraction(this);
                    SpannableStringBuilder articleDescription = new SpannableStringBuilder(article.getTitle());
                    // The title part is styled as a title and the newline plus body as a subtitle.
                    int titleLength = articleDescription.length();

                    articleDescription.append("\n" + article.getBody());

                    // These spans have no empty-length guard, so the ad title must be non-empty
                    // for the range [0, titleLength) to be accepted.
                    articleDescription.setSpan(mTitleAbsoluteSizeSpan, 0, titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    articleDescription.setSpan(mTitleCustomTypefaceSpan, 0, titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    articleDescription.setSpan(mTitleForegroundColorSpan, 0, titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    articleDescription.setSpan(mSubtitleAbsoluteSizeSpan, titleLength, articleDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    articleDescription.setSpan(mSubtitleCustomTypefaceSpan, titleLength, articleDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    articleDescription.setSpan(mSubtitleForegroundColorSpan, titleLength, articleDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTitleAndDescription.setText(articleDescription);
                    // The badge is decoded and tinted with the title color each time an ad is
                    // bound.
                    mSponsored.setImageBitmap(UiUtils.createColoredBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sponsored), mTitleColor));



                }
            }
        }

        /**
         * Returns the ad from the last ad refresh, or null after a normal article; a null-article
         * refresh leaves it unchanged.
         */
        public NativeAd getAd(){
            return mAd;
        }

    }


}
