/*
 * Holds the fields every item shares and moves them between JSON, a Parcel and display text. A
 * subclass extends parceling by calling super.writeToParcel first and overriding getFromParcel to
 * read its own fields after the base ones; the Parcel constructor runs that override, so both
 * sides keep the same order. Dates stay as text and are parsed only when asked for.
 * replaceTagsInString fills the [TITLE] and [DATE] placeholders.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Base of the app's items: id, type, title, url and date (ISO 8601 with offset).
 */
public abstract class GBItem implements Parcelable {

	/**
	 * Parses text such as 2015-03-02T18:30:00+01:00; XXX accepts an offset written as +01:00 or as
	 * Z.
	 */
	private static final String DATE_INPUT_PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";

	protected String id;
	protected String type;
	protected String title;
	protected String url;
	protected String date;

	public GBItem() {
	}

	public GBItem(Parcel in) {
		getFromParcel(in);
	}

	public GBItem(JSONObject o) {
		// A missing key leaves the field null rather than empty.
		id = o.optString("id", null);
		type = o.optString("type", null);
		title = o.optString("title", null);
		url = o.optString("url", null);
		date = o.optString("date", null);
	}

	public void getFromParcel(Parcel in) {
		id = in.readString();
		type = in.readString();
		title = in.readString();
		url = in.readString();
		date = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(date);
	}

	public String replaceTagsInString(String s) {
		// A null title becomes the text "null" here.
		s = s.replace("[TITLE]", String.valueOf(getTitle()));
		// Only the language "us" picks the _EN formatter; every other language gets the other one.
		SimpleDateFormat formatter = "us".equals(Settings.getLang()) ? CommonConstants.DATE_OUTPUT_FORMATTER_EEEEMMMMddyy_EN
				: CommonConstants.DATE_OUTPUT_FORMATTER_EEEEddMMMMyy;
		// A missing or unparsable date replaces [DATE] with "".
		return s.replace("[DATE]", getFormattedDate(formatter, getDate()));
	}

	public abstract GBItemType getItemType();

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getDate() {
		return date;
	}

	public Date getDateObject() {
		return getDateObject(date);
	}

	/** The date of an ISO 8601 text, or null when there is none or it does not parse. */
	public Date getDateObject(String date) {
		if (date == null) {
			return null;
		}
		try {
			// A new formatter is built on each call, so calls share no parser state.
			return new SimpleDateFormat(DATE_INPUT_PATTERN, Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The date formatted, or "" when it has none. */
	public String getFormattedDate(SimpleDateFormat formatter, String date) {
		Date d = getDateObject(date);
		return d == null ? "" : formatter.format(d);
	}
}
