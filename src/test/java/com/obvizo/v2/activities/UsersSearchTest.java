/*
 * Tests the user search flow of MainActivity: the search screen opened by onSearchRequested,
 * keyword results in the section's classic or grid result fragment, paging, refresh, opening
 * profiles, recreation, the filter panel and the requests sent. It reuses UsersListsTest's helpers
 * and the same per-test backend on TestSupport.BACKEND_PORT, swapped for a recorder or a
 * deactivated server where needed. Private helpers type keywords into the search bar, read the
 * current container fragment and its results, find visible buttons by text and fill the filter
 * panel.
 */
package com.obvizo.v2.activities;

import static com.obvizo.v2.TestSupport.waitUntil;
import static com.obvizo.v2.activities.UsersListsTest.list;
import static com.obvizo.v2.activities.UsersListsTest.pull;
import static com.obvizo.v2.activities.UsersListsTest.scrollToEnd;
import static com.obvizo.v2.activities.UsersListsTest.shown;
import static com.obvizo.v2.activities.UsersListsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.TestSupport;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.fragments.users.UsersListClassic;
import com.obvizo.v2.fragments.users.UsersListClassicResultFragment;
import com.obvizo.v2.fragments.users.UsersListGridResultFragment;
import com.obvizo.v2.fragments.users.UsersSearchFragment;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.search.GBSearchFilter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class UsersSearchTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start(TestSupport.BACKEND_PORT, false);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static Fragment screen(MainActivity activity) {
		// The always-true wait is there for waitUntil's other effects, so pending fragment changes
		// can land before the container is read.
		waitUntil(() -> true);
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** The searchbar's edit field of the search screen (Robolectric's activity is told it has the focus). */
	private static EditText edit(MainActivity activity) {
		// The field is the second child of the navbar title's parent; it is found by position, so
		// reordering that bar breaks this lookup.
		EditText edit = (EditText) ((ViewGroup) screen(activity).getView().findViewById(R.id.navbar_title).getParent()).getChildAt(1);
		shadowOf(activity).setCurrentFocus(edit);
		return edit;
	}

	/** Opens the search screen and searches the keywords with the keyboard's action. */
	private static MainActivity search(String sectionId, String keywords) {
		return search(start(sectionId), keywords);
	}

	private static MainActivity search(MainActivity activity, String keywords) {
		// The activity must report the request as handled.
		assertTrue(activity.onSearchRequested());
		edit(activity).setText(keywords);
		// Submitting goes through the editor action, as the keyboard's search key does.
		edit(activity).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Called for its settling wait, so the result screen is in the container on return.
		screen(activity);
		return activity;
	}

	private static ArrayList<GBUser> results(MainActivity activity) {
		Fragment f = screen(activity);
		// Any fragment that is not the classic result fragment is cast to the grid one and throws
		// otherwise.
		return f instanceof UsersListClassicResultFragment ? ((UsersListClassicResultFragment) f).getmListItems() : ((UsersListGridResultFragment) f).getmListItems();
	}

	/** The visible button showing the text. */
	private static View find(View view, String text) {
		// Matches only a visible Button with exactly this text; ViewGroups are searched even when
		// hidden, so a visible button inside a gone parent is still found.
		if (view instanceof Button && ((Button) view).getText().toString().equals(text) && view.getVisibility() == View.VISIBLE)
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		// null when no button matches; callers then throw on performClick.
		return null;
	}

	@Test
	public void keywordsOpenTheSectionsResultsEmptyTextNothingAndCancelGoesBack() {
		// Empty keywords leave the search screen in place instead of opening results.
		MainActivity members = search("members", "");
		assertTrue(screen(members) instanceof UsersSearchFragment);
		// A touch on the search screen, which has no list, goes unnoticed.
		pull(members);
		find(screen(members).getView(), members.getString(R.string.users_cancel)).performClick();
		assertTrue(screen(members) instanceof UsersListClassic);
		members.onSearchRequested();
		edit(members).setText("design");
		edit(members).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Members opens the classic result fragment, the gallery the grid one.
		assertTrue(screen(members) instanceof UsersListClassicResultFragment);
		assertTrue(screen(search("gallery", "design")) instanceof UsersListGridResultFragment);
	}

	@Test
	public void resultsHoldTheMatchingUsersPageToTheEndRefreshAndOpenProfiles() {
		MainActivity activity = search("members", "design");
		ListView list = list(activity);
		waitUntil(() -> results(activity).size() == 10);
		assertEquals(List.of("Nathan Chaumet"), shown(list.getChildAt(1)).subList(0, 1));
		scrollToEnd(list);
		// Ten results a page and 14 matches for design, so the end loads the last 4.
		waitUntil(() -> results(activity).size() == 14);
		// The next page keeps the scroll where it was.
		assertTrue(list.getFirstVisiblePosition() > 0);
		// Index 13 is the last of the 14.
		assertEquals("Karine Dolent", results(activity).get(13).getTitle());
		list.setSelection(0);
		waitUntil(() -> true);
		pull(activity);
		// A pull reloads only the first page, back from 14 to 10.
		waitUntil(() -> results(activity).size() == 10);
		list.performItemClick(list.getChildAt(4), 4, 4);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The list sent to the profile carries the tapped index, so position 4 resolves to this
		// user.
		assertEquals("Wanda Oriol", intent.<GBUser>getParcelableArrayListExtra("items").get(intent.getIntExtra("selectedItem", -1)).getTitle());

		MainActivity grid = search("gallery", "design");
		waitUntil(() -> results(grid).size() == 10);
		((ViewGroup) list(grid).getChildAt(2)).getChildAt(1).performClick();
		intent = shadowOf(grid).getNextStartedActivity();
		// A grid tile must resolve the same way through "items" and "selectedItem".
		assertEquals("Wanda Oriol", intent.<GBUser>getParcelableArrayListExtra("items").get(intent.getIntExtra("selectedItem", -1)).getTitle());
	}

	/** The system re-creates the screens, e.g. on rotation: the results, then on Back the search and the list. */
	@Test
	public void screensAreRecreatedWithTheirSectionAndSearch() {
		for (String sectionId : new String[] { "members", "gallery" }) {
			// The controller is kept so recreate() can rebuild the same activity from its saved
			// state.
			ActivityController<MainActivity> controller = UsersListsTest.started(sectionId);
			search(controller.get(), "design");
			MainActivity activity = controller.recreate().get();
			// The rebuilt activity must show the results again for the same section and keywords.
			waitUntil(() -> results(activity).size() == 10);
			activity.onBackPressed();
			// Back first returns to the search screen, then to the section's list.
			assertTrue(screen(activity) instanceof UsersSearchFragment);
			activity.onBackPressed();
			waitUntil(() -> UsersListsTest.users(activity).size() == 10);
		}
	}

	/** Opens the filter panel, picks the city at the index and types the job, then closes it. */
	private static void filter(MainActivity activity, int city, String job) {
		// The panel is found by id but its rows by position: row 0 holds the city spinner and row
		// 1 the job field, each as second child.
		GBSearchFilter panel = (GBSearchFilter) screen(activity).getView().findViewById(R.id.search_filter);
		View button = find(screen(activity).getView(), activity.getString(R.string.users_filters));
		// The panel starts hidden and the same button opens and closes it.
		assertEquals(View.GONE, panel.getVisibility());
		button.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		((Spinner) ((ViewGroup) panel.getChildAt(0)).getChildAt(1)).setSelection(city);
		((EditText) ((ViewGroup) panel.getChildAt(1)).getChildAt(1)).setText(job);
		button.performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void filterPanelNarrowsTheResultsToTheFilledFieldsAndSkipsEmptyOnes() {
		for (String sectionId : new String[] { "members", "gallery" }) {
			MainActivity activity = search(sectionId, "design");
			waitUntil(() -> results(activity).size() == 10);
			filter(activity, 1, "Designer");
			// City index 1 with job Designer narrows design to 4 users.
			waitUntil(() -> results(activity).size() == 4);
			// The empty job is left out: design + Paris.
			filter(activity, 1, "");
			// With the job empty only the city applies, giving 7.
			waitUntil(() -> results(activity).size() == 7);
			pull(activity);
			// Waits for the refresh to end, then checks the filter survived it.
			waitUntil(() -> !((PullToRefreshLayout) activity.findViewById(R.id.items_list)).isPtrRefreshed());
			assertEquals(7, results(activity).size());
		}
	}

	@Test
	public void searchesCarryTheGeolocTokenAndTheFiltersOnEveryPage() throws Exception {
		backend.stop();
		List<String> asked = new CopyOnWriteArrayList<String>();
		HttpServer recorder = UsersListsTest.recorder(asked);
		try {
			UsersListsTest.locate(48.85, 2.35);
			MainActivity activity = search("members", "design");
			// Four requests: the first two are the members list that start() opens, page 1 and 2;
			// the search adds its own two.
			waitUntil(() -> asked.size() == 4);
			// Keywords travel in the body and the geoloc token in the query; page 2 keeps the body
			// too.
			assertEquals(List.of("/users/search?geoloc=48.85,2.35&page=1 keywords=design", "/users/search?geoloc=48.85,2.35&page=2 keywords=design"), asked.subList(2, 4));
			filter(activity, 1, "");
			waitUntil(() -> asked.size() == 6);
			// City index 1 is sent as Paris in URL-encoded JSON under arrayFields; the empty job
			// has no entry.
			String filters = "keywords=design&filters=" + URLEncoder.encode("{\"arrayFields\":[{\"name\":\"city\",\"value\":\"Paris\"}]}", "UTF-8");
			// Closing the panel sends a new first page and its next page, each carrying keywords
			// and filters.
			assertEquals(List.of("/users/search?geoloc=48.85,2.35&page=1 " + filters, "/users/search?geoloc=48.85,2.35&page=2 " + filters), asked.subList(4, 6));
		} finally {
			recorder.stop(0);
			backend = Backend.start(TestSupport.BACKEND_PORT, false);
		}
	}

	@Test
	public void deactivatedBackendShowsGoneFishingResultsUntilASuccess() throws Exception {
		backend.stop();
		backend = Backend.start(TestSupport.BACKEND_PORT, true);
		MainActivity classic = search("members", "design");
		MainActivity grid = search("gallery", "design");
		// Both result lists must show GoneFishingAdapter before the normal backend returns.
		waitUntil(() -> list(classic).getAdapter() instanceof GoneFishingAdapter && list(grid).getAdapter() instanceof GoneFishingAdapter);
		backend.stop();
		backend = Backend.start(TestSupport.BACKEND_PORT, false);
		for (MainActivity a : new MainActivity[] { classic, grid }) {
			pull(a);
			// A pull reloads the 10 results and replaces the gone-fishing adapter.
			waitUntil(() -> results(a).size() == 10);
			assertFalse(list(a).getAdapter() instanceof GoneFishingAdapter);
		}
	}
}
