/*
 * Shows search results for a typed term, the area around the user, apps or a category. The request
 * runs through a headless fragment that is kept across activity restarts, so a pending request and
 * its result outlive a rotation. The activity reads its query from the intent or the saved state,
 * builds its views and result listener, and then attaches that listener to the fragment. The
 * fragment sends the API call, moves responses and errors onto its handler, and passes them to the
 * listener, which hides the spinner and fills the adapter or shows an error. After a connection
 * error, the fragment's failed flag makes the search run again once an Online notification
 * arrives.
 */
package com.renlenix.spotbroslib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.ApplicationSearchDataSt;
import com.renlenix.api.events.CApiGetDiscoverInfo_R;
import com.renlenix.api.events.CApiSearchV2_R;
import com.renlenix.api.events.SpotSearchDataSt;
import com.renlenix.api.events.UserSearchDataSt;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions.NotificationType;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.SMNotificationsObserver;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.views.SimpleSearchView;
import com.renlenix.views.sbsearch.SBSearchResultCell;

import java.util.ArrayList;
import java.util.List;

public class SBSearchResultsActivity extends RenlenixFragmentActivity implements ProfilePicObserver {

	/**
	 * Query types read from the intent extra and passed to AsyncTasksFragment.doSearch, which
	 * picks the API call from them.
	 */
	public static final int SBG_QUERY_TYPE_TERM		= 0;
	public static final int SBG_QUERY_TYPE_AROUND	= 1;
	public static final int SBG_QUERY_TYPE_APPS		= 2;
	public static final int SBG_QUERY_TYPE_CATEGORY	= 3;
	
	public static final int SB_SPOT_CATEGORY_UNKNOWN = 0;
	public static final int SB_APP_CATEGORY_UNKNOWN = 0;
	
	/**
	 * Intent extra keys a caller uses to start this screen; the saved-state keys further down are
	 * separate strings.
	 */
	public static final String INPUT_SBSEARCH_QUERY_TERM		= "sbsearchQueryTerm";
	public static final String INPUT_SBSEARCH_QUERY_TYPE		= "sbsearchQueryType";
	public static final String INPUT_SBSEARCH_QUERY_CATEGORY	= "sbsearchQueryCategory";
	
	private SearchAdapter 			m_searchAdapter;
	private ListView 				m_searchListView;
	private SimpleSearchView		m_searchView;
	private View					m_listViewContainer;

	private AsyncTasksFragment				m_asyncTaskFragment;
		
	private View					m_rootView;
	private String					m_queryTerm;
	private int						m_queryType;
	private String					m_queryCategory;
	private boolean					m_bGotSearchResult;
	
	private LinearLayout 			m_progressLayout;
	private TextView 				m_spinnerTextView;

	/**
	 * Built in findViews and handed to the fragment in onCreateInternal; the fragment only calls
	 * back through it while it is attached.
	 */
	private AsyncTasksFragment.SearchResultListener	m_searchResultListener;

