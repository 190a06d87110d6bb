/*
 * Checks how GBArticle and GBEvent build from JSON, survive a Parcel round trip and format their
 * texts: subtitles, summaries, map links, dates, groups and order. The Before method fixes the
 * default time zone to UTC so formatted hours match, and the language is set through the private
 * static Settings JSON, which the After method resets to "us". Builder helpers give one article
 * and one event shape, with coordinates, end date, all-day flag and address varied per test.
 */
package com.obvizo.v2.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.ads.NativeAd;
import com.obvizo.v2.data.Settings;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GBArticle and GBEvent, as the cells and lists use the models. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	/**
	 * ISO 8601 with a zone offset, the shape of the dates in the JSON below.
	 */
	private static final String ISO = "yyyy-MM-dd'T'HH:mm:ssXXX";

	@Before
	public void utc() {
		// The default time zone is global JVM state; UTC makes 10:00+00:00 format as 10:00.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void us() throws Exception {
		setLang("us");
	}

	private static void setLang(String lang) throws Exception {
		// Settings keeps its values in a private static JSONObject; writing lang there changes
		// every later read, hence the reset after each test.
		Field field = Settings.class.getDeclaredField("sSettings");
		field.setAccessible(true);
		((JSONObject) field.get(null)).put("lang", lang);
	}

	private static <T extends Parcelable> T parcelled(T item, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// Rewind before reading; otherwise the creator would read from the end of the written
		// data.
		parcel.setDataPosition(0);
		return creator.createFromParcel(parcel);
	}

	private static GBArticle article(String latitude, String longitude) throws Exception {
		return new GBArticle(new JSONObject()
				.put("id", "a1").put("type", "article").put("title", "Harbour news").put("url", "http://localhost/a1")
				.put("date", "2026-12-11T09:30:00+00:00").put("nbcomments", 3).put("content", "Körper text")
				.put("subtitle", "Port").put("summary", "Boats\n\n  came   back").put("thumbnail", "http://localhost/t.png")
				.put("latitude", latitude).put("longitude", longitude)
				.put("images", new org.json.JSONArray().put(new JSONObject().put("id", "p1").put("url", "http://localhost/p1.png"))));
	}

	private static GBEvent event(String date, String endDate, boolean allDay, String address) throws Exception {
		JSONObject json = new JSONObject().put("id", "e1").put("type", "event").put("title", "Concert").put("date", date)
				.put("allDay", allDay).put("phoneNumber", "+1 (555) 010-2030").put("pinIconColor", "#FF0000");
		// endDate and address are left out of the JSON when null rather than stored as null
		// values.
		if (endDate != null)
			json.put("endDate", endDate);
		if (address != null)
			json.put("address", address);
		return new GBEvent(json);
	}

	@Test
	public void articleJob_fromJsonParcelAndSubtitle() throws Exception {
		GBArticle article = article("48.85", "2.35");
		GBArticle copy = parcelled(article, GBArticle.CREATOR);

		assertEquals("Harbour news", copy.getTitle());
		assertEquals("Körper text", copy.getContent());
		assertEquals(3, copy.getNbComments());
		assertEquals("http://localhost/p1.png", copy.getImages().get(0).getUrl());
		assertEquals(GBItemType.ARTICLE, copy.getItemType());
		// The news section has its own pattern; other sections take the app's pattern.
		assertEquals("Friday December 11 26 · Port", copy.formatSubtitle("news"));
		assertEquals("Friday December 11 26 · 3 comments", copy.formatSubtitle("members"));
	}

	@Test
	public void articleMapLinkOnlyForRealCoordinates() throws Exception {
		String map = article("48.85", "2.35").replaceTagsInString("[MAP]");
		// Real coordinates give a maps link with ll and q both set to latitude,longitude.
		assertTrue(map, map.startsWith("<a href=\"http://maps.google.com/maps?ll=48.85,2.35&q=48.85,2.35\">"));
		// 0,0 counts as no position and yields empty text.
		assertEquals("", article("0", "0").replaceTagsInString("[MAP]"));
	}

	@Test
	public void articleSummaryCut() throws Exception {
		GBArticle article = article("0", "0");
		// Newlines and runs of spaces collapse to single spaces; the 15 characters fit within 50.
		assertEquals("Boats came back", article.getSummaryWithCesure(50));
		// At 10 the text is cut and ... appended.
		assertEquals("Boats cam...", article.getSummaryWithCesure(10));
		// An article without a summary gives a single space.
		assertEquals(" ", new GBArticle().getSummaryWithCesure(10));
	}

	@Test
	public void adArticleCarriesTheAd() {
		NativeAd ad = new NativeAd("Ad title", "Ad body", "http://localhost/cover.png");
		GBArticle article = GBArticle.createArticleFromFacebookNativeAd(ad);
		// The article holds the same ad instance, with title and body taken from it.
		assertSame(ad, article.getNativeAd());
		assertEquals("Ad title", article.getTitle());
		assertEquals("Ad body", article.getBody());
		// An article with no content, as an ad's, is parcelled too.
		assertEquals("Ad title", parcelled(article, GBArticle.CREATOR).getTitle());
		assertNull(new GBArticle().getNativeAd());
	}

	@Test
	public void eventJob_fromJsonParcelSubtitleAndDates() throws Exception {
		GBEvent event = parcelled(event("2026-12-12T10:00:00+00:00", null, false, "1 Quay Street"), GBEvent.CREATOR);

		assertEquals(GBItemType.EVENT, event.getItemType());
		// "#FF0000" parses to opaque red, 0xFFFF0000.
		assertEquals(0xFFFF0000, event.getPinIconColor());
		assertEquals("10:00 AM · 1 Quay Street", event.getSubtitle());
		// A single date with no end: "at" and the start time.
		assertEquals("Saturday December 12 26 at 10:00 AM", event.getDates());
		// Only digits are kept in the tel: URL; the plus, spaces, brackets and dashes are dropped.
		assertEquals("tel:15550102030", event.getPhoneNumberUrl());
	}

	@Test
	public void eventSubtitleBranches() throws Exception {
		// No address gives the time alone; all day gives the address alone; all day with an empty
		// address gives empty text.
		assertEquals("10:00 AM", event("2026-12-12T10:00:00+00:00", null, false, null).getSubtitle());
		assertEquals("1 Quay Street", event("2026-12-12T10:00:00+00:00", null, true, "1 Quay Street").getSubtitle());
		assertEquals("", event("2026-12-12T10:00:00+00:00", null, true, "").getSubtitle());
		setLang("fr");
		// French uses 24-hour time, so 18:30.
		assertEquals("18:30 · 1 Quay Street", event("2026-12-12T18:30:00+00:00", null, false, "1 Quay Street").getSubtitle());
	}

	@Test
	public void eventDatesBranches() throws Exception {
		// Same day: one date with from and to hours.
		assertEquals("Saturday December 12 26 from 10:00 AM to 6:00 PM",
				event("2026-12-12T10:00:00+00:00", "2026-12-12T18:00:00+00:00", false, null).getDates());
		// Different days: each date with its own time.
		assertEquals("From Saturday December 12 26 at 10:00 AM to Sunday December 13 26 at 2:00 PM",
				event("2026-12-12T10:00:00+00:00", "2026-12-13T14:00:00+00:00", false, null).getDates());
		// An end equal to the start counts as none.
		assertEquals("Saturday December 12 26",
				event("2026-12-12T10:00:00+00:00", "2026-12-12T10:00:00+00:00", true, null).getDates());
		setLang("fr");
		// French puts the day before the month and uses 24-hour times.
		assertEquals("Saturday 12 December 26 from 10:00 to 18:00",
				event("2026-12-12T10:00:00+00:00", "2026-12-12T18:00:00+00:00", false, null).getDates());
	}

	@Test
	public void eventWhenGroupAndOrder() throws Exception {
		SimpleDateFormat iso = new SimpleDateFormat(ISO, Locale.US);
		long now = System.currentTimeMillis();
		// Built from the current time, so Today and Tomorrow hold whenever the test runs.
		GBEvent today = event(iso.format(new Date(now)), null, false, null);
		GBEvent tomorrow = event(iso.format(new Date(now + 24 * 3600 * 1000L)), null, false, null);
		GBEvent past = event("2020-01-02T10:00:00+00:00", null, false, null);
		GBEvent later = event("2099-01-02T10:00:00+00:00", null, false, null);

		assertEquals("Today", today.getWhenString());
		assertEquals("Tomorrow", tomorrow.getWhenString());
		// Dates beyond tomorrow print as a full date.
		assertEquals("Friday January 02 99", later.getWhenString());
		// A past event is grouped under today's date as yyyy-MM-dd, formatted in the UTC default;
		// a future one keeps its raw date string.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), past.getGroupDate());
		assertEquals("2099-01-02T10:00:00+00:00", later.getGroupDate());

		List<GBEvent> events = new ArrayList<GBEvent>(Arrays.asList(later, today, past, tomorrow));
		Collections.sort(events);
		// Events sort by date ascending, past first.
		assertEquals(Arrays.asList(past, today, tomorrow, later), events);
	}
}
