/*
 * Renders users as rows inflated from the classic cell layout. The rows are filled by the static
 * bindUser, which the profile pager and the grid tiles also call for their own views. The adapter
 * holds the list that the fragment's getter returns.
 */
package com.obvizo.v2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.fragments.users.UsersListClassic;
import com.obvizo.v2.models.GBUser;

import java.util.ArrayList;

/**
 * One row per user of the list: avatar and name.
 */
public class UsersListClassicAdapter extends BaseAdapter {

	private final ArrayList<GBUser> mUsers;

	public UsersListClassicAdapter(UsersListClassic fragment, String sectionId, String sortingName) {
		this(fragment.getmListItems());
	}

	/**
	 * Package-private so the result subclass can pass its own fragment's list.
	 */
	UsersListClassicAdapter(ArrayList<GBUser> users) {
		mUsers = users;
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public GBUser getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and bindUser overwrites both of its views, so nothing of an
		// earlier user remains.
		View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.users_list_classic_cell, parent, false);
		bindUser(row, getItem(position));
		return row;
	}

	/** Shows the user's avatar (a placeholder until it is loaded) and name in a view holding both. */
	public static void bindUser(View view, GBUser user) {
		// The default avatar is decoded from resources on every call and shows until the download
		// replaces it.
		DataManager.instance().loadItemImage(user.getAvatarUrl(), (ImageView) view.findViewById(R.id.user_avatar),
				DataManager.instance().getBitmapFromResources(R.drawable.users_avatar_default));
		((TextView) view.findViewById(R.id.user_name)).setText(user.getTitle());
	}
}