	@Override
	protected void onCreateInternal(Bundle savedInstanceState) {
		// A fresh start reads the query from the intent extras; a restart reads the keys written
		// in onSaveInstanceState.
		if (savedInstanceState == null) {
			// Search Term
			m_queryTerm = getIntent().getExtras().getString(
					INPUT_SBSEARCH_QUERY_TERM);
			// Query Type
			m_queryType = getIntent().getExtras().getInt(
					INPUT_SBSEARCH_QUERY_TYPE);
			// Category
			m_queryCategory = getIntent().getExtras().getString(
					INPUT_SBSEARCH_QUERY_CATEGORY);
		} else {
			// Search Term
			m_queryTerm = savedInstanceState.getString("queryTerm");
			// QueryType
			m_queryType = savedInstanceState.getInt("queryType");
			// Category
			m_queryCategory = savedInstanceState.getString("queryCategory");
		}
		setActivityTitleForQueryType();
		
		m_bGotSearchResult = false;
		
		// Set up the action bar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Must run before the fragment is set up: it creates m_searchResultListener and the
		// spinner views, which setListener and setSpinnerText below depend on.
		findViews();
		m_searchView.setText(m_queryTerm);
		
		getActivityBase().getProfilePicMngr().AddObserver(this);
		
        // find the retained fragment on activity restarts
        FragmentManager fm = getSupportFragmentManager();
        // Because the fragment is retained, after a rotation this finds the same instance with its
        // pending request and last result.
        m_asyncTaskFragment = (AsyncTasksFragment) fm.findFragmentByTag("asyncTaskFragment");
        if (m_asyncTaskFragment == null) {
            // add the fragment
            m_asyncTaskFragment = new AsyncTasksFragment();
            fm.beginTransaction().add(m_asyncTaskFragment, "asyncTaskFragment").commit();
        }
        
        // If the retained fragment already holds a result, setListener delivers it at once, which
        // sets m_bGotSearchResult to true and stops the check below from starting a second search.
        m_asyncTaskFragment.setListener(m_searchResultListener);
        
        // Are we coming to this activity from a new Search Event
        if (!m_bGotSearchResult && m_queryTerm != null) {
        	prepareSearch();
        }
        // Restores any message such as the retry notice that was showing before a restart. The
        // fragment stores the text, so it survives the rotation.
        setSpinnerText(m_asyncTaskFragment.getSavedSpinnerText());
        setSupportProgressBarIndeterminateVisibility(false);
	        
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;
		
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; close this screen
	            finish();
	            break;
	        default:
	            rv = super.onOptionsItemSelected(item);
	    }
	    
