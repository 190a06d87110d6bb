/*
 * Lays users out as a grid on top of a plain list. Each list row is a horizontal LinearLayout of
 * inflated tiles, and a tile at row r and column c shows user r * columns + c. Tiles are bound
 * with the classic adapter's bindUser and report their user index to the listener when tapped.
 * Subclasses choose the column count through the package-private constructor.
 */
package com.obvizo.v2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.fragments.users.UsersListGrid;
import com.obvizo.v2.models.GBUser;

import java.util.ArrayList;

/**
 * Rows of user tiles (avatar and name), three a row on big screens; a tap on a tile reports its
 * user's position.
 */
public class UsersListGridBigScreenAdapter extends BaseAdapter {

	public interface UserGridListener {
		void onClickItem(int position);
	}

	private final ArrayList<GBUser> mUsers;
	private final UserGridListener mListener;
	private final int mColumns;

	public UsersListGridBigScreenAdapter(UsersListGrid fragment, String sectionId, String sortingName) {
		this(fragment.getmListItems(), fragment, 3);
	}

	UsersListGridBigScreenAdapter(ArrayList<GBUser> users, UserGridListener listener, int columns) {
		mUsers = users;
		mListener = listener;
		mColumns = columns;
	}

	@Override
	public int getCount() {
		// Ceiling division: 7 users in 3 columns give (7 + 2) / 3 = 3 rows, and 0 users give 0
		// rows.
		return (mUsers.size() + mColumns - 1) / mColumns;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the right tile count, because mColumns is fixed for each
		// adapter.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(parent.getContext());
			for (int i = 0; i < mColumns; i++) {
				LayoutInflater.from(parent.getContext()).inflate(R.layout.users_grid_tile, row, true);
			}
		}
		for (int i = 0; i < mColumns; i++) {
			// For row 2 of a 3-column grid, the tiles cover users 6, 7 and 8.
			final int index = position * mColumns + i;
			View tile = row.getChildAt(i);
			// The last row's missing users leave their tiles' room empty.
			tile.setVisibility(index < mUsers.size() ? View.VISIBLE : View.INVISIBLE);
			if (index < mUsers.size()) {
				UsersListClassicAdapter.bindUser(tile, mUsers.get(index));
				// A new listener on each bind replaces the one left by the tile's previous user.
				tile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onClickItem(index);
					}
				});
			}
		}
		return row;
	}
}
