package com.obvizo.v2.views.search;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvizo.v2.data.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Filter panel of a search: one field per search field of the section's settings.
 */
public class GBSearchFilter extends LinearLayout {

	public GBSearchFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds to any fields already there, so a second call shows each field twice.
	 */
	public void initUI(Activity activity, String sectionId) {
		JSONArray fields = Settings.getGbsettingsSectionsSearchfields(sectionId);
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.optJSONObject(i);
			// Any type other than "dropdown", a missing type included, becomes a text field.
			if (field.optString("type").equals("dropdown"))
				addView(new GBSearchDropdown(activity, field));
			else
				addView(new GBSearchBasic(activity, field));
		}
	}

	/** The layout holding the fields: the panel itself. */
	public LinearLayout getSearchFields() {
		return this;
	}
}
