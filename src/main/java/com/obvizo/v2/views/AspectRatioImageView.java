/*
 * Lets ImageView measure normally and then, while 16:9 is on, replaces only the height.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that, once set to 16:9, takes a height of 9/16 of its width.
 */
public class AspectRatioImageView extends ImageView {

	private boolean mIs169;

	public AspectRatioImageView(Context context) {
		super(context);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIs169(boolean is169) {
		mIs169 = is169;
		// A new layout pass is requested so that the changed ratio takes effect at once.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mIs169) {
			int width = getMeasuredWidth();
			// The height spec is ignored and integer division rounds down: a width of 1080 gives
			// 9720 / 16 = 607.
			setMeasuredDimension(width, width * 9 / 16);
		}
	}
}
