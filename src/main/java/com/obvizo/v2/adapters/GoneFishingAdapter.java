/*
 * A one-row list adapter whose row is a fixed inflated layout with no data bound to it.
 */
package com.obvizo.v2.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.flashpresse.R;

/**
 * One row saying that the app is unavailable for now, shown while the backend deactivates it.
 */
public class GoneFishingAdapter extends BaseAdapter {

	private final Activity mActivity;

	public GoneFishingAdapter(Activity activity, String sectionId) {
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// No data stands behind the row, so there is no item to return.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is returned as it is, since the row never changes.
		return convertView != null ? convertView : mActivity.getLayoutInflater().inflate(R.layout.users_gone_fishing_cell, parent, false);
	}
}
