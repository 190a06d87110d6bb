/*
 * Stand-in for the ad network's native ad (the ad service is not rebuilt here): it holds the
 * title, body and cover image URL it is given; there is no ad network to report clicks to.
 */
package com.facebook.ads;

import android.view.View;

public class NativeAd {

	private final String mTitle;
	private final String mBody;
	private final Image mCoverImage;

	/**
	 * Fields are passed in; the Facebook SDK loads them over the network.
	 */
	public NativeAd(String title, String body, String coverUrl) {
		mTitle = title;
		mBody = body;
		mCoverImage = new Image(coverUrl);
	}

	public String getAdTitle() {
		return mTitle;
	}

	public String getAdBody() {
		return mBody;
	}

	public Image getAdCoverImage() {
		return mCoverImage;
	}

	/** No ad network here: impressions and clicks on the view are not tracked. */
	public void registerViewForInteraction(View view) {
	}

	/** Releases the view registered for interaction; nothing was tracked here, so nothing to undo. */
	public void unregisterView() {
	}

	public static class Image {
		private final String mUrl;

		public Image(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}
}
