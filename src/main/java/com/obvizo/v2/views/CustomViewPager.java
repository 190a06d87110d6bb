/*
 * Passes every touch to a GestureDetector before the normal ViewPager handling, and forwards
 * single taps, scroll distances and fling velocities to one listener. The listener must be set
 * before touches arrive, because dispatch skips the detector while it is null. The callbacks
 * return false and the pager's own result is returned unchanged, so paging works as usual.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ViewPager that reports taps, scrolls and flings on it to its OnPagerListener.
 */
public class CustomViewPager extends ViewPager {

	private OnPagerListener mListener;
	private final GestureDetector mGestureDetector;

	public CustomViewPager(Context context) {
		this(context, null);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Runs only when a listener was set at dispatch time.
				mListener.onPagerClick();
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the horizontal movement since the previous scroll event, positive
				// when the finger moves left.
				mListener.onScroll(distanceX);
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// velocityX is in pixels per second, negative for a fling to the left.
				mListener.onFling(velocityX);
				return false;
			}
		});
	}

	public void setOnPagerListener(OnPagerListener listener) {
		mListener = listener;
	}

	/** The detector sees every touch, also those the pages or the paging take. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mListener != null) {
			mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Receives the gestures seen on the pager.
	 */
	public interface OnPagerListener {
		void onPagerClick();
		void onScroll(float f);
		void onFling(float f);
	}
}
