package com.obvizo.v2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.DisplayMetrics;

public class UiUtils {

	/** A copy of the bitmap whose shape (its opaque pixels) is painted in the color. */
	public static Bitmap createColoredBitmap(Bitmap bitmap, int color) {
		// ARGB_8888, so the copy has alpha whatever the source's config.
		Bitmap colored = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// SRC_IN keeps each pixel's alpha and replaces its color, so transparent pixels stay
		// transparent.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(colored).drawBitmap(bitmap, 0, 0, paint);
		return colored;
	}

	/** The color with its alpha multiplied by the opacity, from 0 to 1. */
	public static int addOpacity(int color, float opacity) {
		// E.g. alpha 255 at opacity 0.5 gives round(127.5) = 128.
		return Color.argb(Math.round(Color.alpha(color) * opacity), Color.red(color), Color.green(color), Color.blue(color));
	}

	public static float convertPixelsToDp(float px, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// E.g. 300 px at density 2.0 is 150 dp.
		return px / metrics.density;
	}

	/** The screen's width and height in pixels. */
	public static Point getScreenDimensions(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}
