package com.obvizo.v2.fragments;

import android.support.v4.app.Fragment;

/**
 * Pager of lists; here only the type a list casts its parent fragment to.
 */
public class SimpleNavbarPagerFragment extends Fragment {
}
