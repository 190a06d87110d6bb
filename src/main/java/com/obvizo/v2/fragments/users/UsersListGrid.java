/*
 * Shows one user section as a pull-to-refresh grid list and keeps it filled from the data layer.
 * onCreateView sizes margins, picks a grid adapter by screen width and starts the first load.
 * Loads go out through DataManager with this fragment as the callback, and itemsRetrieved or
 * itemsNotRetrieved settles the refresh indicators and the list. mUsersList holds every loaded
 * user and is shared by the adapter refresh, the optional map listener and the detail screen
 * opened on a tap.
 */
package com.obvizo.v2.fragments.users;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.activities.ProfilPublicDetailActivity;
import com.obvizo.v2.adapters.UsersListGridBigScreenAdapter;
import com.obvizo.v2.adapters.UsersListGridNormalScreenAdapter;
import com.obvizo.v2.adapters.UsersListPagerAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;

public class UsersListGrid extends SearchMulticatListFragment implements
		UsersListGridBigScreenAdapter.UserGridListener {

	private PullToRefreshLayout pullLayout;

	/**
	 * Every loaded user; refreshes and fresh results clear it, load-more appends to it, and the
	 * same instance is sent to the map listener and the detail screen.
	 */
	private ArrayList<GBUser> mUsersList = new ArrayList<GBUser>();

	private ListView usersList;

	private BaseAdapter adapter;

	/**
	 * Stays null when the system re-creates the fragment through the empty constructor, which is
	 * why itemsRetrieved checks it.
	 */
	private UsersListPagerAdapter.UsersListMapListener mListener;

	public UsersListGrid() {
		// Default empty constructor
	}

	public UsersListGrid(String sectionId, int subSectionIndex,
			String sortingName, UsersListPagerAdapter.UsersListMapListener listener) {
		super(sectionId, subSectionIndex);
		mListener = listener;
		mSortingName = sortingName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragView = super.onCreateView(inflater, container,
				savedInstanceState);

		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		// The screen width in dp picks both margin and adapter; a width that converts to 360 dp
		// takes the small margin and the normal adapter, 411 dp takes the big-screen ones.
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
				(SimpleNavbarPagerFragment) getParentFragment(), this);

		usersList.setPadding(customMargin, customMargin, customMargin, customMargin);
		if (width > 380) {
			usersList.setAdapter(adapter = new UsersListGridBigScreenAdapter(this, mSectionId, mSortingName));
		} else {
			usersList.setAdapter(adapter = new UsersListGridNormalScreenAdapter(this, mSectionId, mSortingName));
		}

		getUsersItems(true);
		return fragView;
	}

	@Override
	public void itemsNotRetrieved() {
		// Only the gesture that is running is closed: pull-to-refresh first, else load-more.
		if (pullLayout.isPtrRefreshed())
			pullLayout.hidePullToRefresh(false);
		else if (pullLayout.isRtlmRefreshed())
			pullLayout.hideReleaseToLoadMore();

		// When the data layer reports the app deactivated, load-more is turned off and the list is
		// handed to the gone-fishing display.
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(usersList);
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer items) {
		// This runs before the notify below, because that notify goes to whatever adapter the list
		// holds at that moment, so the grid adapter has to be back in place first.
		unlockFromGoneFishing(usersList, adapter);
		// A pull-to-refresh result replaces the list and a load-more result is appended; a result
		// with no gesture running replaces the list unless it is flagged as load-more.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else if (!items.isRTLM) {
			getmListItems().clear();
		}
		mNextPage = items.nextPage;
		// A null next-page link means the last page has been reached, so load-more is switched
		// off.
		pullLayout.setNoMore((mNextPage != null) ? false : true);

		// The cast through the raw Collection lets the untyped items be added to a GBUser list; an
		// element of another type would only fail later, when it is read as GBUser.
		getmListItems().addAll((Collection<? extends GBUser>) (Collection) items.items);
		((BaseAdapter) usersList.getAdapter()).notifyDataSetChanged();
		if(mListener != null) {
			mListener.refreshMapPoints(mUsersList, mSubsectionIndex, mSortingName);
		}
	}

	public ArrayList<GBUser> getmListItems() {
		return mUsersList;
	}

	@Override
	public void onRefreshPTR() {
		StatsManager.getInstance().trackEvent("Section", "Refreshed",
				Settings.getGbsettingsSectionsTitle(mSectionId));

		getUsersItems(true);
	}

	@Override
	public void onRefreshRTLM() {
		// Does nothing when no next page is known. The [GEOLOC] token becomes
		// "latitude,longitude", for example "48.85,2.35", or is removed when no location is known.
		if (mNextPage != null) {
			String nextPage;
			Location loc = GBGeolocManager.getInstance().getLastLocation();
			if (loc != null) {
				nextPage = mNextPage.replace("[GEOLOC]",
						loc.getLatitude() + "," + loc.getLongitude());
			} else
				nextPage = mNextPage.replace("[GEOLOC]", "");

			DataManager.instance().getItems(this, nextPage, mSectionId,
					mSubsectionIndex, mSortingName, false, true, true, false);
		}
	}

	private void getUsersItems(boolean useGeoloc) {
		String url = null;

		// A subsection index of -1 means the section's own content URL; any other index selects
		// that subsection's URL, and its [GROUP] token is filled with the subsection ids.
		if (mSubsectionIndex == -1)
			url = Settings.getGbsettingsSectionsContentUrl(mSectionId);
		else
			url = Settings.getGbsettingsSectionsSubsectionsContentUrl(
					mSectionId, mSubsectionIndex);

		// An invalid URL sends no request at all. The last branch uses the overload that takes
		// only section and subsection, not the URL built here.
		if (Utils.isStringValid(url)) {
			url = url.replace("[SORT]", mSortingName);
			if (mSubsectionIndex != -1)
				url = url.replace(
						"[GROUP]",
						Settings.getGbsettingsSectionsSubsectionsIds(mSectionId,
								mSubsectionIndex));

			// Three cases: a geoloc URL with useGeoloc set, a geoloc URL without it, where the token
			// is removed, and no token at all.
			if (hasGeolocPattern(url) && useGeoloc)
				getItemsWithGeoloc(url);
			else if (hasGeolocPattern(url))
				getItemsWithoutGeoloc(url);
			else
				DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		}
	}

	private void getItemsWithGeoloc(String url) {
		DataManager.instance().getItemsByGeoloc(this, url, mSectionId,
				mSubsectionIndex, mSortingName, true, false, true);
	}

	private void getItemsWithoutGeoloc(String url) {
		// The token is removed, so the URL goes out with no position.
		url = url.replace("[GEOLOC]", "");
		DataManager.instance().getItems(this, url, mSectionId,
				mSubsectionIndex, mSortingName, true, false, true, false);
	}

	private boolean hasGeolocPattern(String url) {
		return (url.contains("[GEOLOC]"));
	}

	@Override
	public void onClickItem(int position) {
		Intent i = new Intent(getActivity(), ProfilPublicDetailActivity.class);
		// The whole loaded list goes along with the tapped index and the section id.
		i.putParcelableArrayListExtra("items", getmListItems());
		i.putExtra("selectedItem", position);
		i.putExtra("sectionIndex", mSectionId);
		Activity a = getActivity();
		a.startActivity(i);
		a.overridePendingTransition(R.anim.swipe_in_right_to_left,
				R.anim.swipe_out_right_to_left);
	}
}
