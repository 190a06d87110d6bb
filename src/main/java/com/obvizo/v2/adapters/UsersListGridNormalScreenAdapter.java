package com.obvizo.v2.adapters;

import com.obvizo.v2.fragments.users.UsersListGrid;

/**
 * The grid of users for normal screens: two tiles a row.
 */
public class UsersListGridNormalScreenAdapter extends UsersListGridBigScreenAdapter {

	public UsersListGridNormalScreenAdapter(UsersListGrid fragment, String sectionId, String sortingName) {
		// The tiles and taps are the same as in the big-screen grid, with two columns.
		super(fragment.getmListItems(), fragment, 2);
	}
}
