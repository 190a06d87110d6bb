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
 * Base of the spaced cells: a bordered content container (R.id.cell_content) that the cells
 * inflate into, with an optional separator line under it, all inside a margin.
 */
public class CommonSpacedCell extends LinearLayout {

	public CommonSpacedCell(Context context) {
		super(context);
		init(context);
	}

	public CommonSpacedCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommonSpacedCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.common_spaced_cell, this, true);
	}

	/**
	 * The margin is in pixels. It is padding of the cell, since list rows take no margins.
	 */
	public void initUI(Context c, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor, int backgroundColor, int cellMargin) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(backgroundColor);
		background.setStroke(c.getResources().getDimensionPixelSize(R.dimen.cell_border_width), borderColor);
		findViewById(R.id.cell_content).setBackground(background);

		View separator = findViewById(R.id.cell_separator);
		separator.setBackgroundColor(separatorColor);
		separator.setVisibility(separatorType == SettingsConstants.SeparatorType.LINE ? VISIBLE : GONE);

		setPadding(cellMargin, cellMargin, cellMargin, cellMargin);
	}
}
