/*
 * Shows the users passed in the launching intent as a swipeable pager. An anonymous PagerAdapter
 * inflates one page per user when the pager asks for it, and fills the page through the classic
 * list adapter's shared binder.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.adapters.UsersListClassicAdapter;
import com.obvizo.v2.models.GBUser;

import java.util.ArrayList;

/**
 * Public profiles of the users handed over in "items" (avatar, name, description), one a page,
 * starting at "selectedItem".
 */
public class ProfilPublicDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profil_public_detail_activity);
		// Final so the anonymous adapter can read it; every page reads from this same list.
		final ArrayList<GBUser> users = getIntent().getParcelableArrayListExtra("items");
		ViewPager pager = (ViewPager) findViewById(R.id.profile_pager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return users.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is returned from instantiateItem as its own key, so a view matches
				// only itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(R.layout.profil_public_page, container, false);
				// The page layout must hold the avatar and name views that bindUser looks up, as
				// well as the description view.
				UsersListClassicAdapter.bindUser(page, users.get(position));
				((TextView) page.findViewById(R.id.user_description)).setText(users.get(position).getDescription());
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Without the extra, the pager opens on the first profile.
		pager.setCurrentItem(getIntent().getIntExtra("selectedItem", 0));
	}
}
