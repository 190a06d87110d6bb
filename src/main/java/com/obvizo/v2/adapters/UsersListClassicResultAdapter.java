package com.obvizo.v2.adapters;

import com.obvizo.v2.fragments.users.UsersListClassicResultFragment;

/**
 * The search results as the classic list shows users.
 */
public class UsersListClassicResultAdapter extends UsersListClassicAdapter {

	public UsersListClassicResultAdapter(UsersListClassicResultFragment fragment, String sectionId) {
		// Rows look the same as in the classic list; only the fragment that supplies the users
		// differs.
		super(fragment.getmListItems());
	}
}
