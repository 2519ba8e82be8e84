package com.renlenix.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.renlenix.base.BaseFragment;
import com.renlenix.spotbroslib.SearchResultsActivity;

/**
 * Search of the newer search screen. A search runs as the discover search does and opens its
 * results screen; the query given in the arguments runs once when the fragment is created.
 */
public class SearchResultsFragment extends BaseFragment
{
	private static final String TAG = "SearchResultsFragment";

	public static SearchResultsFragment attach(int containerId, FragmentManager fragmentManager, Bundle args)
	{
		SearchResultsFragment fragment = (SearchResultsFragment) fragmentManager.findFragmentByTag(TAG);
		if (fragment == null)
		{
			fragment = new SearchResultsFragment();
			fragment.setArguments(args);
			fragmentManager.beginTransaction().add(containerId, fragment, TAG).commit();
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (savedInstanceState == null && args != null && !TextUtils.isEmpty(args.getString(SearchResultsActivity.EXTRA_QUERY_TERM)))
		{
			search(args.getInt(SearchResultsActivity.EXTRA_QUERY_TYPE, SearchResultsActivity.DEFAULT_QUERY_TYPE),
					args.getString(SearchResultsActivity.EXTRA_QUERY_TERM),
					args.getString(SearchResultsActivity.EXTRA_QUERY_CATEGORY));
		}
	}

	public void search(int queryType, String queryTerm, String queryCategory)
	{
		DiscoverFragment.doSearch(queryType, queryCategory, queryTerm, getActivity());
	}
}
