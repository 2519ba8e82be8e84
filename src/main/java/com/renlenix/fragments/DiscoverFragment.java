/*
 * Builds a discover screen with three parts: a toggle between two category panels, a set of
 * category buttons that each start a search, and a horizontal list of spots read from the local
 * database through a loader. onCreateViewInternal wires the views, restores which panel is
 * selected and starts loader 0. onLoadFinished then parses the JSON in the cursor's first row and
 * hands the spot list to SpotsResultAdapter. Preview images come from the shared profile picture
 * manager in three ways: when a row is bound, when scrolling settles, and when the manager reports
 * an update. Category clicks all go through doSearch, which logs analytics events and opens the
 * search results activity.
 */
package com.renlenix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenix.api.events.CApiGetDiscoverInfo_R;
import com.renlenix.api.events.SpotSearchDataSt;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.RenlenixFragment;
import com.renlenix.common.Flurry;
import com.renlenix.coms.JsonParser;
import com.renlenix.layout.DiscoverItem;
import com.renlenix.spotbroslib.R;
import com.renlenix.spotbroslib.SBSearchResultsActivity;
import com.renlenix.utils.LocationServicesUtils;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.RenlenixConstants;
import com.renlenix.utils.Utils;
import com.renlenix.utils.Validations;
import com.renlenix.views.CustomScrollView;
import com.renlenix.views.HorizontalListView;
import com.renlenix.views.HorizontalListView.OnScrollListener;
import com.renlenix.views.HorizontalListView.OnScrollListener.ScrollState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Acts as loader callback for the spot data, as profile picture observer for preview refreshes,
 * and as the shared click listener for every category TextView.
 */
public class DiscoverFragment extends RenlenixFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, ProfilePicObserver, OnClickListener {

	/**
	 * Read from the ActivityBase singleton at field initialisation, so that singleton must exist
	 * before the fragment is constructed; this fragment is added as an observer in
	 * onCreateViewInternal and removed in onDestroy.
	 */
	private ProfilePicManager m_profilePicManager = ActivityBase.getInstance().getProfilePicMngr();

	/**
	 * Set by the spot list's touch listener on ACTION_DOWN and cleared on UP or CANCEL; the scroll
	 * view's touch listener returns it, so while true the scroll view consumes its own touch
	 * events.
	 */
	private boolean m_bDisableVerticalScroll = false;
	private CustomScrollView m_scrollView;
	
	private LinearLayout m_spotCategoryList;
	private LinearLayout m_appsCategoryList;

	/**
	 * True shows the spot category panel, false shows the apps panel; it defaults to true and
	 * survives recreation through the "m_bSpotsSelected" key in the saved state.
	 */
	private boolean m_bSpotsSelected;
	private SpotsResultAdapter m_spotsAdapter;
	private HorizontalListView m_spotsListView;

	private Button m_spotsButton;
	private Button m_appsButton;

	/**
	 * Created in onCreateViewInternal on the thread that builds the view, and used by
	 * profilePicUpdated to run view updates there; it is null until the view has been created.
	 */
	private Handler m_handler;

	// /////////////////////
	// INIT ////
	// //////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected View onCreateViewInternal(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent and attachToRoot false, so the fragment base class receives a
		// detached view to place itself.
		View rootView = inflater.inflate(R.layout.discover_fragment, null, false);
		m_handler = new Handler();
		// Registration happens on every view creation, while removal happens only in onDestroy.
		m_profilePicManager.AddObserver(this);

		// Created with the current activity; onAttach swaps in the new activity only if the
		// adapter already exists, which is never the case on the first attach.
		m_spotsAdapter = new SpotsResultAdapter(getActivity());

		m_spotCategoryList = (LinearLayout) rootView.findViewById(R.id.spotCategoryList);
		m_appsCategoryList = (LinearLayout) rootView.findViewById(R.id.appsCategoryList);		
		
