/*
 * Loads the users of a section, or of one of its subsections, into a pull-to-refresh list and
 * opens a public profile screen when a row is tapped. onCreateView builds the list and starts the
 * first load, and the data manager reports back through itemsRetrieved or itemsNotRetrieved. A
 * pull refresh reloads the first page, while load-more follows the next-page URL from the last
 * response, filling its [GEOLOC] placeholder with the last known coordinates. The loaded users
 * build up in one list, which is handed whole to the detail screen and to the optional map
 * listener.
 */
package com.obvizo.v2.fragments.users;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.activities.ProfilPublicDetailActivity;
import com.obvizo.v2.adapters.UsersListClassicAdapter;
import com.obvizo.v2.adapters.UsersListPagerAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;

public class UsersListClassic extends SearchMulticatListFragment {

    private static final String TAG = UsersListClassic.class.getSimpleName();
    /**
     * Cleared on a fresh load and appended to on load-more, so it holds every page fetched since
     * the last fresh load.
     */
    private ArrayList<GBUser> mUsersList = new ArrayList<GBUser>();
    /**
     * Stays null when the no-arg constructor is used, so itemsRetrieved checks it before use.
     */
    private UsersListPagerAdapter.UsersListMapListener mListener;
    private PullToRefreshLayout pullLayout;
    private ListView usersList;
    private UsersListClassicAdapter  adapter;

    public UsersListClassic(){
        // Empty constructor required for fragment subclasses
    }

    /**
     * The section and subsection ids go to the superclass, and sortingTarget later fills [SORT] in
     * the content URL and goes along with each request and map refresh.
     */
    public UsersListClassic(String pSectionId,int pSubsectionId,String sortingTarget,UsersListPagerAdapter.UsersListMapListener listener){
        super(pSectionId,pSubsectionId);
        mListener  = listener;
        mSortingName = sortingTarget;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // set the content layout
        inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

        final int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        final int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        final int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        final int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);

        pullLayout = (PullToRefreshLayout)v.findViewById(R.id.items_list);
        // initUI returns the list view it wraps, and the cast holds because the LISTVIEW type is
        // requested.
        usersList = (ListView)pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar, mFirstCell, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) UsersListClassic.this.getParentFragment(), this);

        usersList.setPadding(marginLeft, marginTop, marginRight, marginBottom);

        adapter = new UsersListClassicAdapter(this, mSectionId, mSortingName);
        usersList.setAdapter(adapter);

        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                // The tapped position is shifted down by one before it indexes the items list, so
                // tapping pos 3 selects the user at index 2.
                Intent nextActivity = new Intent(getActivity(), ProfilPublicDetailActivity.class)
                .putParcelableArrayListExtra("items", getmListItems())
                .putExtra("selectedItem", pos - 1)
                .putExtra("sectionIndex", mSectionId);
                Activity activity = getActivity();
                activity.startActivity(nextActivity);
                activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
            }
        });


        // The first load is allowed to use location, so a URL with [GEOLOC] goes through the
        // geolocated request.
        getUsersItems(true);

        return v;
    }


    @Override
    public void itemsNotRetrieved() {


        // Only one indicator is hidden on failure, and pull-to-refresh takes precedence over
        // load-more.
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(false);
        }else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        }

        // When the app is deactivated, load-more is turned off and the list is switched to the
        // gone-fishing display.
        if (DataManager.instance().isAppDeactivate()){
            pullLayout.setNoMore(true);
            processGoneFishing(usersList);
        }


    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {

        // Puts the real adapter back in case an earlier failure swapped it out.
        unlockFromGoneFishing(usersList, adapter);

        // A pull refresh replaces the list and load-more appends to it. A response outside either
        // gesture replaces the list unless the container marks itself as load-more.
        if (pullLayout.isPtrRefreshed()){
            pullLayout.hidePullToRefresh(true);
            getmListItems().clear();
        }else if (pullLayout.isRtlmRefreshed()){
            pullLayout.hideReleaseToLoadMore();
        }else{
            if (!container.isRTLM)
                getmListItems().clear();
        }

        mNextPage = container.nextPage;
        // A null next page marks the last page and turns load-more off.
        pullLayout.setNoMore(mNextPage != null ? false : true);

        // The double cast through the raw Collection lets the generic item list be added as users.
        getmListItems().addAll((Collection<? extends GBUser>) (Collection) container.items);

        ((BaseAdapter)usersList.getAdapter()).notifyDataSetChanged();


        if (mListener != null){
            // The map receives the whole accumulated list, not only the page just loaded.
            mListener.refreshMapPoints(mUsersList, mSubsectionIndex, mSortingName);
        }

    }

    public ArrayList<GBUser> getmListItems() {
        return mUsersList;
    }


    @Override
    public void onRefreshPTR() {
        StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
            getUsersItems(true);
    }

    @Override
    public void onRefreshRTLM() {

        //ADD data to end of List
        if (mNextPage != null) {

            // With a location at 48.85, 2.35 the placeholder becomes "48.85,2.35". Without one it
            // is removed entirely.
            Location loc = GBGeolocManager.getInstance().getLastLocation();
            String url;
            if(loc!=null)
                url = mNextPage.replace("[GEOLOC]", loc.getLatitude()+","+loc.getLongitude());
            else
                url = mNextPage.replace("[GEOLOC]", "");

            // Results come back to this fragment through itemsRetrieved or itemsNotRetrieved.
            DataManager.instance().getItems(UsersListClassic.this, url, mSectionId, mSubsectionIndex, mSortingName, false, true, true, false);
        }

    }

    private void getUsersItems(boolean useGeoloc){

        String url;

        // A subsection index of -1 means the section itself, which has its own content URL.
        if(mSubsectionIndex == -1){
            url = Settings.getGbsettingsSectionsContentUrl(mSectionId);
        }else{
            url = Settings.getGbsettingsSectionsSubsectionsContentUrl(mSectionId, mSubsectionIndex);
        }

        // With no valid URL no request is sent, so neither callback fires.
        if (Utils.isStringValid(url)) {

            // [SORT] is replaced by the sort name, or removed when there is none.
            url  =url.replace("[SORT]", Utils.isStringValid(mSortingName) ? mSortingName:"");

            if(mSubsectionIndex !=  -1 ){
                url = url.replace("[GROUP]", Settings.getGbsettingsSectionsSubsectionsIds(mSectionId, mSubsectionIndex));
            }

            // A URL with [GEOLOC] goes out as a location request or, when location is not wanted,
            // with an empty coordinate pair. A URL without it is never passed, and the request is
            // made from the section and subsection ids alone.
            if (hasGeolocPattern(url) && useGeoloc){
                getItemsWithGeoloc(url);
            }else{
                if(hasGeolocPattern(url)){
                    getItemsWithoutGeoloc(url);
                }else{
                    DataManager.instance().getItems(UsersListClassic.this,mSectionId,mSubsectionIndex,true);
                }
            }
        }
    }

    private void getItemsWithGeoloc(String url){

        DataManager.instance().getItemsByGeoloc(UsersListClassic.this, url, mSectionId, mSubsectionIndex, mSortingName, true, false, true);
    }

    private void getItemsWithoutGeoloc(String url){

        // "," keeps the latitude,longitude shape with both values left empty.
        url = url.replace("[GEOLOC]", ",");

        DataManager.instance().getItems(UsersListClassic.this, url, mSectionId, mSubsectionIndex, mSortingName, true, false, true, false);
    }

    private boolean hasGeolocPattern(String url){
        return url.contains("[GEOLOC]");
    }


}
