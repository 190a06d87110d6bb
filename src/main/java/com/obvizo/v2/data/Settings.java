/*
 * A static holder of the settings JSON, parsed once by load and then queried by section id. Each
 * section lookup scans the sections array in order and falls back to an empty object. As a result,
 * a missing section or key gives each getter's default instead of an error. Until load succeeds
 * the root is an empty object, with the same effect.
 */
package com.obvizo.v2.data;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's settings, read from assets/settings.json when the application starts.
 */
public class Settings {

	private static final String TAG = Settings.class.getSimpleName();

	/**
	 * Replaced only when load succeeds and never changed in place.
	 */
	private static JSONObject sSettings = new JSONObject();

	public static void load(Context context) {
		// The \\A delimiter makes next() return the whole stream as one token; an empty file
		// throws there and is caught below.
		try (InputStream in = context.getAssets().open("settings.json");
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			sSettings = new JSONObject(scanner.next());
		} catch (Exception e) {
			// A missing or malformed file is logged, and the previous settings stay in place.
			GBLog.e(TAG, "Settings not loaded", e);
		}
	}

	public static String getLang() {
		return sSettings.optString("lang", null);
	}

	public static String getGbsettingsArticleinfoscontenttype() {
		return sSettings.optString("articleInfosContentType", null);
	}

	/** The id of the first section, the one the app opens on. */
	public static String getGbsettingsSectionsFirstId() {
		JSONArray sections = sSettings.optJSONArray("sections");
		// Gives the first section's id, or "" if it has none; null only when the array is absent
		// or empty.
		return sections == null || sections.length() == 0 ? null : sections.optJSONObject(0).optString("id");
	}

	private static JSONObject section(String sectionId) {
		JSONArray sections = sSettings.optJSONArray("sections");
		for (int i = 0; sections != null && i < sections.length(); i++) {
			JSONObject section = sections.optJSONObject(i);
			// The first section whose id equals the argument wins; a null id never matches.
			if (section.optString("id").equals(sectionId)) {
				return section;
			}
		}
		return new JSONObject();
	}

	private static JSONObject subsection(String sectionId, int index) {
		JSONArray subsections = section(sectionId).optJSONArray("subsections");
		// optJSONObject gives null for an out-of-range index such as -1, so a bad index also
		// yields an empty object.
		JSONObject subsection = subsections == null ? null : subsections.optJSONObject(index);
		return subsection == null ? new JSONObject() : subsection;
	}

	public static String getGbsettingsSectionsInfoscontenttype(String sectionId, String defaultValue) {
		return section(sectionId).optString("infosContentType", defaultValue);
	}

	public static int getGbsettingsSectionsPagercolor(String sectionId) {
		// Color.parseColor throws IllegalArgumentException for a malformed colour string; the
		// default is opaque white.
		return Color.parseColor(section(sectionId).optString("pagerColor", "#FFFFFFFF"));
	}

	public static int getGbsettingsSectionsPageroffcolor(String sectionId) {
		// The default is opaque mid-grey.
		return Color.parseColor(section(sectionId).optString("pagerOffColor", "#FF808080"));
	}

	public static float getGbsettingsSectionsPageropacity(String sectionId) {
		// The default is 1, fully opaque.
		return (float) section(sectionId).optDouble("pagerOpacity", 1);
	}

	public static boolean getGbsettingsSectionsIsrtl(String sectionId) {
		return section(sectionId).optBoolean("isRtl");
	}

	public static SettingsConstants.SectionTemplate getGbsettingsSectionsTemplate(String sectionId) {
		// valueOf throws IllegalArgumentException for any name outside the enum; a missing key
		// gives the classic list.
		return SettingsConstants.SectionTemplate.valueOf(section(sectionId).optString("template", "USER_LIST_CLASSIC"));
	}

	public static SettingsConstants.NavbarEffect getGbsettingsSectionsNavbarEffect(String sectionId) {
		return SettingsConstants.NavbarEffect.valueOf(section(sectionId).optString("navbarEffect", "NONE"));
	}

	public static String getGbsettingsSectionsTitle(String sectionId) {
		return section(sectionId).optString("title", "");
	}

	public static String getGbsettingsSectionsContentUrl(String sectionId) {
		// Null when absent, which makes the later fetch fail rather than this getter.
		return section(sectionId).optString("contentUrl", null);
	}

	public static String getGbsettingsSectionsSubsectionsContentUrl(String sectionId, int index) {
		return subsection(sectionId, index).optString("contentUrl", null);
	}

	public static String getGbsettingsSectionsSubsectionsIds(String sectionId, int index) {
		return subsection(sectionId, index).optString("id", "");
	}

	public static String getGbsettingsSectionsSearchurl(String sectionId) {
		return section(sectionId).optString("searchUrl", null);
	}

	/** The fields of the section's search filter panel: objects with type, name, label and values. */
	public static JSONArray getGbsettingsSectionsSearchfields(String sectionId) {
		JSONArray fields = section(sectionId).optJSONArray("searchFields");
		// Never null, so callers can iterate without a check.
		return fields == null ? new JSONArray() : fields;
	}

	public static int getGbsettingsSectionsMarginTop(String sectionId, boolean inPixels) {
		return margin(sectionId, "marginTop", inPixels);
	}

	public static int getGbsettingsSectionsMarginBottom(String sectionId, boolean inPixels) {
		return margin(sectionId, "marginBottom", inPixels);
	}

	public static int getGbsettingsSectionsMarginLeft(String sectionId, boolean inPixels) {
		return margin(sectionId, "marginLeft", inPixels);
	}

	public static int getGbsettingsSectionsMarginRight(String sectionId, boolean inPixels) {
		return margin(sectionId, "marginRight", inPixels);
	}

	private static int margin(String sectionId, String key, boolean inPixels) {
		// Stored in dp. With inPixels the value is scaled by the display density, so 8 dp at
		// density 2.0 gives 16 px, and the cast truncates toward zero.
		int dp = section(sectionId).optInt(key, 0);
		if (!inPixels) {
			return dp;
		}
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				GBApplication.getAppContext().getResources().getDisplayMetrics());
	}
}
