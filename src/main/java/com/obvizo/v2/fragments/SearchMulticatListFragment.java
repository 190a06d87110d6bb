package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.views.PullToRefreshLayout;

/**
 * Base of the users lists: the paging state and the gone-fishing swap; loading is left to them.
 */
public abstract class SearchMulticatListFragment extends SimpleNavbarFragment implements IDataManager.ItemsListener, PullToRefreshLayout.RefreshListener {

	protected String mSortingName;
	protected String mNextPage;
	protected SettingsConstants.CategoryTemplate mCategoryTemplate = SettingsConstants.CategoryTemplate.NONE;
	protected GoneFishingAdapter mGoneFishingAdapter;

	/**
	 * The system uses this constructor when it re-creates the fragment; the fields then come from
	 * the saved state.
	 */
	public SearchMulticatListFragment() {
	}

	public SearchMulticatListFragment(String sectionId, int subsectionIndex) {
		super(sectionId, subsectionIndex);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A list re-created by the system gets back what its constructor was given, but the listener.
		if (savedInstanceState != null) {
			mSectionId = savedInstanceState.getString("sectionId");
			mSubsectionIndex = savedInstanceState.getInt("subsectionIndex");
			mSortingName = savedInstanceState.getString("sortingName");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putString("sectionId", mSectionId);
		outState.putInt("subsectionIndex", mSubsectionIndex);
		outState.putString("sortingName", mSortingName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Created with each new view, because it inflates through the activity, which is attached
		// by then.
		mGoneFishingAdapter = new GoneFishingAdapter(getActivity(), mSectionId);
		return v;
	}

	protected void processGoneFishing(ListView list) {
		list.setAdapter(mGoneFishingAdapter);
		// Cleared so that no page cached before the deactivation is shown once the app is
		// available again.
		DataManager.instance().clearItemsCache();
	}

	protected void unlockFromGoneFishing(ListView list, BaseAdapter adapter) {
		// The scroll position is kept across the adapter swap, unless the list is at its top.
		int i = list.getFirstVisiblePosition();
		View v = list.getChildAt(0);
		// The first child's offset keeps a partly scrolled row in place: row 5 shown 30 px above
		// the top is restored to row 5 at -30.
		int top = (v == null || i == 0) ? 0 : v.getTop();
		list.setAdapter(adapter);
		if (i != 0)
			list.setSelectionFromTop(i, top);
	}
}
