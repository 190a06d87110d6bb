/*
 * Turns the navbar into a search field: the title text is hidden and a single-line edit takes its
 * place.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obvizo.flashpresse.R;

/**
 * A navbar whose title is an edit field; the keyboard's action is search.
 */
public class CommonSearchbar extends CommonNavbar {

	private final EditText mEdit;

	public CommonSearchbar(Context context) {
		super(context);
		// The title view stays in the layout, so setTitle still works but shows nothing.
		findViewById(R.id.navbar_title).setVisibility(GONE);
		mEdit = new EditText(context);
		mEdit.setSingleLine();
		mEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEdit.setHint(R.string.users_search_hint);
		mEdit.setBackgroundColor(getResources().getColor(R.color.users_cell));
		mEdit.setTextColor(getResources().getColor(R.color.users_text));
		// Index 1 makes the field the bar's second child; a width of 0 with weight 1 gives it the
		// space the other children leave.
		addView(mEdit, 1, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public EditText getEdit() {
		return mEdit;
	}
}
