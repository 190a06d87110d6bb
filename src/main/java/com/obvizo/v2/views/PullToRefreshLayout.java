package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;

/**
 * Holds a list: a pull at its top asks for a refresh (PTR), reaching its end asks for the next
 * page (RTLM, release to load more) while setNoMore(false) says there is one.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	public interface RefreshListener {
		void onRefreshPTR();

		void onRefreshRTLM();
	}

	public enum AbsListViewType { LISTVIEW }

	private RefreshListener mListener;
	private boolean mPtrRefreshed;
	private boolean mRtlmRefreshed;
	/**
	 * True until setNoMore(false), so no load-more starts before a page says there is another.
	 */
	private boolean mNoMore = true;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsListView initUI(Activity activity, Fragment fragment, AbsListViewType type, int marginTop, int marginBottom, View underNavbar, View underNavbarRef,
			SettingsConstants.CategoryTemplate categoryTemplate, String sectionId, SimpleNavbarPagerFragment pagerFragment, RefreshListener listener) {
		return initUI(activity, fragment, type, marginTop, marginBottom, underNavbar, underNavbarRef, categoryTemplate, sectionId, listener);
	}

	public AbsListView initUI(Activity activity, Fragment fragment, AbsListViewType type, int marginTop, int marginBottom, View underNavbar, View underNavbarRef,
			SettingsConstants.CategoryTemplate categoryTemplate, String sectionId, RefreshListener listener) {
		mListener = listener;
		ListView list = new ListView(activity) {
			// The lists cast getAdapter() to the adapter they set, not to the header's wrapper.
			@Override
			public ListAdapter getAdapter() {
				ListAdapter adapter = super.getAdapter();
				return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
			}
		};
		// Added before the caller sets an adapter, which ListView before API 19 requires.
		list.addHeaderView(underNavbarRef);
		list.setOnScrollListener(this);
		addView(list);
		// A pull at the top calls onRefresh below.
		setOnRefreshListener(this);
		return list;
	}

	/** The search screen shows this layout without a list; the support layout would fail on a touch then. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return getChildCount() > 0 && super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onRefresh() {
		// Set before the listener runs, so a scroll during the refresh cannot start a load-more.
		mPtrRefreshed = true;
		mListener.onRefreshPTR();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires once per end reached: mRtlmRefreshed stays true until hideReleaseToLoadMore. The
		// counts include the header, e.g. first 5 + visible 5 >= total 10. A list shorter than the
		// screen counts as at its end.
		if (!mNoMore && !mPtrRefreshed && !mRtlmRefreshed && firstVisibleItem + visibleItemCount >= totalItemCount) {
			mRtlmRefreshed = true;
			mListener.onRefreshRTLM();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public boolean isPtrRefreshed() {
		return mPtrRefreshed;
	}

	public boolean isRtlmRefreshed() {
		return mRtlmRefreshed;
	}

	/** The support library's progress bar has no failure state, so success shows nothing more. */
	public void hidePullToRefresh(boolean success) {
		// Cleared whatever the outcome, so a load-more can start again.
		mPtrRefreshed = false;
		setRefreshing(false);
	}

	public void hideReleaseToLoadMore() {
		// Needed after each load-more, or no further load-more fires.
		mRtlmRefreshed = false;
	}

	/**
	 * False while another page exists; true stops load-more.
	 */
	public void setNoMore(boolean noMore) {
		mNoMore = noMore;
	}
}
