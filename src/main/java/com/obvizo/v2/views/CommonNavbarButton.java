/*
 * Builds the navbar's text buttons from string resources. The factories take an activity and a
 * section id, but only the string shown differs between them.
 */
package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.obvizo.flashpresse.R;

/**
 * Navbar buttons; there is no art for them, so each one shows a word.
 */
public class CommonNavbarButton extends Button {

	/**
	 * Private, so buttons come only from the factories below.
	 */
	private CommonNavbarButton(Context context, int textId) {
		super(context);
		setText(textId);
	}

	public static CommonNavbarButton createTextButton(Activity activity, String sectionId) {
		// The generic text button shows the cancel string.
		return new CommonNavbarButton(activity, R.string.users_cancel);
	}

	public static CommonNavbarButton createBackButton(Activity activity, String sectionId) {
		return new CommonNavbarButton(activity, R.string.users_back);
	}

	public static CommonNavbarButton createFilterButton(Activity activity, String sectionId) {
		return new CommonNavbarButton(activity, R.string.users_filters);
	}
}
