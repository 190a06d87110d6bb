package com.obvizo.v2.adapters;

import com.obvizo.v2.models.GBUser;

import java.util.ArrayList;

/**
 * Pager of users lists; here only its map listener.
 */
public class UsersListPagerAdapter {

	/** Told the users a list holds after each load, to show them on a map. */
	public interface UsersListMapListener {
		/**
		 * Besides the users, the call says which subsection and sorting they belong to.
		 */
		void refreshMapPoints(ArrayList<GBUser> users, int subsectionIndex, String sortingName);
	}
}
