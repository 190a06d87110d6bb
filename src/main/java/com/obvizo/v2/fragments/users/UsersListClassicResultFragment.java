/*
 * Searches the users of a section by keyword and lists the results in a pull-to-refresh list that
 * opens a public profile screen on tap. Each request posts the keywords, and once the filter panel
 * has been used also a JSON filter built from its fields, as a UTF-8 form body to the section's
 * search URL. The navbar carries a back button and a filter button: the first press opens the
 * filter panel, and the next closes it and searches again with the filters. From then on,
 * refreshes and load-more include the filters too. When loading fails while the app is
 * deactivated, the list switches to a gone-fishing adapter, and the next success restores the
 * results adapter and the scroll position.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.flashpresse.R;
import com.obvizo.v2.activities.ProfilPublicDetailActivity;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.adapters.UsersListClassicResultAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.GBLog;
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

public class UsersListClassicResultFragment extends SimpleNavbarFragment implements IDataManager.ItemsListener, PullToRefreshLayout.RefreshListener {

	private static final String TAG = UsersListClassicResultFragment.class.getSimpleName();
	private ArrayList<GBUser> mUsersList = new ArrayList<GBUser>();
	private PullToRefreshLayout pullLayout;
	private ListView usersList;
	private UsersListClassicResultAdapter adapter;
	protected GoneFishingAdapter mGoneFishingAdapter;
	protected String mNextPage;
	/**
	 * Left at NONE and only passed to initUI.
	 */
	protected SettingsConstants.CategoryTemplate mCategoryTemplate = SettingsConstants.CategoryTemplate.NONE;
	/**
	 * Shown as the navbar title and sent as "keywords" in every request.
	 */
	private String mSearch;
	/**
	 * Set on the first filter-button press and never reset here, so later refreshes and load-more
	 * requests carry the filters.
	 */
	private boolean mSearchRequested;

	/**
	 * Sets the section through the superclass, while newInstance also stores it in the arguments
	 * so onCreate can restore it after the system re-creates the fragment.
	 */
	private UsersListClassicResultFragment(String sectionId) {
		super(sectionId, -1);
	}

	public UsersListClassicResultFragment() {
		// Empty constructor the system re-creates the fragment with; onCreate reads the arguments back.
	}

	/**
	 * The "sectionId" and "search" keys written here are the ones onCreate reads back.
	 */
	public static Fragment newInstance(String sectionId, String search) {
		Fragment fragment = new UsersListClassicResultFragment(sectionId);
		Bundle bundle = new Bundle();
		bundle.putString("sectionId", sectionId);
		bundle.putString("search", search);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the arguments from newInstance, because getArguments() is null for an instance
		// made without them.
		mSectionId = getArguments().getString("sectionId");
		mSearch = getArguments().getString("search");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// set the content layout
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		// Built up front so processGoneFishing has an adapter to swap in.
		mGoneFishingAdapter = new GoneFishingAdapter(getActivity(), mSectionId);

		mNavBarEffect = Settings.getGbsettingsSectionsNavbarEffect(mSectionId);
		mNavbar.setNavbarEffect(mNavBarEffect, mSectionId);
		// The default navbar buttons are hidden and replaced by this screen's own back and filter
		// buttons.
		showBackButton(false);
		showMenuButton(false);
		showHomeButton(false);
		showProfileButton(false);

		mNavbar.addLeftButton(CommonNavbarButton.createBackButton(getActivity(), mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		mNavbar.setTitle(mSearch);

		// The filter panel is set up before the button that opens it.
		mSearchFilter.initUI(getActivity(), mSectionId);
		mNavbar.addRightButton(CommonNavbarButton.createFilterButton(getActivity(), mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchRequested = true;
				// A press while the panel is open collapses it and searches with the current field
				// values, and a press while it is closed only opens it.
				if (mIsSearchFilterShown) {
					collapseSearchFilter();
					searchUsers(true, getFilters());
				} else {
					expandSearchFilter();
				}
			}
		});

		final int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		final int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		final int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		final int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);

		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		usersList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar,
				mFirstCell, mCategoryTemplate, mSectionId, this);

		usersList.setPadding(marginLeft, marginTop, marginRight, marginBottom);

		adapter = new UsersListClassicResultAdapter(this, mSectionId);
		usersList.setAdapter(adapter);

		usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				Activity activity = getActivity();
				Intent nextActivity = new Intent(activity, ProfilPublicDetailActivity.class).putParcelableArrayListExtra("items", getmListItems())
						.putExtra("selectedItem", pos - 1).putExtra("sectionIndex", mSectionId);
				activity.startActivity(nextActivity);
				activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
			}
		});

		// The first search sends only the keywords.
		searchUsers(true, null);

		return v;
	}

	@Override
	public void itemsNotRetrieved() {

		// Only one indicator is hidden on failure, and pull-to-refresh takes precedence over
		// load-more.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}

		// Deactivation turns load-more off and swaps the list to the gone-fishing adapter.
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(usersList);
		}

	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		unlockFromGoneFishing(usersList, adapter);

		// A pull refresh replaces the results and load-more appends to them. Any other response
		// replaces them unless the container marks itself as load-more.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else {
			if (!container.isRTLM)
				getmListItems().clear();
		}

		mNextPage = container.nextPage;
		// A null next page marks the last page and turns load-more off.
		pullLayout.setNoMore(mNextPage != null ? false : true);

		getmListItems().addAll((Collection<? extends GBUser>) (Collection) container.items);

		((BaseAdapter) usersList.getAdapter()).notifyDataSetChanged();

		// After a fresh result set, the list takes focus only when none of its rows want it.
		if (!container.isRTLM)
			usersList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}

	public ArrayList<GBUser> getmListItems() {
		return mUsersList;
	}

	@Override
	public void onRefreshPTR() {
		StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
		// The filters are read again from the panel at refresh time, so edits since the last
		// search are included.
		if (mSearchRequested) {
			searchUsers(true, getFilters());
		} else {
			searchUsers(true, null);
		}
	}

	@Override
	public void onRefreshRTLM() {

		// ADD data to end of List
		if (mNextPage != null) {
			Location loc = GBGeolocManager.getInstance().getLastLocation();
			String url;
			if (loc != null)
				url = mNextPage.replace("[GEOLOC]", loc.getLatitude() + "," + loc.getLongitude());
			else
				url = mNextPage.replace("[GEOLOC]", "");

			// Load-more repeats the keywords and, once filtering has started, the current filters,
			// because the next-page URL alone does not carry the form body.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("keywords", mSearch));
			if (mSearchRequested) {
				nameValuePairs.add(new BasicNameValuePair("filters", getFilters()));
			}
			UrlEncodedFormEntity entity;
			try {
				// If UTF-8 is unsupported, the error is logged and no page is requested.
				entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				DataManager.instance().searchUsers(UsersListClassicResultFragment.this, url, mSectionId, mSubsectionIndex, null, false, true, false, false,
						entity);
			} catch (UnsupportedEncodingException e) {
				GBLog.e(TAG, "Impossible to create entity", e);
			}
		}
	}

	/**
	 * Every caller here passes true for useGeoloc. A null filter leaves the "filters" field out of
	 * the form.
	 */
	private void searchUsers(boolean useGeoloc, String filter) {
		String url = Settings.getGbsettingsSectionsSearchurl(mSectionId);
		if (Utils.isStringValid(url)) {
			UrlEncodedFormEntity entity;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("keywords", mSearch));
			if (filter != null) {
				nameValuePairs.add(new BasicNameValuePair("filters", filter));
			}
			try {
				entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// On an encoding failure no request is made, so neither callback runs.
				GBLog.d(TAG, "Impossible to create entity " + e.toString());
				return;
			}

			// A URL with [GEOLOC] is searched with location or with an empty coordinate pair. A
			// URL without it is never passed, and the search goes by section and subsection ids.
			if (hasGeolocPattern(url) && useGeoloc) {
				searchUsersWithGeoloc(url, entity);
			} else {
				if (hasGeolocPattern(url)) {
					searchUsersWithoutGeoloc(url, entity);
				} else {
					DataManager.instance().searchUsers(UsersListClassicResultFragment.this, mSectionId, mSubsectionIndex, false, entity);
				}

			}
		}
	}

	private void searchUsersWithGeoloc(String url, HttpEntity entity) {
		DataManager.instance().searchUsersByGeoloc(UsersListClassicResultFragment.this, url, mSectionId, mSubsectionIndex, null, false, false, false, entity);
	}

	private void searchUsersWithoutGeoloc(String url, HttpEntity entity) {
		// "," keeps the latitude,longitude shape with both values empty.
		url = url.replace("[GEOLOC]", ",");
		DataManager.instance().searchUsers(UsersListClassicResultFragment.this, url, mSectionId, mSubsectionIndex, null, false, false, false, false, entity);
	}

	private boolean hasGeolocPattern(String url) {
		return url.contains("[GEOLOC]");
	}

	/**
	 * Along with switching the adapter, the shared item cache is cleared.
	 */
	protected void processGoneFishing(ListView list) {
		list.setAdapter(mGoneFishingAdapter);
		DataManager.instance().clearItemsCache();
	}

	/**
	 * The first visible position and the top offset of its row are read before the adapter swap.
	 */
	protected void unlockFromGoneFishing(ListView list, BaseAdapter adapter) {
		// The first visible position and its child's top offset are read before the adapter swap,
		// because setAdapter resets the list. If there is no child view, the offset is 0.
		int currentPosition = list.getFirstVisiblePosition();
		View v = list.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		list.setAdapter(adapter);
		// Position 0 is skipped because the fresh adapter already starts at the top.
		if (currentPosition != 0) {
			list.setSelectionFromTop(currentPosition, top);
		}
	}

	protected void expandSearchFilter() {
		mIsSearchFilterShown = true;
		mSearchFilter.setVisibility(View.VISIBLE);
		// Scales the panel's height from 0 to 1 around its top-left corner over 300 ms, so it
		// grows downward.
		final ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f);
		anim.setDuration(300);
		mSearchFilter.startAnimation(anim);
	}

	protected void collapseSearchFilter() {
		mIsSearchFilterShown = false;
		// Shrinks the panel toward its top edge, with visibility set to GONE right after the
		// animation starts.
		final ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f);
		anim.setDuration(300);
		mSearchFilter.startAnimation(anim);
		mSearchFilter.setVisibility(View.GONE);
	}

	/**
	 * Returns null when the panel has no fields. Otherwise it returns {"arrayFields":[...]}
	 * holding the JSON of each dropdown or basic field with a non-empty value, and an empty array
	 * when every field is blank.
	 */
	protected String getFilters() {
		LinearLayout fieldsView = mSearchFilter.getSearchFields();
		String filters = null;
		int count = fieldsView.getChildCount();
		if (count > 0) {
			View view;
			GBSearch searchField;
			ArrayNode filterFields = JsonNodeFactory.instance.arrayNode();
			for (int i = 0; i < count; i++) {
				view = fieldsView.getChildAt(i);
				// Children of any other type are skipped, so only these two field kinds can add to
				// the filter.
				if (view instanceof GBSearchDropdown || view instanceof GBSearchBasic) {
					searchField = (GBSearch) view;
					if (!searchField.getFieldDataAsSimpleString().isEmpty()) {
						filterFields.add(searchField.getFieldDataAsJson());
					}
				}
			}
			ObjectNode filter = JsonNodeFactory.instance.objectNode();
			filter.set("arrayFields", filterFields);

			filters = filter.toString();
		}
		return filters;
	}
}