	    return rv;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the listener so the retained fragment does not call into this destroyed
		// instance; the next instance attaches its own listener in onCreateInternal.
		m_asyncTaskFragment.setListener(null);
		getActivityBase().getProfilePicMngr().RemoveObserver(this);
	}

	@Override
	public void ProcessNotification(NotificationType notificationType, int eventType, List<String> params) {
	}

	@Override
	public void profilePicUpdated(String sbcode) {
		// Posted to the handler so the list is redrawn on the UI thread and visible cells pick up
		// the new picture.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				m_searchAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Spinner and results list swap visibility; INVISIBLE keeps their layout space. Hiding also
	 * clears the spinner text and the copy saved in the fragment.
	 */
	private void setSpinnerVisible(boolean visible) {
		
		// Spinner
		m_progressLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		
		// Results list
		m_listViewContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		
		if (! visible) {
			setSpinnerText((String)null);
		}
	}
	
	private void showSpinner() {
		setSpinnerVisible(true);
	}
	
	private void hideSpinner() {
		setSpinnerVisible(false);
	}
	
	/**
	 * Null or empty text collapses the label to GONE. Every call also saves the text in the
	 * fragment for restoring after a restart.
	 */
	private void setSpinnerText(String text) {
		m_spinnerTextView.setText(text);
		int visibility = !TextUtils.isEmpty(text) ? TextView.VISIBLE : TextView.GONE;
		m_spinnerTextView.setVisibility(visibility);
		m_asyncTaskFragment.saveSpinnerText(text);
	}
	
	private void setSpinnerText(int resId) {
		String text = getString(resId);
		setSpinnerText(text);
	}
	
	
	/**
	 * Tap handlers for result cells: a friend or an existing spot conversation opens a chat,
	 * anything else opens the matching profile screen.
	 */
	private class SBSearchResultCellListener implements SBSearchResultCell.ISBSearchResultCellListener {

		@Override
		public void selectedAppResultWithSBCode(String sbCode) {
			if (SBSearchResultsActivity.this.getActivityBase().getDataBase()
					.isFriend(sbCode)) {
				SBSearchResultsActivity.this.getActivityBase()
						.startChatActivity(SBSearchResultsActivity.this,
								sbCode, "C",
								"A");
			} else {
				SBSearchResultsActivity.this.getActivityBase()
						.startApplicationProfileActivity(
								SBSearchResultsActivity.this, sbCode, false);
			}
		}

		@Override
		public void selectedUserResultWithSBCode(String sbCode) {
			if (SBSearchResultsActivity.this.getActivityBase().getDataBase()
					.isFriend(sbCode)) {
				SBSearchResultsActivity.this.getActivityBase()
						.startChatActivity(SBSearchResultsActivity.this,
								sbCode, "C",
								"M");
			} else {
				SBSearchResultsActivity.this.getActivityBase()
						.startUserProfileActivity(SBSearchResultsActivity.this,
								sbCode, false);
			}
		}

		@Override
		public void selectedSpotResultWithSBCode(String sbcode) {
			if (SBSearchResultsActivity.this.getActivityBase().getDataBase()
					.existGS(sbcode)) {
				SBSearchResultsActivity.this.getActivityBase()
						.startChatActivity(SBSearchResultsActivity.this,
								sbcode, "S",
								"S");
			} else {
				SBSearchResultsActivity.this.getActivityBase()
						.startSpotProfileActivity(
								SBSearchResultsActivity.this, sbcode);
			}
		}
	}

	
	/**
	 * Shows the spinner, clears the failed flag and starts a request with the current query
	 * fields. The fragment cancels any request still in flight.
	 */
	final void prepareSearch() {
        
        showSpinner();
        
        m_asyncTaskFragment.setFailed(false);
        
        m_bGotSearchResult = false;
        long reqId = m_asyncTaskFragment.doSearch(m_queryTerm, m_queryCategory, m_queryType);
        addTask((int)reqId);
        
		// With no results, the list shows the android.R.id.empty view from the layout.
		m_searchListView.setEmptyView(findViewById(android.R.id.empty));
		
	}
	
	
	private void findViews() {
		
		setContentView(R.layout.search_results_activity);
		m_rootView = findViewById(android.R.id.content).getRootView();	
		
		m_searchView = (SimpleSearchView)m_rootView.findViewById(R.id.sboogleResultsSearchView);
		m_searchView.clearSearchText();
		
		m_searchView = (SimpleSearchView)findViewById(R.id.sboogleResultsSearchView);
		
		// Only Enter acts; typing does nothing until the search is submitted.
		m_searchView.setSearchListener(new SimpleSearchView.ISearchListener() {
													
			@Override
			public void searchOnTextChanged(String searchText) {
			}
	
			@Override
			public void searchOnEnter(String searchText) {

				// A typed search always becomes a plain term query with no category, whatever type
				// this screen was opened with.
				m_queryTerm = searchText;
				m_queryType = SBG_QUERY_TYPE_TERM;
				m_queryCategory = "";
				
				// Hiding the keyboard is best effort; any exception is ignored so the search below
				// still runs.
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_searchView.getWindowToken(), 0);
				} catch (Exception e) {
					
				}
				
				prepareSearch();
			}
		});

		m_searchAdapter = new SearchAdapter(this);
		m_searchListView = (ListView)findViewById(R.id.searchListView);
		m_searchListView.setAdapter(m_searchAdapter);
		// Focus goes to the list rather than the search field.
		m_searchListView.requestFocus();
		m_listViewContainer = findViewById(R.id.listViewContainer);
	
		
		m_searchResultListener = new AsyncTasksFragment.SearchResultListener() {

			@Override
			public void onSearchResult(CApiEvent searchREv) {
				
				// hide spinner
				hideSpinner();
				
		        m_bGotSearchResult = true;
				m_searchAdapter.initialize(searchREv);
			}

			@Override
			public void onSearchError(NotificationType notificationType) {
				
				m_bGotSearchResult = false;
				
				// Connection loss keeps the spinner up with a retry message and marks the fragment
				// as failed. The fragment's Online handling then calls prepareSearch again. Any
				// other error hides the spinner and shows a toast.
				switch(notificationType) {
				case Offline:
				case ConnectionClosedByServer:
					setSpinnerText(R.string.error_connection_down_will_retry_later);
					m_asyncTaskFragment.setFailed(true);
				
					// Reconnect to server
					getActivityBase().getApi().DoReconnect();
					break;
				default:
					hideSpinner();
					showToast(SBSearchResultsActivity.this.getString(R.string.error_event_failed), true);
					break;
				}
			}
		};
		
		m_progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		m_spinnerTextView = (TextView) findViewById(R.id.spinnerText);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);

		// Keys must match the ones read in onCreateInternal when savedInstanceState is not null.
		outState.putString("queryTerm", m_queryTerm);
		outState.putInt("queryType", m_queryType);
		outState.putString("queryCategory", m_queryCategory);

	}

	private void setActivityTitleForQueryType() {

		// Term queries leave the title unchanged. A category query uses the tag description, or
		// the generic results title when no description is found.
		if (m_queryType == SBG_QUERY_TYPE_APPS) {
			setTitle(RenlenixApplication.getAppContext().getResources()
					.getString(
							R.string.spotrbos_apps_sboogle_row,
							RenlenixApplication.getAppContext().getResources()
									.getString(R.string.app_name)));
		} else if (m_queryType == SBG_QUERY_TYPE_AROUND) {
			setTitle(RenlenixApplication.getAppContext().getResources()
					.getString(R.string.scanzone_sboogle_row));
		} else if (m_queryType == SBG_QUERY_TYPE_CATEGORY) {

			// Get Tag Description by its name
			String title = RenlenixConstants.getTagDescriptionByName(
					m_queryCategory, this);

			if (title != null) {
				setTitle(title);
			} else {
				setTitle(getString(R.string.search_result_activity_title));
			}
		}
	}

	/**
	 * Presents users, then apps, then spots as one flat list; positions past the users index into
	 * apps, then spots.
	 */
	private class SearchAdapter extends BaseAdapter {
		
		public static final int TYPE_USER = 0;
		public static final int TYPE_APP = 1;
		public static final int TYPE_SPOT = 2;
		public static final int TYPE_NOT_VALID = 3;
		
		// Class Data Fields
		private ArrayList<UserSearchDataSt> m_userList = null;
		private ArrayList<ApplicationSearchDataSt> m_appList = null;
		private ArrayList<SpotSearchDataSt> m_spotList = null;
		
		public SearchAdapter(Context context) {
		}
		
		/**
		 * Replaces all three lists from either a search response or a discover response. An event
		 * of any other type leaves the current lists as they are but still refreshes the view.
		 */
		public void initialize(CApiEvent searchREv) {

			if (searchREv instanceof CApiSearchV2_R) {
				// Cast Search Result
				final CApiSearchV2_R searchV2Ev = (CApiSearchV2_R) searchREv;
				m_userList = searchV2Ev.GetUserSearchDataList();
				m_appList = searchV2Ev.GetAppSearchDataList();
				m_spotList = searchV2Ev.GetSpotSearchDataList();
			}
			if (searchREv instanceof CApiGetDiscoverInfo_R){
				// Cast Search Result
				final CApiGetDiscoverInfo_R discoverEv = (CApiGetDiscoverInfo_R) searchREv;
				m_userList = discoverEv.GetUserSearchDataList();
				m_appList = discoverEv.GetAppSearchDataList();
				m_spotList = discoverEv.GetSpotSearchDataList();
			}
			
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as zero, so the count is 0 before the first result arrives.
			int i = 0;
			
			if(m_userList != null)
				i += m_userList.size();
			
			if(m_appList != null)
				i += m_appList.size();
			
			if(m_spotList != null)
				i += m_spotList.size();
			
			return i;
		}

		@Override
		public Object getItem(int itemIdx) {
			Object rv = null;

			// Subtracts each list's size in turn. With 2 users, 3 apps and 1 spot, position 4
			// gives 4 - 2 = 2, which is app 2. Position 5 gives 5 - 2 - 3 = 0, which is spot 0.
			if (itemIdx < m_userList.size()) {
				rv = m_userList.get(itemIdx);
			}
			else {
				itemIdx -= m_userList.size();
				if (itemIdx < m_appList.size()) {
					rv = m_appList.get(itemIdx);
				} else {
					itemIdx -= m_appList.size();
					if (itemIdx < m_spotList.size()) {
						rv = m_spotList.get(itemIdx);
					}
				}
			}
			return rv;
		}

		/**
		 * Same walk as getItem, but returns which list the position falls in; a position past all
		 * three lists gives TYPE_NOT_VALID.
		 */
		private int getItemType(int itemIdx) {
			int rv = TYPE_NOT_VALID;
			
			if (itemIdx < m_userList.size()) {
				rv = TYPE_USER;
			}
			else {
				itemIdx -= m_userList.size();
				if (itemIdx < m_appList.size()) {
					rv = TYPE_APP;
				} else {
					itemIdx -= m_appList.size();
					if (itemIdx < m_spotList.size()) {
						rv = TYPE_SPOT;
					}
				}
			}
			return rv;
		}
		
		@Override
		public long getItemId(int itemIndex) {
			// The position doubles as the id
			return itemIndex;
		}
    
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
			SBSearchResultCell resultCell;

			// Reuses a recycled cell when the list offers one; every cell gets its own tap
			// listener.
			if(convertView == null) {
				resultCell = new SBSearchResultCell(SBSearchResultsActivity.this, new SBSearchResultCellListener());
			}
			else {
				resultCell = (SBSearchResultCell)convertView;
			}
			
			// The cell's data setter is chosen by list; TYPE_NOT_VALID matches no case and the
			// cell keeps whatever it showed before.
			switch (getItemType(position)) {
			case TYPE_USER:
				resultCell.setUserData((UserSearchDataSt)getItem(position), SBSearchResultsActivity.m_activityBase);
				break;
			case TYPE_APP:
				resultCell.setAppData((ApplicationSearchDataSt)getItem(position), SBSearchResultsActivity.m_activityBase);
				break;
			case TYPE_SPOT:
				resultCell.setSpotData((SpotSearchDataSt)getItem(position), SBSearchResultsActivity.m_activityBase);
				break;
			}
			
			return resultCell;
        }

    }

	/**
	 * Headless fragment that owns the search request, its last result, the failed flag and the
	 * spinner text. Retaining it keeps this state through configuration changes.
	 */
	protected static class AsyncTasksFragment extends SherlockFragment implements
			CApiEventResponseObserver, SMNotificationsObserver {

		/**
		 * Created with the fragment on the UI thread, so posted callbacks reach the listener on
		 * that thread.
		 */
		private Handler m_handler = new Handler();

		/**
		 * Callback interface through which the fragment reports search
		 * results and errors back to the Activity.
		 */
		public interface SearchResultListener {

			void onSearchResult(CApiEvent result);

			void onSearchError(NotificationType notificationType);
		}

		// Class Data Fields
		SearchResultListener m_searchListener;
		/**
		 * Holds the latest response so setListener can replay it to a recreated activity; cleared
		 * at the start of each new search.
		 */
		CApiEvent m_lastResultEv = null;
		boolean m_bIsSearching;
		private int m_searchRequestId;
		private boolean m_bActionFailed;
		private String m_savedSpinnerText;

		public AsyncTasksFragment() {

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// retain this fragment
			setRetainInstance(true);
		}

		@Override
		public void onResume() {
			super.onResume();

			// Registers for connection notifications while resumed; onDestroy unregisters it.
			ActivityBase.getInstance().getStateMachine()
					.setCurrentNotificationObserver(this);
		}

		@Override
		public void onDestroy() {

			ActivityBase.getInstance().getStateMachine()
					.setCurrentNotificationObserver(null);

			super.onDestroy();
		}

		public long doSearch(final String searchText, final String category, final int queryType) {
   
			long reqId = -1;

			// Cancels the previous request, if one is still pending, so an older response cannot
			// replace newer results.
			if (m_bIsSearching) {
				m_activityBase.getApi().CancelRequests(m_searchRequestId);
			}
			
			m_lastResultEv = null;

			switch (queryType) {
			case SBSearchResultsActivity.SBG_QUERY_TYPE_TERM:
				reqId = m_activityBase.getApi().SearchV2(
						searchText,
						SBSearchResultsActivity.SB_SPOT_CATEGORY_UNKNOWN,
						SBSearchResultsActivity.SB_APP_CATEGORY_UNKNOWN, this);
				break;
			case SBSearchResultsActivity.SBG_QUERY_TYPE_AROUND:
				// The around query sends an empty term. The apps query also sends an empty term
				// but puts 1 in place of the second category constant.
				reqId = m_activityBase.getApi().SearchV2(
						"",
						SBSearchResultsActivity.SB_SPOT_CATEGORY_UNKNOWN,
						SBSearchResultsActivity.SB_APP_CATEGORY_UNKNOWN, this);
				break;
			case SBSearchResultsActivity.SBG_QUERY_TYPE_APPS:
				reqId = m_activityBase
						.getApi()
						.SearchV2(
								"",
								SBSearchResultsActivity.SB_SPOT_CATEGORY_UNKNOWN,
								1,
								this);
				break;
			case SBSearchResultsActivity.SBG_QUERY_TYPE_CATEGORY:
				// A category search uses the discover call instead of SearchV2, so its response
				// arrives as a discover event.
				reqId = m_activityBase.getApi().GetDiscoverInfo(category, 0,
						0, this);
				break;
			default:
				break;
			}

			// Remember the pending request so a newer search can cancel it
			m_searchRequestId = (int) reqId;
			// An unknown query type leaves reqId at -1, so nothing counts as pending.
			m_bIsSearching = reqId != -1;

			return reqId;
		}

		@Override
		public void ProcessResponseEvent(final CApiEvent apiEvent) {

			m_handler.post(new Runnable() {

				@Override
				public void run() {

					// A response is stored and delivered only when a listener is attached; with
					// none attached it is not kept for a later setListener.
					if (m_searchListener != null) {

						switch (apiEvent.GetEventType()) {
						// Search and category search results
						case CApiEventTypes.API_EVENT_TYPE_SEARCH_V2_R:
						case CApiEventTypes.API_EVENT_TYPE_GET_DISCOVER_INFO_R:
							// Notify Search Result
							m_bIsSearching = false;
							m_lastResultEv = apiEvent;
							m_searchListener.onSearchResult(m_lastResultEv);

							break;
						}
					}
				}
			});

		}

		@Override
		public void ProcessErrorNotification(
				final NotificationType notificationType, final int eventType) {
			m_handler.post(new Runnable() {

				@Override
				public void run() {

					if (m_searchListener != null) {

						// Only errors for the search and discover requests are passed on; other
						// event types are ignored.
						switch (eventType) {
						case CApiEventTypes.API_EVENT_TYPE_SEARCH_V2:
						case CApiEventTypes.API_EVENT_TYPE_GET_DISCOVER_INFO:
							m_searchListener.onSearchError(notificationType);
							break;
						}
					}
				}
			});
		}

		@Override
		public void ProcessEventTaskProgress(TaskProgressData taskProgressData) {
		}

		/**
		 * Sets the listener and hands it the last result, if there is one.
		 */
		public void setListener(SearchResultListener searchListener) {
			this.m_searchListener = searchListener;
			// Replays the stored result at once, so attaching a listener can trigger
			// onSearchResult synchronously.
			if (m_lastResultEv != null && m_searchListener != null) {
				m_searchListener.onSearchResult(m_lastResultEv);
			}
		}

		public void saveSpinnerText(String text) {
			m_savedSpinnerText = text;
		}
		
		public String getSavedSpinnerText() {
			return m_savedSpinnerText;
		}

		@Override
		public void ProcessNotification(NotificationType notificationType,
				int eventType) {
			
			final SBSearchResultsActivity activity = (SBSearchResultsActivity) getActivity();
			// No activity, or one that is finishing, means no screen to update or retry.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			
			activity.ProcessNotification(notificationType, eventType);

			final NotificationType nt = notificationType;
			m_handler.post(new Runnable() {
				public void run() {
					switch (nt) {
					case Online:
						// Reconnected and prior request failed - prepare for
						// search request again
						if (failed()) {
							if (activity != null) {
								activity.setSpinnerText(null);
								setFailed(false);
								activity.prepareSearch();
							}
						}
						break;

					default:
						break;
					}
				};
			});
		}

		@Override
		public void ProcessNotification(NotificationType notificationType,
				int eventType, List<String> listParamteres) {
		}

		public void setFailed(boolean failed) {
			this.m_bActionFailed = failed;
		}

		final boolean failed() {
			return m_bActionFailed;
		}

	}
}