		m_appsButton = (Button) rootView.findViewById(R.id.appsButton);
		m_appsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Each toggle button sets the flag first, then restyles both buttons and panels
				// from it; scrollForListView has an empty body.
				m_bSpotsSelected = false;
				setSpotsAppsButtonView();
				scrollForListView();
			}
		});

		m_spotsButton = (Button) rootView.findViewById(R.id.spotsButton);
		m_spotsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				m_bSpotsSelected = true;
				setSpotsAppsButtonView();
				scrollForListView();
			}
		});

		m_scrollView = (CustomScrollView) rootView.findViewById(R.id.scrollView);

		// The flag is restored here but applied only by setSpotsAppsButtonView near the end of
		// this method, once both buttons and panels have been looked up.
		if (savedInstanceState != null) {
			m_bSpotsSelected = savedInstanceState
					.getBoolean("m_bSpotsSelected");
		} else {
			m_bSpotsSelected = true;
		}

		m_spotsListView = (HorizontalListView) rootView.findViewById(R.id.spotsListView);

		
		// /////////////////////////////////////
		// LISTS
		// /////////////////////////////////////
		
		OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The cast holds because the adapter's getView only ever returns DiscoverItem
				// rows; only TYPE_SPOT opens a profile, other types are ignored.
				DiscoverItem item = (DiscoverItem)v;
				switch (item.getType()) {
				case TYPE_SPOT:
					ActivityBase.getInstance()
							.startSpotProfileActivity(getActivity(), item.getSBCode());
					break;
				}
			}
		};
		m_spotsListView.setOnItemClickListener(itemClickListener);
		
		m_spotsListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// ACTION_DOWN locks the outer vertical scroll; the lock is released only by UP or
				// CANCEL, so a gesture that ends any other way leaves the scroll view blocked.
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					logDebug("[spotList::onTouch] Disabling vertical scroll");
					m_bDisableVerticalScroll = true;
					handled = true;
				} else {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// UP and CANCEL share one branch; this inner test only picks the log text.
						if (MotionEvent.ACTION_CANCEL == event.getAction()) {
							logDebug("[spotList::onTouch] Enabling vertical scroll, Action: CANCEL");
						} else {
							logDebug("[spotList::onTouch] Enabling vertical scroll, Action: UP");
						}

						m_bDisableVerticalScroll = false;
						handled = true;
						break;
					case MotionEvent.ACTION_MOVE:
						logDebug("[spotList::onTouch] Do nothing, Action: MOVE");
						handled = true;
						break;
					default:
						logDebug("[spotList::onTouch] Do nothing, Action: "
								+ event.getAction());
						// Actions other than DOWN, UP, CANCEL and MOVE are returned as unhandled,
						// so the list view's own handling still receives them.
						handled = false;
						break;
					}
				}
				return handled;
			}
		});

		// Consumes the event (blocking vertical scroll) while the horizontal list is being touched
		m_scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				logDebug("[scrollView::onTouch] Action: " + event.getAction()
						+ ", EnableVerticalScroll: "
						+ m_bDisableVerticalScroll);
				return m_bDisableVerticalScroll;
			}
		});

		m_spotsListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(ScrollState scrollState) {
				String state = "";

				switch (scrollState) {
				case SCROLL_STATE_FLING:
					state = "FLING";
					break;
				// When scrolling stops, every visible row is refilled from the picture cache; a
				// null cache result leaves the row's current image as it is, and any exception in
				// the loop is ignored.
				case SCROLL_STATE_IDLE:
					state = "IDLE";

					try {
						ArrayList<DiscoverItem> items = getVisibleSpotListItems();

						for (DiscoverItem item : items) {
							Drawable dr = m_profilePicManager
									.GetProfilePicFromCache(item.getSBCode(),
											4);
							if (dr != null) {
								item.GetPreviewImage().setImageDrawable(dr);
							}

						}
					} catch (Exception e) {

					}

					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					state = "SCROLL";
					break;
				default:
					state = "???";
					break;
				}
				logDebug("onScrollStateChanged: " + state);
			}
		});

		m_spotsListView.setAdapter(m_spotsAdapter);		

		// region
		TextView tv_discover_item_scan_zone = (TextView) rootView
				.findViewById(R.id.discover_item_scan_zone);
		// All category TextViews share this fragment as their listener; onClick tells them apart
		// by view id.
		tv_discover_item_scan_zone.setOnClickListener(this);

		TextView tv_discover_item_people = (TextView) rootView
				.findViewById(R.id.discover_item_people);
		tv_discover_item_people.setOnClickListener(this);

		TextView tv_discover_item_photo = (TextView) rootView
				.findViewById(R.id.discover_item_photo);
		tv_discover_item_photo.setOnClickListener(this);

		TextView tv_discover_item_tvprog = (TextView) rootView
				.findViewById(R.id.discover_item_tvprog);
		tv_discover_item_tvprog.setOnClickListener(this);

		TextView tv_discover_item_music = (TextView) rootView
				.findViewById(R.id.discover_item_music);
		tv_discover_item_music.setOnClickListener(this);

		TextView tv_discover_item_fileshare = (TextView) rootView
				.findViewById(R.id.discover_item_fileshare);
		tv_discover_item_fileshare.setOnClickListener(this);

		TextView tv_discover_item_food = (TextView) rootView
				.findViewById(R.id.discover_item_food);
		tv_discover_item_food.setOnClickListener(this);

		TextView tv_discover_item_humor = (TextView) rootView
				.findViewById(R.id.discover_item_humor);
		tv_discover_item_humor.setOnClickListener(this);

		TextView tv_discover_item_computers = (TextView) rootView
				.findViewById(R.id.discover_item_computers);
		tv_discover_item_computers.setOnClickListener(this);

		TextView tv_discover_item_sports = (TextView) rootView
				.findViewById(R.id.discover_item_sports);
		tv_discover_item_sports.setOnClickListener(this);

		TextView tv_discover_item_health = (TextView) rootView
				.findViewById(R.id.discover_item_health);
		tv_discover_item_health.setOnClickListener(this);

		TextView tv_discover_item_celebs = (TextView) rootView
				.findViewById(R.id.discover_item_celebs);
		tv_discover_item_celebs.setOnClickListener(this);

		TextView tv_discover_item_forums = (TextView) rootView
				.findViewById(R.id.discover_item_forums);
		tv_discover_item_forums.setOnClickListener(this);

		TextView tv_discover_item_games = (TextView) rootView
				.findViewById(R.id.discover_item_games);
		tv_discover_item_games.setOnClickListener(this);

		TextView tv_discover_item_buy = (TextView) rootView
				.findViewById(R.id.discover_item_buy);
		tv_discover_item_buy.setOnClickListener(this);

		TextView tv_discover_item_traffic = (TextView) rootView
				.findViewById(R.id.discover_item_traffic);
		tv_discover_item_traffic.setOnClickListener(this);

		TextView tv_discover_item_communities = (TextView) rootView
				.findViewById(R.id.discover_item_communities);
		tv_discover_item_communities.setOnClickListener(this);

		TextView tv_discover_item_embassy = (TextView) rootView
				.findViewById(R.id.discover_item_embassy);
		tv_discover_item_embassy.setOnClickListener(this);

		TextView tv_discover_item_apps_companies = (TextView) rootView
				.findViewById(R.id.discover_item_apps_companies);
		tv_discover_item_apps_companies.setOnClickListener(this);

		TextView tv_discover_item_apps_productivity = (TextView) rootView
				.findViewById(R.id.discover_item_apps_productivity);
		tv_discover_item_apps_productivity.setOnClickListener(this);

		TextView tv_discover_item_apps_games = (TextView) rootView
				.findViewById(R.id.discover_item_apps_games);
		tv_discover_item_apps_games.setOnClickListener(this);

		TextView tv_discover_item_apps_news = (TextView) rootView
				.findViewById(R.id.discover_item_apps_news);
		tv_discover_item_apps_news.setOnClickListener(this);

		TextView tv_discover_item_apps_other = (TextView) rootView
				.findViewById(R.id.discover_item_apps_other);
		tv_discover_item_apps_other.setOnClickListener(this);		
		// endregion
				

		setSpotsAppsButtonView();

		// Loader id 0 with no arguments; LoaderManager reuses an existing loader with this id, so
		// after recreation onLoadFinished can arrive with the data already loaded.
		getLoaderManager().initLoader(0, null, this);
		return rootView;
	}	
	
	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		// Runs before onCreateViewInternal on the first attach, when the adapter is still null; on
		// a later attach the existing adapter gets the new activity as its context.
		if (m_spotsAdapter != null ) {
			m_spotsAdapter.initialize(context);
		}		
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The selection is written before the base class saves its own state, under the same key
		// onCreateViewInternal reads back.
		outState.putBoolean("m_bSpotsSelected", m_bSpotsSelected);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Adapter over a list of spot search results that it does not copy; a null list reports zero
	 * rows, and each row is a DiscoverItem of type TYPE_SPOT.
	 */
	public class SpotsResultAdapter extends BaseAdapter {
		
		private Context m_context;
		private ArrayList<SpotSearchDataSt> m_spotSearchDataList;

		public SpotsResultAdapter(Context context) {		
			m_context = context;
		}

		@Override
		public int getItemViewType(int position) {
			// One view type for every position means any recycled view handed to getView is a
			// DiscoverItem created by this adapter.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getCount() {
			return (null == m_spotSearchDataList) ? 0
					: m_spotSearchDataList.size();
		}

		@Override
		public SpotSearchDataSt getItem(int position) {
			// Not null-guarded: the list views call it only for positions below getCount, which is
			// 0 while the list is null.
			return m_spotSearchDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			DiscoverItem discoverItem;
			// A recycled row is reused as is; only a new row is built with the adapter's current
			// context.
			if (view == null) {
				discoverItem = new DiscoverItem(m_context,
						DiscoverItem.DiscoverItemType.TYPE_SPOT);
			} else {
				discoverItem = (DiscoverItem) view;
			}

			SpotSearchDataSt spotData = m_spotSearchDataList.get(position);
			discoverItem.setSpotValues(spotData);

			// The picture is fetched by spot code and profile picture MD5 and set even if null;
			// setImageDrawable(null) clears the image left over from a recycled row.
			Drawable drawable = m_profilePicManager
					.GetProfilePic(spotData.Getsbcode(),
							spotData.GetspotProfilePicMD5(),
							4);
			discoverItem.GetPreviewImage().setImageDrawable(drawable);

			return discoverItem;
		}

		public void setData(ArrayList<SpotSearchDataSt> spotSearchDataList) {
			// Keeps the caller's list reference, so later changes to that list appear only after
			// the next notifyDataSetChanged.
			this.m_spotSearchDataList = spotSearchDataList;

			notifyDataSetChanged();
		}
		
		public void initialize(Context context) {
			// Replaces only the context used for rows created after this call; rows already built
			// keep the old one.
			m_context = context;
		}
		
	}

	// /////////////////////////////////////
	// buttons and clicks
	// /////////////////////////////////////
	

	public static void doSearch(int queryType, String queryCat, String queryTerm,
			FragmentActivity activity) {
		// Classifies the term for analytics only, checking in order: SB code, then all-numeric as
		// "Phone", then a valid email address, otherwise "Other". For example, "12345" becomes
		// "Phone" unless Utils.isSBCode accepts it first.
		String txtSearchType;

		boolean isSbCode = Utils.isSBCode(queryTerm);
		if (isSbCode) {
			txtSearchType = "Sbcode";
		} else {
			if (Validations.isNumeric(queryTerm)) {
				txtSearchType = "Phone";
			} else if (Validations.isEmailValid(queryTerm)) {
				txtSearchType = "Email";
			} else {
				txtSearchType = "Other";
			}
		}

		// One TreeMap serves both events: the first event gets three parameters, then the map is
		// cleared so the second event carries only SearchTextType.
		TreeMap<String, String> flurryParams = new TreeMap<String, String>();
		flurryParams.put("SearchType", "Text");
		flurryParams.put("SearchCategoryType", "Not by category");
		flurryParams.put("SearchTextType", txtSearchType);
		Flurry.logEvent("SearchGeneral", flurryParams);

		flurryParams.clear();
		flurryParams.put("SearchTextType", txtSearchType);
		Flurry.logEvent("SearchText", flurryParams);

		// The query type, term and category are passed to the results activity as extras under
		// these three keys; the activity is started from the given FragmentActivity.
		Intent resultsActivityIntent = new Intent(activity,
				SBSearchResultsActivity.class);
		resultsActivityIntent.putExtra("sbsearchQueryType", queryType);
		resultsActivityIntent.putExtra("sbsearchQueryTerm", queryTerm);
		resultsActivityIntent.putExtra("sbsearchQueryCategory", queryCat);
		activity.startActivity(resultsActivityIntent);
	}

	// /////////////////////////////////////
	// ////// PRIVATE ////////////////////////
	// /////////////////////////////////////
	private void scrollForListView() {	
	}

	/**
	 * Does nothing while the fragment is detached, because setTextAppearance needs the activity as
	 * its context. The selected button gets the discover drawable and DiscoverButton style, the
	 * other gets white and the unselected style, and the matching panel is shown while the other
	 * is set to GONE.
	 */
	private void setSpotsAppsButtonView() {
		
		if (getActivity() != null) {
			int bkgSelectedID = R.drawable.sb_discover_button_bkg;
			int bkgNotSelectedID = android.R.color.white;

			if (m_bSpotsSelected) {
				m_spotsButton.setBackgroundResource(bkgSelectedID);
				m_spotsButton.setTextAppearance(getActivity(),
						R.style.DiscoverButton);

				m_appsButton.setBackgroundResource(bkgNotSelectedID);
				m_appsButton.setTextAppearance(getActivity(),
						R.style.DiscoverButtonUnselected);
				
				m_spotCategoryList.setVisibility(View.VISIBLE);
				m_appsCategoryList.setVisibility(View.GONE);				

			} else {
				m_spotsButton.setBackgroundResource(bkgNotSelectedID);
				m_spotsButton.setTextAppearance(getActivity(),
						R.style.DiscoverButtonUnselected);

				m_appsButton.setBackgroundResource(bkgSelectedID);
				m_appsButton.setTextAppearance(getActivity(),
						R.style.DiscoverButton);
				
				m_spotCategoryList.setVisibility(View.GONE);
				m_appsCategoryList.setVisibility(View.VISIBLE);
			}
		}
	}
	

	// /////////////////////////////
	// LOADER CALLBACKS ///////////
	// /////////////////////////////
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The cursor loader comes from the database helper of the hosting ActivityBase.
		return getActivityBase().getDataBase().getDiscoverCursorLoader();
	}

	private void hideSpinners() {
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		JsonParser jsonParser = new JsonParser();

		try {
			// An empty cursor calls hideSpinners, which has an empty body, so the adapter keeps
			// whatever list it showed before.
			if (!c.moveToFirst()) {
				hideSpinners();
			}

			else {
				// Get result from device database, and display it
				String jsonData = c.getString(0);
				// Column 0 of the first row holds the JSON response. A RenleNixException while
				// parsing is swallowed and the previous list stays shown.
				jsonParser.InitializeResponse(jsonData);

				// The parsed response object supplies the spot list, which is handed to the
				// adapter without copying and triggers a redraw.
				CApiGetDiscoverInfo_R discoverREv = new CApiGetDiscoverInfo_R(
						jsonParser);
				m_spotsAdapter.setData(discoverREv.GetSpotSearchDataList());
			}
		} catch (RenleNixException e) {
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Maps adapter positions to child views by subtracting the first visible position; for
	 * example, first 5 and last 7 give children 0, 1 and 2. Null children are skipped, and any
	 * exception for a child is printed and that child is skipped.
	 */
	private ArrayList<DiscoverItem> getVisibleSpotListItems() {
		ArrayList<DiscoverItem> views = new ArrayList<DiscoverItem>();
		for (int i = m_spotsListView.getFirstVisiblePosition(); i <= m_spotsListView
				.getLastVisiblePosition(); i++) {
			try {
				DiscoverItem view = (DiscoverItem) m_spotsListView
						.getChildAt(i - m_spotsListView.getFirstVisiblePosition());

				if (view != null) {
					views.add(view);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return views;
	}

	private void logDebug(String msg) {
		Log.d(DiscoverFragment.class.getSimpleName(), msg);
	}

	@Override
	public void profilePicUpdated(final String sbcode) {
		// Posted through m_handler so the row update runs on the handler's thread. Only the first
		// visible row whose code matches ignoring case is updated, its cached picture is set even
		// if null, and any exception is ignored.
		m_handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					ArrayList<DiscoverItem> items = getVisibleSpotListItems();

					for (DiscoverItem item : items) {
						if (item.getSBCode().equalsIgnoreCase(sbcode)) {
							Drawable dr = m_profilePicManager
									.GetProfilePicFromCache(sbcode,
											4);
							item.GetPreviewImage().setImageDrawable(dr);
							break;
						}
					}
				} catch (Exception e) {

				}
			}
		});

	}

	@Override
	public void onDestroy() {
		// The observer is removed first so no further picture callbacks reach this fragment while
		// its view's drawables are being unbound.
		m_profilePicManager.RemoveObserver(this);
		Utils.unbindDrawables(getView());
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		// Scan zone searches with query type 1 and an empty category and term, but only when both
		// location checks return true, the app-level check first and then the system one. Every
		// other id searches with query type 3, using the PUBLIC_TAGS name at a fixed index as
		// category and an empty term.
		int id = v.getId();

		if (id == R.id.discover_item_scan_zone) {
			logDebug("discover_item_scan_zone ");
			if (getActivity() != null) {
				if ( LocationServicesUtils.checkLocationEnabledInRenlenixAndWarnUser(getFragmentManager(), 
						R.string.dlg_location_disabled_title,
						R.string.dlg_location_disabled_search_spots_msg, 
						R.string.dlg_location_disabled_btn_ok) ){
					if ( LocationServicesUtils.checkLocationEnabledInSystemAndWarnUser(getFragmentManager(),
							R.string.dlg_sys_location_disabled_title,
							R.string.dlg_sys_location_disabled_search_spots_msg) ){							
						doSearch(1, "","", getActivity());
					}
				}
			}			
		} else if (id == R.id.discover_item_people) {
			logDebug("discover_item_people ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[0].name, "", getActivity());
		} else if (id == R.id.discover_item_photo) {
			logDebug("discover_item_photo ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[1].name, "", getActivity());
		} else if (id == R.id.discover_item_tvprog) {
			logDebug("discover_item_tvprog ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[2].name, "", getActivity());
		} else if (id == R.id.discover_item_music) {
			logDebug("discover_item_music ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[3].name, "", getActivity());
		} else if (id == R.id.discover_item_fileshare) {
			logDebug("discover_item_fileshare ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[4].name, "", getActivity());
		} else if (id == R.id.discover_item_food) {
			logDebug("discover_item_food ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[5].name, "", getActivity());
		} else if (id == R.id.discover_item_humor) {
			logDebug("discover_item_humor ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[6].name, "", getActivity());
		} else if (id == R.id.discover_item_computers) {
			logDebug("discover_item_computers ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[7].name, "", getActivity());
		} else if (id == R.id.discover_item_sports) {
			// The indices do not follow the order of these branches: sports reads 15 and health 8,
			// and embassy reads 16; reordering PUBLIC_TAGS changes which category each button
			// searches.
			logDebug("discover_item_sports ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[15].name, "", getActivity());
		} else if (id == R.id.discover_item_health) {
			logDebug("discover_item_health ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[8].name, "", getActivity());
		} else if (id == R.id.discover_item_celebs) {
			logDebug("discover_item_celebs ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[9].name, "", getActivity());
		} else if (id == R.id.discover_item_forums) {
			logDebug("discover_item_forums ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[10].name, "", getActivity());
		} else if (id == R.id.discover_item_games) {
			logDebug("discover_item_games ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[11].name, "", getActivity());
		} else if (id == R.id.discover_item_buy) {
			logDebug("discover_item_buy ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[12].name, "", getActivity());
		} else if (id == R.id.discover_item_traffic) {
			logDebug("discover_item_traffic ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[13].name, "", getActivity());
		} else if (id == R.id.discover_item_communities) {
			logDebug("discover_item_communities ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[14].name, "", getActivity());
		} else if (id == R.id.discover_item_embassy) {
			logDebug("discover_item_embassy ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[16].name, "", getActivity());
		} else if (id == R.id.discover_item_apps_companies) {
			logDebug("discover_item_apps_companies ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[17].name, "", getActivity());
		} else if (id == R.id.discover_item_apps_productivity) {
			logDebug("discover_item_apps_productivity ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[18].name, "", getActivity());
		} else if (id == R.id.discover_item_apps_games) {
			logDebug("discover_item_apps_games ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[19].name, "", getActivity());
		} else if (id == R.id.discover_item_apps_news) {
			logDebug("discover_item_apps_news ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[20].name, "", getActivity());
		} else if (id == R.id.discover_item_apps_other) {
			logDebug("discover_item_apps_other ");
			doSearch(3, RenlenixConstants.PUBLIC_TAGS[21].name, "", getActivity());
		}
	
	}
}
