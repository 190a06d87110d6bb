package com.obvizo.v2.adapters;

/**
 * Only its listener is used here, by the article grid row.
 */
public class VideosListGridUneAdapter {

	public interface GridUneListener {
		void onClickItem(int position);
	}
}
