package com.obvizo.v2.fragments;

import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonSearchbar;

/**
 * A screen of one section with a searchbar in place of the navbar.
 */
public class SimpleSearchbarFragment extends SimpleNavbarFragment {

	protected CommonSearchbar mSearchbar;

	public SimpleSearchbarFragment() {
	}

	public SimpleSearchbarFragment(String sectionId) {
		super(sectionId, -1);
	}

	/**
	 * Also kept in mSearchbar, so subclasses reach its edit field without a cast.
	 */
	@Override
	protected CommonNavbar createNavbar() {
		mSearchbar = new CommonSearchbar(getActivity());
		return mSearchbar;
	}
}
