package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Base of the list cells: a bordered content container (R.id.cell_content) that the cells inflate
 * into, with an optional separator line under it.
 */
public class CommonCell2 extends LinearLayout {

	public CommonCell2(Context context) {
		super(context);
		init(context);
	}

	public CommonCell2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommonCell2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Shared by all three constructors.
	 */
	private void init(Context context) {
		setOrientation(VERTICAL);
		// attachToRoot true: the layout's views become children of this cell, where initUI finds
		// cell_content and cell_separator.
		LayoutInflater.from(context).inflate(R.layout.common_cell_2, this, true);
	}

	/**
	 * The section id is not needed here: the lists apply the section's margins themselves.
	 */
	public void initUI(Context c, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor, String sectionId, int backgroundColor) {
		// A new drawable per call, so no two cells share a background's state.
		GradientDrawable background = new GradientDrawable();
		background.setColor(backgroundColor);
		background.setStroke(c.getResources().getDimensionPixelSize(R.dimen.cell_border_width), borderColor);
		findViewById(R.id.cell_content).setBackground(background);

		View separator = findViewById(R.id.cell_separator);
		separator.setBackgroundColor(separatorColor);
		// Any separator type other than LINE hides the line.
		separator.setVisibility(separatorType == SettingsConstants.SeparatorType.LINE ? VISIBLE : GONE);
	}

	/** Keeps the cell's content off its border. */
	public void addCommonPadding() {
		// The same padding in pixels on all four sides.
		int padding = getResources().getDimensionPixelSize(R.dimen.cell_common_padding);
		findViewById(R.id.cell_content).setPadding(padding, padding, padding, padding);
	}
}
