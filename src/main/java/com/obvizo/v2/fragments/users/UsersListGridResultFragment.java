/*
 * Shows the users that match a typed search as a pull-to-refresh grid, with an optional filter
 * panel under the navbar. newInstance stores the section and the search text in the arguments;
 * onCreate reads them back, and onCreateView builds the navbar, the filter panel and the list,
 * then fires the first search. Each request sends the keywords, and the filters once the filter
 * button has been used, as a UTF-8 form body through DataManager. The results come back to
 * itemsRetrieved or itemsNotRetrieved. mNextPage carries the next-page link between a result and
 * the following load-more, and mSearchRequested decides whether refreshes and load-more include
 * the filters.
 */
package com.obvizo.v2.fragments.users;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.flashpresse.R;
import com.obvizo.v2.activities.ProfilPublicDetailActivity;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.UsersListGridBigScreenAdapter;
import com.obvizo.v2.adapters.UsersListGridResultNormalScreenAdapter;
import com.obvizo.v2.adapters.UsersListResultGridBigScreenAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.search.GBSearch;
import com.obvizo.v2.views.search.GBSearchBasic;
import com.obvizo.v2.views.search.GBSearchDropdown;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class UsersListGridResultFragment extends SimpleNavbarFragment implements
		UsersListGridBigScreenAdapter.UserGridListener, IDataManager.ItemsListener,
		PullToRefreshLayout.RefreshListener {

	private static final String TAG = UsersListGridResultFragment.class
			.getSimpleName();

	private BaseAdapter adapter;

	/**
	 * Placeholder adapter that processGoneFishing swaps in when the app is reported deactivated.
	 */
	protected GoneFishingAdapter mGoneFishingAdapter;

	protected String mNextPage;

	/**
	 * Becomes true on the first tap of the filter button and stays true, so every later refresh
	 * and load-more sends the filters.
	 */
	private boolean mSearchRequested;

	protected SettingsConstants.CategoryTemplate mCategoryTemplate = SettingsConstants.CategoryTemplate.NONE;

	private PullToRefreshLayout pullLayout;

	private ArrayList<GBUser> mUsersList = new ArrayList<GBUser>();

	private ListView usersList;

	private String mSearch;

	/**
	 * Passes -1 as the subsection index, so this fragment always works on the section as a whole.
	 */
	private UsersListGridResultFragment(String sectionId) {
		super(sectionId, -1);
	}

	public UsersListGridResultFragment() {
		// Empty constructor the system re-creates the fragment with; onCreate reads the arguments back.
	}

	public static Fragment newInstance(String sectionId, String search) {
		// The arguments repeat the section id so that an instance re-created through the empty
		// constructor gets it back in onCreate.
		Fragment f = new UsersListGridResultFragment(sectionId);
		Bundle args = new Bundle();
		args.putString("sectionId", sectionId);
		args.putString("search", search);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSectionId = getArguments().getString("sectionId");
		mSearch = getArguments().getString("search");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragView = super.onCreateView(inflater, container,
				savedInstanceState);

		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		// GONE FISHING ADAPTER
		mGoneFishingAdapter = new GoneFishingAdapter(getActivity(), mSectionId);

		// NAVBAR SHOW EFFECTS
		mNavBarEffect = Settings.getGbsettingsSectionsNavbarEffect(mSectionId);
		mNavbar.setNavbarEffect(mNavBarEffect, mSectionId);

		showBackButton(false);
		showMenuButton(false);
		showHomeButton(false);
		showProfileButton(false);

		mNavbar.addLeftButton(
				CommonNavbarButton.createBackButton(getActivity(), mSectionId),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UsersListGridResultFragment.this.getActivity()
								.onBackPressed();
					}
				});

		mNavbar.setTitle(mSearch);

		mSearchFilter.initUI(getActivity(), mSectionId);

		mNavbar.addRightButton(CommonNavbarButton.createFilterButton(
				getActivity(), mSectionId), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap opens the panel; the next one closes it and searches with the
				// current filters.
				mSearchRequested = true;
				if (mIsSearchFilterShown) {
					collapseSearchFilter();
					searchUsers(true, getFilters());
				} else
					expandSearchFilter();

			}
		});

		int width = (int) UiUtils.convertPixelsToDp(UiUtils.getScreenDimensions(
				fragView.getContext()).x, fragView.getContext());
		int customMargin;
		if (width < 380) {
			customMargin = getResources().getDimensionPixelSize(
					R.dimen.user_grid_list_custom_margin);
		} else {
			customMargin = getResources().getDimensionPixelSize(
					R.dimen.user_grid_list_big_screens_custom_margin);
		}
		pullLayout = (PullToRefreshLayout) fragView
				.findViewById(R.id.items_list);
		usersList = (ListView) pullLayout.initUI(getActivity(), this,
				PullToRefreshLayout.AbsListViewType.LISTVIEW, customMargin, customMargin,
				mUnderNavbar, mFirstCell, mCategoryTemplate, mSectionId,
				this);

		usersList.setPadding(customMargin, customMargin, customMargin, customMargin);

		// The width in dp chooses the result adapter; 411 dp gets the big-screen one and 360 dp
		// the normal one.
		if (width > 380) {
			adapter = new UsersListResultGridBigScreenAdapter(this, mSectionId);
		} else {
			adapter = new UsersListGridResultNormalScreenAdapter(this, mSectionId);
		}

		usersList.setAdapter(adapter);

		// The first search sends the keywords only, with no filters.
		searchUsers(true, null);
		return fragView;
	}

	@Override
	public void itemsNotRetrieved() {
		if (pullLayout.isPtrRefreshed())
			pullLayout.hidePullToRefresh(false);
		else if (pullLayout.isRtlmRefreshed())
			pullLayout.hideReleaseToLoadMore();

		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(usersList);
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer items) {
		// The grid adapter has to be attached before the notify below, which goes to whatever
		// adapter the list holds, so a list showing gone-fishing gets its grid back first.
		unlockFromGoneFishing(usersList, adapter);
		// A pull-to-refresh result replaces the list and a load-more result is appended; a result
		// with no gesture running replaces it unless it is flagged as load-more.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else if (!items.isRTLM) {
			getmListItems().clear();
		}
		mNextPage = items.nextPage;
		pullLayout.setNoMore((mNextPage != null) ? false : true);

		getmListItems().addAll((Collection<? extends GBUser>) (Collection) items.items);
		((BaseAdapter) usersList.getAdapter()).notifyDataSetChanged();
		// After a fresh result, the list's children may take focus before the list itself does.
		if (!items.isRTLM) {
			usersList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
	}

	public ArrayList<GBUser> getmListItems() {
		return mUsersList;
	}


	@Override
	public void onRefreshPTR() {
		StatsManager.getInstance().trackEvent("Section", "Refreshed",
				Settings.getGbsettingsSectionsTitle(mSectionId));
		if (mSearchRequested)
			searchUsers(true, getFilters());
		else
			searchUsers(true, null);
	}

	@Override
	public void onRefreshRTLM() {
		// Does nothing without a next-page link. The link's [GEOLOC] token becomes
		// "latitude,longitude" or is removed, and the body repeats the keywords and, once
		// requested, the filters.
		if (mNextPage != null) {
			String nextPage;
			Location loc = GBGeolocManager.getInstance().getLastLocation();
			if (loc != null) {
				nextPage = mNextPage.replace("[GEOLOC]",
						loc.getLatitude() + "," + loc.getLongitude());
			} else
				nextPage = mNextPage.replace("[GEOLOC]", "");

			HttpEntity entity = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("keywords", mSearch));
			if (mSearchRequested)
				nameValuePairs
						.add(new BasicNameValuePair("filters", getFilters()));
			// UTF-8 is a charset Java must always support, so this catch is not expected to run;
			// if it did, no request would be sent.
			try {
				entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				GBLog.e(TAG, "Impossible to create entity", e);
				return;
			}
			DataManager.instance().searchUsers(this, nextPage, mSectionId,
					mSubsectionIndex, null, false, true, false, false, entity);
		}
	}

	private void searchUsers(boolean useGeoloc, String filter) {
		String url = Settings.getGbsettingsSectionsSearchurl(mSectionId);

		if (Utils.isStringValid(url)) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("keywords", mSearch));
			// A null filter leaves out the filters field, so the request carries only keywords.
			if (filter != null) {
				nameValuePairs.add(new BasicNameValuePair("filters", filter));
			}
			HttpEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				GBLog.d(TAG,
						"Impossible to create entity " + e.toString());
				return;
			}
			// useGeoloc sends a geoloc URL through the geoloc request; otherwise the token is
			// replaced.
			if (hasGeolocPattern(url) && useGeoloc)
				searchUsersWithGeoloc(url, entity);
			else if (hasGeolocPattern(url))
				searchUsersWithoutGeoloc(url, entity);
			else
				DataManager.instance().searchUsers(this, mSectionId, mSubsectionIndex, false, entity);
		}
	}

	private void searchUsersWithGeoloc(String url, HttpEntity entity) {
		DataManager.instance().searchUsersByGeoloc(this, url, mSectionId,
				mSubsectionIndex, null, false,
				false, false, entity);
	}

	private void searchUsersWithoutGeoloc(String url, HttpEntity entity) {
		// Unlike the load-more path, the token here becomes a lone comma instead of being removed.
		url = url.replace("[GEOLOC]", ",");
		DataManager.instance().searchUsers(this, url, mSectionId,
				mSubsectionIndex, null, false, false, false, false, entity);
	}

	private boolean hasGeolocPattern(String url) {
		return (url.contains("[GEOLOC]"));
	}

	/**
	 * Clearing the data layer's item cache keeps later loads from showing stale items behind the
	 * placeholder.
	 */
	protected void processGoneFishing(ListView list) {
		list.setAdapter(mGoneFishingAdapter);
		DataManager.instance().clearItemsCache();
	}

	/**
	 * Setting an adapter sends the list back to its top, so the first visible row and its pixel
	 * offset are saved beforehand. For example, row 12 at -40 px is restored with
	 * setSelectionFromTop(12, -40); at row 0 nothing is restored.
	 */
	protected void unlockFromGoneFishing(ListView list, BaseAdapter adapter) {
		int currentPosition = list.getFirstVisiblePosition();
		View v = list.getChildAt(0);
		int top = (v == null || currentPosition == 0) ? 0 : v.getTop();
		list.setAdapter(adapter);
		if (currentPosition != 0)
			list.setSelectionFromTop(currentPosition, top);
	}

	@Override
	public void onClickItem(int position) {
		Activity a = getActivity();
		Intent i = new Intent(a, ProfilPublicDetailActivity.class)
				.putParcelableArrayListExtra("items", getmListItems())
				.putExtra("selectedItem", position)
				.putExtra("sectionIndex", mSectionId);
		a.startActivity(i);
		a.overridePendingTransition(R.anim.swipe_in_right_to_left,
				R.anim.swipe_out_right_to_left);
	}

	protected void expandSearchFilter() {
		mIsSearchFilterShown = true;
		mSearchFilter.setVisibility(View.VISIBLE);
		// The Y scale runs from 0 to 1 around the top-left pivot over 300 ms, so the panel grows
		// downward from the navbar.
		ScaleAnimation anim = new ScaleAnimation(1, 1, 0, 1, 0, 0);
		anim.setDuration(300);
		mSearchFilter.startAnimation(anim);
	}

	protected void collapseSearchFilter() {
		mIsSearchFilterShown = false;
		ScaleAnimation anim = new ScaleAnimation(1, 1, 1, 0, 0, 0);
		anim.setDuration(300);
		mSearchFilter.startAnimation(anim);
		mSearchFilter.setVisibility(View.GONE);
	}

	/**
	 * Every child of the search-field container must be a GBSearch, or the cast fails. Only
	 * dropdown and basic fields with non-empty values go into {"arrayFields":[...]}. When all
	 * fields are empty this gives an empty array, and with no child views at all it returns null,
	 * so no filters are sent.
	 */
	protected String getFilters() {
		LinearLayout fields = mSearchFilter.getSearchFields();
		int count = fields.getChildCount();
		if (count > 0) {
			ArrayNode arrayFields = JsonNodeFactory.instance.arrayNode();
			for (int i = 0; i < count; i++) {
				GBSearch field = (GBSearch) fields.getChildAt(i);
				if ((field instanceof GBSearchDropdown || field instanceof GBSearchBasic)
						&& !field.getFieldDataAsSimpleString().isEmpty()) {
					arrayFields.add(field.getFieldDataAsJson());
				}
			}
			ObjectNode node = JsonNodeFactory.instance.objectNode();
			node.set("arrayFields", arrayFields);
			return node.toString();
		} else
			return null;
	}
}
