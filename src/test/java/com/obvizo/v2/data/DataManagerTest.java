/*
 * Exercises the DataManager singleton directly against the local backend: delivery on the main
 * thread, paging through next_page links, search, the URL-keyed list cache, the deactivated flag
 * set by a refused request, the geoloc token and image loading. A Listener records each answer and
 * get() waits on it, since requests complete asynchronously. The singleton keeps its cache across
 * tests, so stop() clears it after each one.
 */
package com.obvizo.v2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.models.GBUser;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The data layer's rules: threads, paging, search, 403, failures, cache and the geoloc token. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	/**
	 * The page number is appended; most tests strip the [GEOLOC] token, while getItemsByGeoloc is
	 * given it to fill.
	 */
	private static final String USERS = "http://localhost:8089/users?sort=name&geoloc=[GEOLOC]&page=";
	private Backend backend;

	/** Keeps the last answer, and whether it came on the main thread. */
	static class Listener implements IDataManager.ItemsListener {
		IDataManager.ItemsContainer container;
		boolean failed;
		boolean onMainThread;

		public void itemsRetrieved(IDataManager.ItemsContainer c) {
			container = c;
			// Checked inside the callback, so it tells which thread delivered the items.
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}

		public void itemsNotRetrieved() {
			failed = true;
		}

		/**
		 * Either outcome ends the wait.
		 */
		boolean done() {
			return container != null || failed;
		}
	}

	@Before
	public void start() throws Exception {
		backend = Backend.start(TestSupport.BACKEND_PORT, false);
	}

	@After
	public void stop() {
		backend.stop();
		// Without this, the singleton's cache would carry answers into the next test.
		DataManager.instance().clearItemsCache();
	}

	private Listener get(String url, boolean useCache) {
		Listener listener = new Listener();
		// Members section sorted by name; useCache is the only argument these tests vary.
		DataManager.instance().getItems(listener, url, "members", -1, "name", true, false, useCache, false);
		TestSupport.waitUntil(listener::done);
		return listener;
	}

	@Test
	public void listPagesAndSearchReachTheMainThread() throws Exception {
		Listener first = get(USERS.replace("[GEOLOC]", "") + "1", true);
		assertTrue(first.onMainThread);
		// 10 a page; following nextPage twice gives 10 then 5, and the last page has no link: 25
		// users in all.
		assertEquals(10, first.container.items.size());
		assertTrue(first.container.items.get(0) instanceof GBUser);

		// Each nextPage comes back with the token inside and has it stripped before reuse.
		Listener last = get(get(first.container.nextPage.replace("[GEOLOC]", ""), false).container.nextPage.replace("[GEOLOC]", ""), false);
		assertEquals(5, last.container.items.size());
		assertNull(last.container.nextPage);

		Listener search = new Listener();
		DataManager.instance().searchUsers(search, "gallery", -1, false, new UrlEncodedFormEntity(
				Arrays.asList(new BasicNameValuePair("keywords", "portrait")), "UTF-8"));
		TestSupport.waitUntil(search::done);
		// Keywords go as a URL-encoded form body; portrait matches one gallery user.
		assertEquals(1, search.container.items.size());
		assertFalse(search.container.isRTLM);
	}

	@Test
	public void failedRequestFallsBackToTheListCacheUntilCleared() {
		String url = USERS.replace("[GEOLOC]", "") + "1";
		GBUser cached = (GBUser) get(url, true).container.items.get(0);
		backend.stop();

		// The cache is keyed by full URL, so an unseen URL fails once the backend is down.
		assertTrue(get(url + "&x=1", true).failed);
		// The same URL with caching on returns the very object cached earlier.
		assertSame(cached, get(url, true).container.items.get(0));
		// Searches and load-more do not use the cache.
		assertTrue(get(url, false).failed);
		DataManager.instance().clearItemsCache();
		assertTrue(get(url, true).failed);
		// A connection failure fails the request without marking the app deactivated.
		assertFalse(DataManager.instance().isAppDeactivate());
	}

	@Test
	public void forbiddenMarksTheAppDeactivatedUntilTheBackendAnswers() throws Exception {
		backend.stop();
		backend = Backend.start(TestSupport.BACKEND_PORT, true);
		// The deactivated server's refusal fails the request and sets the flag.
		assertTrue(get(USERS + "1", true).failed);
		assertTrue(DataManager.instance().isAppDeactivate());

		backend.stop();
		backend = Backend.start(TestSupport.BACKEND_PORT, false);
		assertEquals(10, get(USERS.replace("[GEOLOC]", "") + "1", true).container.items.size());
		// One successful answer clears the flag again.
		assertFalse(DataManager.instance().isAppDeactivate());
	}

	@Test
	public void geolocTokenTakesTheLastLocationOrNothing() throws Exception {
		Listener noLocation = new Listener();
		DataManager.instance().getItemsByGeoloc(noLocation, USERS + "1", "members", -1, "name", true, false, true);
		TestSupport.waitUntil(noLocation::done);
		// With no known location the list still loads.
		assertEquals(10, noLocation.container.items.size());

		LocationManager manager = (LocationManager) GBApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(48.5);
		location.setLongitude(2.25);
		location.setTime(1);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The fix is read back from the enabled GPS provider's last known location.
		assertEquals(48.5, GBGeolocManager.getInstance().getLastLocation().getLatitude(), 0);

		// A server of the test's own records the query that arrives.
		final String[] query = new String[1];
		// Port 0 takes any free port, so this server does not clash with the backend still
		// running.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			query[0] = exchange.getRequestURI().getQuery();
			byte[] body = "{\"items\":[]}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		Listener withLocation = new Listener();
		DataManager.instance().getItemsByGeoloc(withLocation, "http://localhost:" + server.getAddress().getPort() + "/users?geoloc=[GEOLOC]", "members", -1, "name", true, false, true);
		TestSupport.waitUntil(withLocation::done);
		server.stop(0);
		// The token becomes latitude,longitude: 48.5 and 2.25 give geoloc=48.5,2.25.
		assertEquals("geoloc=48.5,2.25", query[0]);
	}

	@Test
	public void imageShowsDefaultThenDownloadUnlessRebound() {
		Bitmap empty = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ImageView rebound = new ImageView(GBApplication.getAppContext());
		ImageView loaded = new ImageView(GBApplication.getAppContext());
		String avatar = "http://localhost:8089/images/avatar1.png";

		// The default bitmap is shown at once, before any download.
		DataManager.instance().loadItemImage(avatar, rebound, empty);
		assertSame(empty, shown(rebound));
		// Rebinding the view to a null URL must keep the earlier download from landing on it.
		DataManager.instance().loadItemImage(null, rebound, empty);
		DataManager.instance().loadItemImage(avatar, loaded, empty);
		TestSupport.waitUntil(() -> shown(loaded) != empty);
		// The downloaded avatar is 48 px wide, unlike the 4 px default.
		assertEquals(48, shown(loaded).getWidth());
		TestSupport.waitUntil(() -> true);
		// Once pending work has run, the rebound view still shows the default.
		assertSame(empty, shown(rebound));
	}

	private static Bitmap shown(ImageView view) {
		// Any drawable other than a BitmapDrawable throws ClassCastException here.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
