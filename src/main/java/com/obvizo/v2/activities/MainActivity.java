package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.users.UsersListClassic;
import com.obvizo.v2.fragments.users.UsersListGrid;
import com.obvizo.v2.fragments.users.UsersSearchFragment;

/**
 * Launcher: shows the users list of the section named by the "sectionId" extra, else of the
 * first section of the settings. The device's search key opens the section's search.
 */
public class MainActivity extends FragmentActivity {

	private String mSectionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		mSectionId = getIntent().getStringExtra("sectionId");
		// With no extra, the first section opens; that is null too when the settings hold no
		// sections.
		if (mSectionId == null)
			mSectionId = Settings.getGbsettingsSectionsFirstId();
		// A re-created activity gets its screens back from the fragment manager.
		if (savedInstanceState != null)
			return;
		Fragment list;
		// Every template other than USER_LIST_CLASSIC gets the grid.
		if (Settings.getGbsettingsSectionsTemplate(mSectionId) == SettingsConstants.SectionTemplate.USER_LIST_CLASSIC)
			list = new UsersListClassic(mSectionId, -1, "", null);
		else
			list = new UsersListGrid(mSectionId, -1, "", null);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, list).commit();
	}

	@Override
	public boolean onSearchRequested() {
		// Added to the back stack, so the back key returns to the list; returning true reports the
		// search request as handled.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, UsersSearchFragment.newInstance(mSectionId)).addToBackStack(null).commit();
		return true;
	}
}
