package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.v2.data.SettingsConstants;

/**
 * Base of the spaced cells: the bordered content container (R.id.cell_content) of CommonCell2, with
 * its optional separator line, all inside a margin.
 */
public class CommonSpacedCell extends CommonCell2 {

	public CommonSpacedCell(Context context) {
		super(context);
	}

	public CommonSpacedCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonSpacedCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The margin is in pixels. It is padding of the cell, since list rows take no margins.
	 */
	public void initUI(Context c, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor, int backgroundColor, int cellMargin) {
		// The section id goes as null, which CommonCell2 does not read.
		super.initUI(c, borderColor, separatorType, separatorColor, null, backgroundColor);
		// Replaces any padding the cell had; e.g. cellMargin 8 leaves 8 px around the bordered
		// container and its separator.
		setPadding(cellMargin, cellMargin, cellMargin, cellMargin);
	}
}
