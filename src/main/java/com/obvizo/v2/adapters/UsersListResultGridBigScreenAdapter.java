package com.obvizo.v2.adapters;

import com.obvizo.v2.fragments.users.UsersListGridResultFragment;

/**
 * The search results as the grid shows users on big screens: three tiles a row.
 */
public class UsersListResultGridBigScreenAdapter extends UsersListGridBigScreenAdapter {

	public UsersListResultGridBigScreenAdapter(UsersListGridResultFragment fragment, String sectionId) {
		// The result fragment supplies the users and receives the taps, with three columns.
		super(fragment.getmListItems(), fragment, 3);
	}
}
