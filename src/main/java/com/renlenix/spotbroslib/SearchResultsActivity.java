/*
 * Hosts a SearchResultsFragment in a container built in code and offers a SimpleSearchView in the
 * action bar for new searches. The intent's query term, type and category are passed through
 * unchanged as the fragment's arguments. The searchViewVisible flag drives whether the custom view
 * is shown, hides the options menu while it is shown, and makes back close it. The flag and the
 * typed text are saved and restored across recreation. A submitted non-empty term is sent to the
 * fragment's search method.
 */
package com.renlenix.spotbroslib;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.renlenix.base.BaseActivity;
import com.renlenix.base.ThemeUtils;
import com.renlenix.fragments.SearchResultsFragment;
import com.renlenix.views.SimpleSearchView;

import client.core.session.Session;

import java.util.List;

public class SearchResultsActivity extends BaseActivity implements SimpleSearchView.SearchListener {

    public static final String EXTRA_QUERY_TERM = "sbsearchQueryTerm";
    public static final String EXTRA_QUERY_TYPE = "sbsearchQueryType";
    public static final String EXTRA_QUERY_CATEGORY = "sbsearchQueryCategory";

    public static final int QUERY_TYPE_0 = 0x00;
    public static final int QUERY_TYPE_1 = 0x01;
    public static final int QUERY_TYPE_2 = 0x02;
    public static final int QUERY_TYPE_3 = 0x03;

    /**
     * Used when the intent carries no query type extra.
     */
    public static final int DEFAULT_QUERY_TYPE = QUERY_TYPE_0;
    public static final int DEFAULT_SEARCH_FLAGS = 0x00;

    private static final String KEY_SEARCH_VIEW_VISIBLE = "searchViewVisible";
    private static final String KEY_SEARCH_TERM         = "searchTerm";
    private SimpleSearchView searchView;
    private boolean searchViewVisible;
    private SearchResultsFragment searchFragment;

    private void hideSearchView() {
        this.searchViewVisible = false;
        refreshSearchMenu();
    }

    /**
     * Invalidating makes onPrepareOptionsMenu run again, so the menu is hidden while the search
     * view is shown. Toggling the custom view display is what actually shows or hides the search
     * view.
     */
    private void refreshSearchMenu() {
        invalidateOptionsMenu();
        getSupportActionBar().setDisplayShowCustomEnabled(searchViewVisible);
    }

    private void showSearchView() {
        searchViewVisible = true;
        refreshSearchMenu();
        searchView.requestFocus();
        ((EditText) searchView.findViewById(AppResources.Id.searchTextView)).selectAll();
        searchView.showKeyboard();
    }
    
    @Override
    public void onSearchSubmitted(String searchTerm) {
        // Null or empty terms are ignored, and the keyboard stays open for them.
        if (searchTerm != null && !searchTerm.isEmpty()) {
            searchView.hideKeyboard();
            searchFragment.search(0, searchTerm, "");
        }
    }

    @Override
    public void onSearchTextChanged(String searchTerm) {}

    /**
     * Overrides the base handler without calling super, so connection changes have no effect here.
     */
    @Override
    public void onConnectionState(Session.ConnectionState state, int reason, List<String> hosts) {}

    @Override
    public void onBackPressed() {
        // The first back press only closes an open search view; the next one leaves the activity.
        if (searchViewVisible) {
            hideSearchView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.Menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case AppResources.Id.search:
                showSearchView();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns false while the search view is open, so the options menu is not shown beside it.
        return !this.searchViewVisible;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreateContent has built searchView, so showSearchView and setText can
        // use it. The text is restored even when the view stays hidden.
        this.searchViewVisible = savedInstanceState.getBoolean(KEY_SEARCH_VIEW_VISIBLE);
        if (this.searchViewVisible) showSearchView();
        String searchTerm = savedInstanceState.getString(KEY_SEARCH_TERM);
        searchView.setText(searchTerm);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before super so both values are in the bundle that is persisted.
        outState.putBoolean(KEY_SEARCH_VIEW_VISIBLE, this.searchViewVisible);
        outState.putString(KEY_SEARCH_TERM, searchView.getSearchText());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // Search fragment container
        FrameLayout layout = new FrameLayout(this);
        final int fragmentContainerId = AppResources.Id.fragmentContainer;
        // The container needs this id so the fragment manager can place the fragment into it.
        layout.setId(fragmentContainerId);
        setContentView(layout);

        // Instantiate the searchFragment
        String queryTerm = getIntent().getStringExtra(EXTRA_QUERY_TERM);
        int queryType = getIntent().getIntExtra(EXTRA_QUERY_TYPE, DEFAULT_QUERY_TYPE);
        String queryCategory = getIntent().getStringExtra(EXTRA_QUERY_CATEGORY);
        Bundle searchArgs = new Bundle();
        searchArgs.putString(EXTRA_QUERY_TERM, queryTerm);
        searchArgs.putInt(EXTRA_QUERY_TYPE, queryType);
        searchArgs.putString(EXTRA_QUERY_CATEGORY, queryCategory);
        // The arguments reuse the intent extra names as their keys.
        searchFragment = SearchResultsFragment.attach(fragmentContainerId, getSupportFragmentManager(), searchArgs);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        // A throwaway FrameLayout is passed as the parent, with attach false, so the inflated view
        // gets layout params without being added to it.
        this.searchView = (SimpleSearchView) this.getLayoutInflater()
                .inflate(AppResources.Layout.search, new FrameLayout(this), false);
        this.searchView.setSearchListener(this);
        // Setting the custom view does not show it; refreshSearchMenu enables its display when
        // searchViewVisible is true.
        this.getSupportActionBar().setCustomView(this.searchView);


        // Change the status bar color
        Window window = getWindow();
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ThemeUtils.getStatusBarColor(this));
    }
}
