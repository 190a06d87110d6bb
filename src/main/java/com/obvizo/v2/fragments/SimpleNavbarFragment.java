package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.search.GBSearchFilter;

/**
 * A screen of one section: the navbar on top, the hidden search filter panel under it, then the
 * screen's content.
 */
public class SimpleNavbarFragment extends Fragment {

	protected String mSectionId;
	protected int mSubsectionIndex;
	protected CommonNavbar mNavbar;
	protected SettingsConstants.NavbarEffect mNavBarEffect;
	protected GBSearchFilter mSearchFilter;
	protected boolean mIsSearchFilterShown;
	protected View mFirstCell;
	protected View mUnderNavbar;
	private ViewGroup mContentView;
	private View mBackButton;

	/**
	 * The system recreates a fragment through this constructor, so mSectionId is then null and
	 * mSubsectionIndex 0.
	 */
	public SimpleNavbarFragment() {
	}

	public SimpleNavbarFragment(String sectionId, int subsectionIndex) {
		mSectionId = sectionId;
		mSubsectionIndex = subsectionIndex;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here: the fragment manager adds the returned view to the container itself.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.simple_navbar_fragment, container, false);
		mNavbar = createNavbar();
		// Index 0 puts the navbar above the filter panel and content that the layout already
		// holds.
		v.addView(mNavbar, 0);
		mNavbar.setTitle(Settings.getGbsettingsSectionsTitle(mSectionId));
		// showBackButton uses this button, so it has to exist before that first call below.
		mBackButton = CommonNavbarButton.createBackButton(getActivity(), mSectionId);
		mNavbar.addLeftButton(mBackButton, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});
		// Only a screen pushed onto the back stack has somewhere to go back to.
		showBackButton(getFragmentManager().getBackStackEntryCount() > 0);
		mSearchFilter = (GBSearchFilter) v.findViewById(R.id.search_filter);
		mContentView = (ViewGroup) v.findViewById(R.id.content);
		mUnderNavbar = mContentView;
		// A blank view, not added to any layout here.
		mFirstCell = new View(getActivity());
		return v;
	}

	/**
	 * Called once, from onCreateView, before the title and back button are set on the navbar.
	 */
	protected CommonNavbar createNavbar() {
		return new CommonNavbar(getActivity());
	}

	public ViewGroup getContentView() {
		return mContentView;
	}

	/**
	 * Only valid after onCreateView has created the button.
	 */
	public void showBackButton(boolean show) {
		mBackButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showMenuButton(boolean show) {
		// There is no menu screen here, so the navbar has no menu button to show or hide.
	}

	public void showHomeButton(boolean show) {
		// There is no home screen here, so the navbar has no home button to show or hide.
	}

	public void showProfileButton(boolean show) {
		// There is no own-profile screen here, so the navbar has no profile button to show or hide.
	}
}
