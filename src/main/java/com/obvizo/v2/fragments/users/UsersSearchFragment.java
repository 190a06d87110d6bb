/*
 * Shows a search bar for a user section and, when a non-empty query is submitted, opens the
 * matching result screen in its place. onCreateView sets the bar up, gives it focus and asks for
 * the soft keyboard. The editor action listener turns the IME search action into a fragment
 * replace that goes on the back stack, and createResultFragment picks the result screen from the
 * section template.
 */
package com.obvizo.v2.fragments.users;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleSearchbarFragment;
import com.obvizo.v2.views.CommonNavbarButton;

public class UsersSearchFragment extends SimpleSearchbarFragment {

	private UsersSearchFragment(String sectionId) {
		super(sectionId);
	}

	public UsersSearchFragment() {
		// Empty constructor the system re-creates the fragment with; onCreate reads the arguments back.
	}

	/**
	 * The section id goes into the arguments so onCreate can restore it after the system
	 * re-creates the fragment.
	 */
	public static Fragment newInstance(String sectionId) {
		Fragment f = new UsersSearchFragment(sectionId);
		Bundle args = new Bundle();
		args.putString("sectionId", sectionId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSectionId = getArguments().getString("sectionId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragView = super.onCreateView(inflater, container,
				savedInstanceState);

		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		showBackButton(false);
		showMenuButton(false);
		showHomeButton(false);

		// NAV BUTTON
		mSearchbar.addRightButton(CommonNavbarButton.createTextButton(
				getActivity(), mSectionId), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UsersSearchFragment.this.getActivity().onBackPressed();
			}
		});

		mSearchbar.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				String search = v.getText().toString();
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// An empty query sends no request, but the keyboard below is still hidden. A
					// non-empty query clears the field and goes on the back stack, so back returns
					// to this empty search bar.
					if (!search.isEmpty()) {
						v.setText("");
						getFragmentManager()
								.beginTransaction()
								.setCustomAnimations(
										R.anim.swipe_in_right_to_left,
										R.anim.swipe_out_right_to_left,
										R.anim.swipe_in_left_to_right,
										R.anim.swipe_out_left_to_right)
								.replace(R.id.container,
										createResultFragment(mSectionId, search))
								.addToBackStack(null).commit();
					}
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), 0);
					// Only the search action counts as handled; other editor actions return false
					// and keep their default behavior.
					handled = true;
				}
				return handled;
			}
		});

		// The focus together with SOFT_INPUT_STATE_VISIBLE opens the keyboard as soon as the
		// screen shows.
		mSearchbar.getEdit().requestFocus();
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return fragView;
	}

	private Fragment createResultFragment(String sectionId, String search) {
		Fragment f = null;
		// Sections whose template is USER_LIST_CLASSIC get the classic result list, and every
		// other template gets the grid result.
		switch (Settings.getGbsettingsSectionsTemplate(sectionId)) {
		case USER_LIST_CLASSIC:
			f = UsersListClassicResultFragment.newInstance(sectionId, search);
			break;
		default:
			f = UsersListGridResultFragment.newInstance(sectionId, search);
			break;
		}
		return f;
	}
}
