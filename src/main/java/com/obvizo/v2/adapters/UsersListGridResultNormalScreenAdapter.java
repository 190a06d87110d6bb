package com.obvizo.v2.adapters;

import com.obvizo.v2.fragments.users.UsersListGridResultFragment;

/**
 * The search results as the grid shows users on normal screens: two tiles a row.
 */
public class UsersListGridResultNormalScreenAdapter extends UsersListGridBigScreenAdapter {

	public UsersListGridResultNormalScreenAdapter(UsersListGridResultFragment fragment, String sectionId) {
		// The result fragment supplies the users and receives the taps, with two columns.
		super(fragment.getmListItems(), fragment, 2);
	}
}
