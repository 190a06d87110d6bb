package com.obvizo.v2.views;

import static com.obvizo.v2.data.SettingsConstants.SeparatorType.*;
import static com.obvizo.v2.data.SettingsConstants.ThumbFormat.*;
import static com.obvizo.v2.data.SettingsConstants.ThumbPosition.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.facebook.ads.NativeAd;
import com.obvizo.flashpresse.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.*;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.*;

import backend.Backend;

import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellsTest {

	static final String NEWS = "news";
	static final String IMG = "http://localhost:8089/images/";

	Backend backend;
	Activity activity;
	Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
	List<Integer> clicks = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		backend = Backend.start(TestSupport.BACKEND_PORT, false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	static GBArticle article(String title, String summary, String thumb) throws Exception {
		return new GBArticle(new JSONObject().put("title", title).put("subtitle", "Sub").put("summary", summary).put("thumbnail", thumb));
	}

	static GBArticle ad() {
		return GBArticle.createArticleFromFacebookNativeAd(new NativeAd("Ad", "Buy it", IMG + "avatar2.png"));
	}

	static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	static Bitmap bitmap(View cell, int id) {
		return ((BitmapDrawable) ((ImageView) cell.findViewById(id)).getDrawable()).getBitmap();
	}

	<T extends View> T add(T cell) {
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(cell);
		return cell;
	}

	ArticleListClassicUneCell classic(boolean infos, boolean summary, boolean thumb, ThumbFormat format, ThumbPosition pos, boolean une, boolean rtl) {
		ArticleListClassicUneCell cell = add(new ArticleListClassicUneCell(activity));
		cell.initUI(activity, infos, summary, thumb, null, 20, Color.BLUE, null, 16, Color.RED, null, 12, Color.GRAY, Color.WHITE, format, pos, 10, Color.GRAY, LINE, Color.GRAY, une, NEWS, rtl);
		return cell;
	}

	ArticleListGridCell2 grid(boolean infos, boolean rtl) {
		ArticleListGridCell2 row = new ArticleListGridCell2(activity);
		row.initUI(activity, infos, true, true, 10, null, 16, Color.RED, null, 12, Color.GRAY, Color.WHITE, Color.GRAY, NONE, Color.GRAY, 4, clicks::add, NEWS, rtl);
		ListView list = add(new ListView(activity));
		list.addHeaderView(row);
		list.setAdapter(new ArrayAdapter<String>(activity, 0));
		return row;
	}

	boolean loaded(List<View> cells, int[] icons) {
		return cells.stream().allMatch(c -> bitmap(c, icons[cells.indexOf(c)]) != icon);
	}

	/** Each cell as a list adapter binds it, an article with its thumbnail, then an ad. */
	@Test
	public void cellsShowArticleThenAd() throws Exception {
		ArticleListClassicUneCell classic = classic(true, false, true, SQUARE, LEFT, false, false);
		ArticleListSlideshowCell2 slide = add(new ArticleListSlideshowCell2(activity));
		slide.initUI(activity, false, true, true, null, 16, Color.RED, null, 12, Color.GRAY, Color.WHITE, WIDE, RIGHT, 10, Color.GRAY, NONE, Color.GRAY, NEWS);
		ArticleListGridUneCell1 une = add(new ArticleListGridUneCell1(activity));
		une.initUI(activity, true, false, true, 10, null, 16, Color.RED, null, 12, Color.GRAY, Color.WHITE, Color.GRAY, NONE, Color.GRAY, NEWS, false);
		ArticleListVisuelsCell visuels = add(new ArticleListVisuelsCell(activity));
		visuels.initUI(activity, false, true, 10, null, 16, Color.RED, null, 12, Color.GRAY, Color.WHITE, Color.GRAY, NONE, Color.GRAY, NEWS, 8, false);
		List<View> cells = Arrays.asList(classic, slide, une, visuels);
		int[] subtitles = {R.id.article_infos, R.id.article_infos, R.id.article_subtitle, R.id.article_subtitle};
		int[] icons = {R.id.article_icon_left, R.id.article_icon_right, R.id.article_icon, R.id.article_icon};

		GBArticle article = article("Storm", "Rain all day long", IMG + "avatar1.png");
		classic.refresh(article, icon);
		slide.refresh(article, icon);
		une.refresh(article, icon);
		visuels.refresh(article, icon);
		for (int i = 0; i < 4; i++) {
			View cell = cells.get(i);
			assertEquals("Storm", text(cell, R.id.article_title));
			assertEquals(i % 2 == 0 ? article.formatSubtitle(NEWS) : "Rain all ...", text(cell, subtitles[i]));
			assertSame(icon, bitmap(cell, icons[i]));
			assertEquals(View.GONE, cell.findViewById(R.id.article_sponsored).getVisibility());
		}
		TestSupport.waitUntil(() -> loaded(cells, icons));
		assertEquals(visuels.mIcon.getWidth() * 9 / 16, visuels.mIcon.getHeight());

		classic.refresh(ad(), icon);
		slide.refresh(ad(), icon);
		une.refresh(ad(), icon);
		visuels.refresh(ad(), icon);
		for (int i = 0; i < 4; i++) {
			View cell = cells.get(i);
			assertEquals("Ad", text(cell, R.id.article_title));
			assertEquals("Buy it", text(cell, subtitles[i]));
			assertSame(icon, bitmap(cell, icons[i]));
			assertEquals(View.VISIBLE, cell.findViewById(R.id.article_sponsored).getVisibility());
			assertEquals(48, bitmap(cell, R.id.article_sponsored).getWidth());
		}
		TestSupport.waitUntil(() -> loaded(cells, icons));
		// A left thumbnail puts the badge on the right; a recycled cell hides it and drops the ad for an article.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) classic.findViewById(R.id.article_sponsored).getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
		assertNotNull(classic.getAd());
		classic.refresh(article, icon);
		slide.refresh(article, icon);
		une.refresh(article, icon);
		visuels.refresh(article, icon);
		assertEquals(View.GONE, classic.findViewById(R.id.article_sponsored).getVisibility());
		assertEquals(Arrays.asList(null, null, null, null), Arrays.asList(classic.getAd(), slide.getAd(), une.getAd(), visuels.getAd()));
	}

	/** The grid row shows two tiles, hides a missing right one and reports a tapped tile's position. */
	@Test
	public void gridRowShowsTilesAndReportsTaps() throws Exception {
		ArticleListGridCell2 row = grid(true, false);
		GBArticle article = article("Storm", null, IMG + "avatar1.png");
		row.refresh(article, ad(), icon, 4, 5);
		assertEquals(article.formatSubtitle(NEWS) + "\nStorm", text(row.getLeftCell(), R.id.article_title_and_description));
		assertEquals("Ad\nBuy it", text(row.getRightCell(), R.id.article_title_and_description));
		assertEquals(View.GONE, row.getLeftCell().findViewById(R.id.article_sponsored_container).getVisibility());
		assertEquals(View.VISIBLE, row.getRightCell().findViewById(R.id.article_sponsored_container).getVisibility());
		assertEquals(48, bitmap(row.getRightCell(), R.id.article_sponsored).getWidth());
		TestSupport.waitUntil(() -> bitmap(row.getLeftCell(), R.id.article_icon) != icon && bitmap(row.getRightCell(), R.id.article_icon) != icon);
		row.getRightCell().performClick();
		row.getLeftCell().performClick();
		row.refresh(article, article, icon, 4, 5);
		assertNull(row.getRightCell().getAd());

		row.refresh(article, null, icon, 6, 7);
		assertEquals(View.INVISIBLE, row.getRightCell().getVisibility());
		row.getLeftCell().performClick();
		assertEquals(Arrays.asList(5, 4, 6), clicks);

		// Without infos the title comes first, then the summary, or " " when there is none.
		ArticleListGridCell2 plain = grid(false, true);
		plain.refresh(article, article("Sun", "Hot", null), icon, 0, 1);
		assertEquals("Storm\n ", text(plain.getLeftCell(), R.id.article_title_and_description));
		assertEquals("Sun\nHot", text(plain.getRightCell(), R.id.article_title_and_description));
		assertEquals(Gravity.RIGHT | Gravity.TOP, gravity(plain.getLeftCell(), R.id.article_title_and_description));
	}

	/** One dot per item, the selected one lit, a page change moves the light, a tap reports the page. */
	@Test
	public void slideshowDotsFollowThePageAndTapReportsIt() throws Exception {
		ArticleListSlideshowCell1 cell = add(new ArticleListSlideshowCell1(activity));
		cell.initUI(activity, NEWS, Color.GRAY, NONE, Color.GRAY, false, clicks::add, Color.WHITE);
		List<GBItem> items = Arrays.asList(article("A", null, IMG + "avatar1.png"), article("B", null, null), article("C", null, null));
		cell.refresh(items, icon, activity);
		ViewGroup dots = (ViewGroup) cell.findViewById(R.id.pager_container);
		CustomViewPager pager = (CustomViewPager) cell.findViewById(R.id.slideshow_viewpager);
		assertEquals(3, dots.getChildCount());
		assertEquals(3, pager.getAdapter().getCount());
		// The first page shows its title, and its thumbnail once loaded.
		TestSupport.waitUntil(() -> pager.getChildCount() > 0 && ((ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getDrawable() != null);
		assertEquals("A", ((TextView) ((ViewGroup) pager.getChildAt(0)).getChildAt(1)).getText().toString());
		int on = Settings.getGbsettingsSectionsPagercolor(NEWS);
		int off = UiUtils.addOpacity(Settings.getGbsettingsSectionsPageroffcolor(NEWS), 0.5f);
		assertEquals(0x80, Color.alpha(off));
		for (int page : new int[] {0, 2}) {
			pager.setCurrentItem(page);
			for (int i = 0; i < 3; i++) {
				ShapeDrawable dot = (ShapeDrawable) ((ImageView) dots.getChildAt(i)).getDrawable();
				assertEquals(i == page ? on : off, dot.getPaint().getColor());
			}
		}
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		assertEquals(Arrays.asList(2), clicks);
	}

	/** Infos win over the summary; with neither the line hides, and shows again for an ad's body. */
	@Test
	public void subtitleFollowsInfosAndSummaryFlags() throws Exception {
		ArticleListClassicUneCell both = classic(true, true, true, SQUARE, LEFT, false, false);
		ArticleListClassicUneCell none = classic(false, false, true, SQUARE, LEFT, false, false);
		ArticleListSlideshowCell2 slide = add(new ArticleListSlideshowCell2(activity));
		slide.initUI(activity, false, false, true, null, 16, Color.RED, null, 12, Color.GRAY, Color.WHITE, WIDE, RIGHT, 10, Color.GRAY, NONE, Color.GRAY, NEWS);
		ArticleListVisuelsCell visuels = add(new ArticleListVisuelsCell(activity));
		visuels.initUI(activity, false, false, 10, null, 16, Color.RED, null, 12, Color.GRAY, Color.WHITE, Color.GRAY, NONE, Color.GRAY, NEWS, 8, false);
		GBArticle article = article("Sun", "Hot", null);
		both.refresh(article, icon);
		none.refresh(article, icon);
		slide.refresh(article, icon);
		visuels.refresh(article, icon);
		assertEquals(article.formatSubtitle(NEWS), text(both, R.id.article_infos));
		List<View> subtitles = Arrays.asList(none.findViewById(R.id.article_infos), slide.findViewById(R.id.article_infos), visuels.findViewById(R.id.article_subtitle));
		for (View subtitle : subtitles)
			assertEquals(View.GONE, subtitle.getVisibility());
		none.refresh(ad(), icon);
		slide.refresh(ad(), icon);
		visuels.refresh(ad(), icon);
		for (View subtitle : subtitles)
			assertEquals(View.VISIBLE, subtitle.getVisibility());
	}

	int px(int dimen) {
		return activity.getResources().getDimensionPixelSize(dimen);
	}

	static String size(View cell, int id) {
		View v = cell.findViewById(id);
		return v.getVisibility() == View.VISIBLE ? v.getLayoutParams().width + "x" + v.getLayoutParams().height : "gone";
	}

	static int gravity(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getGravity();
	}

	/**
	 * The thumbnail takes the chosen side and the size of its format (larger for "une"), or hides;
	 * the text is right-aligned for RTL, as asked or as the section says; a LINE separator shows.
	 */
	@Test
	public void thumbnailAndAlignmentFollowSettings() {
		ArticleListClassicUneCell left = classic(false, false, true, SQUARE, LEFT, false, false);
		ArticleListClassicUneCell right = classic(false, false, true, WIDE, RIGHT, true, true);
		assertEquals(px(R.dimen.article_une_classic_icon_square_w) + "x" + px(R.dimen.article_une_classic_icon_square_h), size(left, R.id.article_icon_left));
		assertEquals("gone", size(left, R.id.article_icon_right));
		assertEquals(px(R.dimen.article_une_classic_une_icon_rectangle_w) + "x" + px(R.dimen.article_une_classic_une_icon_rectangle_h), size(right, R.id.article_icon_right));
		assertEquals("gone", size(right, R.id.article_icon_left));
		assertEquals("gone", size(classic(false, false, false, SQUARE, LEFT, false, false), R.id.article_icon_left));
		assertEquals(Gravity.TOP | Gravity.START, gravity(left, R.id.article_title));
		assertEquals(Gravity.RIGHT | Gravity.TOP, gravity(right, R.id.article_infos));
		assertEquals(View.VISIBLE, left.findViewById(R.id.cell_separator).getVisibility());

		ArticleListSlideshowCell2 slide = add(new ArticleListSlideshowCell2(activity));
		slide.initUI(activity, false, false, true, null, 16, Color.RED, null, 12, Color.GRAY, Color.WHITE, WIDE, LEFT, 10, Color.GRAY, NONE, Color.GRAY, NEWS);
		assertEquals(px(R.dimen.article_classic_icon_rectangle_w) + "x" + px(R.dimen.article_classic_icon_rectangle_h), size(slide, R.id.article_icon_left));
		assertEquals(Gravity.RIGHT | Gravity.TOP, gravity(slide, R.id.article_title));
		assertEquals(View.GONE, slide.findViewById(R.id.cell_separator).getVisibility());
	}
}
