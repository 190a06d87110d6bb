package com.obvizo.v2.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Bar at the top of a screen: buttons on the left, the title, buttons on the right.
 */
public class CommonNavbar extends LinearLayout {

	/**
	 * A minimum height only, so the bar can grow taller when its content needs it.
	 */
	public CommonNavbar(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.users_navbar_height));
		setBackgroundColor(getResources().getColor(R.color.users_navbar));
		// The left and right button containers and the title are looked up in what this inflates.
		inflate(context, R.layout.common_navbar, this);
	}

	/**
	 * Buttons are appended in call order, after those already there.
	 */
	public void addLeftButton(View button, View.OnClickListener listener) {
		button.setOnClickListener(listener);
		((LinearLayout) findViewById(R.id.navbar_left)).addView(button);
	}

	public void addRightButton(View button, View.OnClickListener listener) {
		button.setOnClickListener(listener);
		((LinearLayout) findViewById(R.id.navbar_right)).addView(button);
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.navbar_title)).setText(title);
	}

	public void setNavbarEffect(SettingsConstants.NavbarEffect effect, String sectionId) {
		// NONE is the only effect: the navbar stays as it is.
	}
}
