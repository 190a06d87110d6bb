/*
 * Drives MainActivity's user lists under Robolectric against a local backend that each test starts
 * on TestSupport.BACKEND_PORT and tearDown stops. The static helpers build the activity for a
 * section, reach its ListView, read the visible texts under a view, pull to refresh, scroll to the
 * last row and read the loaded users from the container fragment; UsersSearchTest reuses them.
 * Tests that need another server stop the backend, run their own on the same port, and leave a
 * running backend in the field for tearDown. Loading is asynchronous, so each check first waits
 * with waitUntil for the expected count.
 */
package com.obvizo.v2.activities;

import static com.obvizo.v2.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.UsersListPagerAdapter;
import com.obvizo.v2.fragments.users.UsersListClassic;
import com.obvizo.v2.fragments.users.UsersListGrid;
import com.obvizo.v2.models.GBUser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class UsersListsTest {

	/**
	 * Reassigned by the tests that swap servers, so tearDown stops whichever instance is current.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start(TestSupport.BACKEND_PORT, false);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * setup() takes the activity through create, start and resume; a null section leaves the
	 * intent without a sectionId extra, so the activity picks its section itself.
	 */
	static ActivityController<MainActivity> started(String sectionId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, sectionId == null ? intent : intent.putExtra("sectionId", sectionId)).setup();
	}

	static MainActivity start(String sectionId) {
		return started(sectionId).get();
	}

	/**
	 * items_list is the pull-to-refresh layout, as the casts in the tests show; its first child is
	 * taken as the ListView, so a different child order makes this cast fail.
	 */
	static ListView list(Activity activity) {
		return (ListView) ((ViewGroup) activity.findViewById(R.id.items_list)).getChildAt(0);
	}

	/** The texts a view shows, depth first. */
	static List<String> shown(View view, List<String> texts) {
		// Only VISIBLE views count, and a hidden ViewGroup hides its whole subtree; a TextView
		// adds its text and is not searched further.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}

	static List<String> shown(View view) {
		return shown(view, new ArrayList<String>());
	}

	/** A finger drags the list's pull layout down from its top. */
	static void pull(Activity activity) {
		// Window coordinates of the pull layout, so the touches land on it whatever sits above it.
		int[] xy = new int[2];
		activity.findViewById(R.id.items_list).getLocationInWindow(xy);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// DOWN lands 5 px below the layout's top, MOVE and UP 400 px below, all with the same
			// time: with the top at y=100 that is a drag from 105 to 500. Sending through the
			// decor view lets the normal dispatch reach the layout.
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, xy[1] + (action == MotionEvent.ACTION_DOWN ? 5 : 400), 0));
		}
	}

	static void scrollToEnd(ListView list) {
		// Selecting the last position brings the end of the list on screen, which is what starts
		// the next page's load.
		list.setSelection(list.getCount() - 1);
		// The condition holds at once; the call is made only for what waitUntil does besides
		// checking, so the selection can take effect.
		waitUntil(() -> true);
	}

	static ArrayList<GBUser> users(Activity activity) {
		Fragment f = ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
		// Anything in the container that is not a UsersListClassic is cast to UsersListGrid, so
		// calling this on another screen throws ClassCastException.
		return f instanceof UsersListClassic ? ((UsersListClassic) f).getmListItems() : ((UsersListGrid) f).getmListItems();
	}

	@Test
	public void classicListShowsAPageAPullReloadsAndTheEndLoadsMoreUntilTheLast() {
		MainActivity activity = start(null);
		ListView list = list(activity);
		// Pages hold 10 users and the backend has 25, so the list grows 10, 20, 25 as the end is
		// reached.
		waitUntil(() -> users(activity).size() == 10);
		assertEquals("Nathan Chaumet", shown(list.getChildAt(1)).get(0));
		scrollToEnd(list);
		waitUntil(() -> users(activity).size() == 20);
		scrollToEnd(list);
		waitUntil(() -> users(activity).size() == 25);
		scrollToEnd(list);
		assertEquals("Karine Dolent", users(activity).get(24).getTitle());
		// After the last page, reaching the end must not start another load.
		assertFalse(((com.obvizo.v2.views.PullToRefreshLayout) activity.findViewById(R.id.items_list)).isRtlmRefreshed());
		list.setSelection(0);
		waitUntil(() -> true);
		pull(activity);
		// A pull drops the loaded pages and reloads only the first, so the count falls from 25
		// back to 10, matching the adapter rows.
		waitUntil(() -> users(activity).size() == 10);
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void gridListShowsTwoTilesARowThenThreeOnWideScreensAndATileOpensItsUser() {
		MainActivity activity = start("gallery");
		ListView list = list(activity);
		waitUntil(() -> users(activity).size() == 10);
		// Two tiles a row: 10 users give 5 adapter rows.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(List.of("Wanda Oriol", "Quitterie Lasalle"), shown(list.getChildAt(1)));
		((ViewGroup) list.getChildAt(2)).getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The opened screen gets the whole list under "items" and the tapped user's index under
		// "selectedItem".
		assertEquals("Inès Galland", intent.<GBUser>getParcelableArrayListExtra("items").get(intent.getIntExtra("selectedItem", -1)).getTitle());
		scrollToEnd(list);
		waitUntil(() -> users(activity).size() == 20);

		// Qualifiers apply to activities created after this call, so only the activity built below
		// uses the 800dp-wide layout with three tiles a row.
		RuntimeEnvironment.setQualifiers("w800dp-h600dp");
		MainActivity wide = start("gallery");
		// Only the first page matters for the wide row, hence >= 10.
		waitUntil(() -> users(wide).size() >= 10);
		assertEquals(List.of("Wanda Oriol", "Quitterie Lasalle", "Inès Galland"), shown(list(wide).getChildAt(1)));
	}

	@Test
	public void tapOnTheThirdUserOpensItsProfileThatPagesToItsNeighbours() {
		MainActivity activity = start("members");
		ListView list = list(activity);
		waitUntil(() -> users(activity).size() == 10);
		// The row view, position 3 and id 3 are passed together, as a real tap reports them.
		list.performItemClick(list.getChildAt(3), 3, 3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfilPublicDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The profile activity is built from the intent the list sent, so its pager starts on the
		// tapped user and pages through the same list.
		ViewPager pager = (ViewPager) Robolectric.buildActivity(ProfilPublicDetailActivity.class, intent).setup().get().findViewById(R.id.profile_pager);
		assertEquals(List.of("Fabien Lorrain", "Interested in game design and level maps."), shown(page(pager)));
		// false skips the smooth scroll, so page() sees the new page without waiting for an
		// animation.
		pager.setCurrentItem(3, false);
		assertEquals("Wanda Oriol", shown(page(pager)).get(0));
		pager.setCurrentItem(1, false);
		assertEquals("Thibault Nérac", shown(page(pager)).get(0));
	}

	/** The page the pager shows. */
	private static View page(ViewPager pager) {
		waitUntil(() -> true);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the pager's scroll offset; with
			// no match page returns null, and shown(null) yields an empty list.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void deactivatedBackendShowsGoneFishingWithoutPagingUntilASuccess() throws Exception {
		// The restarted server gets its flag set to true; the rest of the test expects the
		// gone-fishing screen from it.
		backend.stop();
		backend = Backend.start(TestSupport.BACKEND_PORT, true);
		MainActivity classic = start("members");
		MainActivity grid = start("gallery");
		for (Activity a : new Activity[] { classic, grid }) {
			// Both sections must swap in GoneFishingAdapter, the classic and the grid list alike.
			waitUntil(() -> list(a).getAdapter() instanceof GoneFishingAdapter);
			assertTrue(shown(list(a)).contains(a.getString(R.string.users_gone_fishing)));
			scrollToEnd(list(a));
			// With no page loaded, scrolling to the end must not start paging.
			assertFalse(((com.obvizo.v2.views.PullToRefreshLayout) a.findViewById(R.id.items_list)).isRtlmRefreshed());
		}
		backend.stop();
		backend = Backend.start(TestSupport.BACKEND_PORT, false);
		for (Activity a : new Activity[] { classic, grid }) {
			// Once the normal backend is back, only a pull brings the users back.
			pull(a);
			waitUntil(() -> users(a).size() == 10);
			assertFalse(shown(list(a)).contains(a.getString(R.string.users_gone_fishing)));
		}
	}

	@Test
	public void subsectionListsAskForTheirGroupSortedAndTellTheMap() {
		// A CopyOnWriteArrayList lets the callback add entries while the waits read them; each
		// entry copies the users so later changes to the fragment's list cannot alter what was
		// recorded.
		List<Object[]> told = new CopyOnWriteArrayList<Object[]>();
		UsersListPagerAdapter.UsersListMapListener map = (users, index, sorting) -> told.add(new Object[] { new ArrayList<GBUser>(users), index, sorting });
		MainActivity activity = start("members");
		// A fragment built for group index 0 sorted by name replaces the current one; the map
		// listener is expected once its load ends.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new UsersListClassic("members", 0, "name", map)).commit();
		waitUntil(() -> told.size() == 1);
		// Group g1 holds 8 users: one page.
		assertEquals(8, ((List<?>) told.get(0)[0]).size());
		// First user of the group in name order.
		assertEquals("Alba Verneuil", ((GBUser) ((List<?>) told.get(0)[0]).get(0)).getTitle());
		// The listener gets back the index and sorting the fragment was built with.
		assertEquals(0, told.get(0)[1]);
		assertEquals("name", told.get(0)[2]);
		// The grid fragment reports to the same listener, making a second entry.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new UsersListGrid("gallery", 0, "name", map)).commit();
		waitUntil(() -> told.size() == 2);
		assertEquals("Bastien Orly", ((GBUser) ((List<?>) told.get(1)[0]).get(0)).getTitle());
	}

	/** Stands in for the backend: records each request's path and body; only page 1 has a next page. */
	static HttpServer recorder(List<String> asked) throws Exception {
		// Binds the backend's port, so the backend must be stopped first.
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", TestSupport.BACKEND_PORT), 0);
		recorder.createContext("/", ex -> {
			// Each entry is the URI, a space, then the body; an empty body leaves a trailing
			// space.
			asked.add(ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes()));
			// The next page keeps the request path and asks for page 2 with the [GEOLOC] token
			// left in, so the app must fill the token again; 8089 is the port the test URLs use.
			String next = ",\"next_page\":\"http://localhost:8089" + ex.getRequestURI().getPath() + "?geoloc=[GEOLOC]&page=2\"";
			byte[] body = ("{\"items\":[]" + (ex.getRequestURI().getQuery().endsWith("page=1") ? next : "") + "}").getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		recorder.start();
		return recorder;
	}

	static void locate(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		// Grants fine location, then feeds a GPS fix to the shadow LocationManager, so later
		// location reads see these coordinates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	@Test
	public void geolocTokenCarriesTheLastKnownLocation() throws Exception {
		backend.stop();
		List<String> asked = new CopyOnWriteArrayList<String>();
		HttpServer recorder = recorder(asked);
		try {
			locate(48.85, 2.35);
			start("members");
			// Two requests: the first page, then the next_page link the recorder returned.
			waitUntil(() -> asked.size() == 2);
			// The first request carries an empty sort; the second is built from next_page, and in
			// both the token is replaced by latitude,longitude.
			assertEquals(List.of("/users?sort=&geoloc=48.85,2.35&page=1 ", "/users?geoloc=48.85,2.35&page=2 "), asked);
		} finally {
			recorder.stop(0);
			// Started even when an assertion fails, so tearDown has a running server to stop.
			backend = Backend.start(TestSupport.BACKEND_PORT, false);
		}
	}
}
