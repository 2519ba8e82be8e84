/*
 * Lets the user search for music, switch between results grouped by artist, title or album, and
 * return a chosen song to the calling activity. The activity hosts a retained ResultsFragment that
 * keeps the search state, the last response and the list adapter, so these survive activity
 * recreation. The toggle buttons and the search action view drive the fragment. A query puts the
 * fragment into SEARCHING and registers it as the observer of SearchMusic. The fragment's
 * callbacks post to the list view, store the response, pick a non-empty category and sync the
 * activity's toggles. Tapping a row opens a confirmation dialog whose positive button returns the
 * song as the activity result.
 */
package com.renlenix.spotbroslib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiSearchMusic_R;
import com.renlenix.api.events.SongSearchDataSt;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.MemoryManager;
import com.renlenix.base.RenlenixFragment;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.utils.TaskProgressData;
import com.renlenix.utils.UIUtils;
import com.renlenix.views.SearchMusicResultItem;
import com.renlenix.views.SimpleSearchView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MusicSearchActivity extends RenlenixFragmentActivity implements SimpleSearchView.ISearchListener, View.OnClickListener {
	/**
	 * Tag used to find the retained fragment again after recreation, so a second instance is not
	 * added on top of it.
	 */
	private static final String FRAGMENT_RESULTS = "results";
	private static final String FRAGMENT_SEND_CONFIRM = "sendConfirm";
	
    /**
     * Intent extra key under which the confirmed song is returned with RESULT_OK.
     */
    public static final String OUTPUT_SONG = "songData";	
	private ResultsFragment m_resultsFragment;
	
	private MenuItem m_searchMenuItem;
	
	private ToggleButton m_byArtistButton;
	private ToggleButton m_byTitleButton;
	private ToggleButton m_byAlbumButton;

    @Override
    protected void onCreateInternal(Bundle savedInstanceState) {
        setContentView(R.layout.music_search_activity);
        
        m_byArtistButton = (ToggleButton) findViewById(R.id.btn_by_artist);
        m_byTitleButton = (ToggleButton) findViewById(R.id.btn_by_title);
        m_byAlbumButton = (ToggleButton) findViewById(R.id.btn_by_album);
        m_byArtistButton.setOnClickListener(this);
        m_byTitleButton.setOnClickListener(this);
        m_byAlbumButton.setOnClickListener(this);
        
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        // Because the fragment retains its instance, the fragment manager already holds it after a
        // recreation; only a first launch creates and adds a new one.
        FragmentManager fm = this.getSupportFragmentManager();
        m_resultsFragment = (ResultsFragment) fm.findFragmentByTag(FRAGMENT_RESULTS);
        if(m_resultsFragment == null) {
        	m_resultsFragment = new ResultsFragment();
        	
			fm.beginTransaction()
					.add(R.id.fragment_container, m_resultsFragment, FRAGMENT_RESULTS)
					.commit();
        }
        
    	// The activity's own progress indicator stays hidden; the fragment's spinner shows search
    	// progress instead.
    	this.setSupportProgressBarIndeterminateVisibility(false);
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        // Restores the toggle selection from the fragment's retained type, or defaults to artist
        // on a first start. Passing true also pushes the type to the fragment, which refreshes the
        // list only if a response is already stored.
        if(m_resultsFragment.m_resultType != null) {
        	setResultType(m_resultsFragment.m_resultType, true);
        } else {
        	setResultType(ResultType.RESULT_BY_ARTIST, true);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	this.getSupportMenuInflater().inflate(R.menu.music_search, menu);
    	
    	m_searchMenuItem = menu.findItem(R.id.menu_search);
    	
		// The search field is built in code and installed as the menu item's action view, not
		// declared in the menu resource.
		final SimpleSearchView searchView = new SimpleSearchView(this, null);
		searchView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		searchView.setFocusable(true);
		searchView.setFocusableInTouchMode(true);
		searchView.setSearchListener(this);
    	m_searchMenuItem.setActionView(searchView);
    	
    	// Used to show keyboard when action view is expanded
    	m_searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Focus and keyboard are requested from a posted runnable, so they run after the
				// expand callback returns rather than inside it.
				searchView.post(new Runnable() {
					@Override
					public void run() {
						searchView.requestFocus();
						searchView.showKeyBoard();
					}
				});
				
				return true;
			}
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				searchView.hideKeyboard();
				
				return true;
			}
		});
    	
    	// If fragment doesn't have response, show action view
    	if(m_resultsFragment.m_lastResponse == null) {
    		m_searchMenuItem.expandActionView();
    	}

    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	switch(item.getItemId()) {
    		// Up just finishes without setting a result, so the caller receives the default
    		// RESULT_CANCELED.
    		case android.R.id.home:
    			finish();
    			break;
    	}
    	
    	return super.onMenuItemSelected(featureId, item);
    }

	/**
	 * Typing does not trigger a search; only pressing enter does.
	 */
	@Override public void searchOnTextChanged(String searchText) {}	
	@Override
	public void searchOnEnter(String searchText) {
		query(searchText);
		
        // Collapsing also hides the keyboard through the collapse listener above.
        m_searchMenuItem.collapseActionView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == R.id.btn_by_artist) {
			this.setResultType(ResultType.RESULT_BY_ARTIST, true);
		}
		else if(id == R.id.btn_by_title) {
			this.setResultType(ResultType.RESULT_BY_TITLE, true);
		}
		else if(id == R.id.btn_by_album) {
			this.setResultType(ResultType.RESULT_BY_ALBUM, true);
		}		
	}

	/**
	 * The fragment is passed as the response observer, so results and errors arrive in its
	 * callbacks. The returned long is ignored by searchOnEnter.
	 */
	private long query(String query) {
		m_resultsFragment.setState(ResultsFragment.State.SEARCHING);
		
		return m_activityBase.getApi().SearchMusic(query, m_resultsFragment);
	}
	
	/**
	 * Clears all three toggles and then checks one, so they behave like a radio group with exactly
	 * one selected. updateFragment is false when the fragment itself chose the type and has
	 * already set its list.
	 */
	public void setResultType(ResultType resultType, boolean updateFragment) {
		m_byArtistButton.setChecked(false);
		m_byTitleButton.setChecked(false);
		m_byAlbumButton.setChecked(false);
		
		switch(resultType) {
			case RESULT_BY_ARTIST:
				m_byArtistButton.setChecked(true);
				break;
			case RESULT_BY_TITLE:
				m_byTitleButton.setChecked(true);
				break;
			case RESULT_BY_ALBUM:
				m_byAlbumButton.setChecked(true);
				break;
		}

		if(updateFragment) {
			m_resultsFragment.setResultType(resultType);
		}
	}
	
	enum ResultType {
		RESULT_BY_ARTIST,
		RESULT_BY_TITLE,
		RESULT_BY_ALBUM;
	}

	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, int iEventType,
			List<String> listParameters) {
		
	}
	
    /**
     * Retained fragment owning the search state, the last response and the adapter. Its view
     * fields are rebound each time onCreateViewInternal runs.
     */
    public static class ResultsFragment extends RenlenixFragment implements CApiEventResponseObserver {
		private ImagesManager m_imagesManager = ImagesManager.getInstance();
    	ResultAdapter m_adapter = new ResultAdapter();
    	/**
    	 * Set through setResultType from the activity's onStart, and overwritten by
    	 * ProcessResponseEvent when the chosen category comes back empty.
    	 */
    	ResultType m_resultType;
    	
    	public enum State {
    		IDLE,
    		SEARCHING,
    		SEARCH_FINISHED,
    		SEARCH_ERROR,
    	}
    	private State m_state;
    	
		private ListView m_listView;
		private View m_listLayout;
		private View m_spinner;
		
    	/**
    	 * Snapshot of one search response, holding its three category lists as received from the
    	 * event.
    	 */
    	static class ResponseData {
    		private List<SongSearchDataSt> m_resultsByArtist;
    		private List<SongSearchDataSt> m_resultsByTitle;
    		private List<SongSearchDataSt> m_resultsByAlbum;

    		private ResponseData() {}

    		public static ResponseData fromResponseEvent(CApiSearchMusic_R responseEvent) {
    			ResponseData result = new ResponseData();

    			result.m_resultsByArtist = responseEvent.getResultsByArtist();
    			result.m_resultsByTitle = responseEvent.getResultsByTitle();
    			result.m_resultsByAlbum = responseEvent.getResultsByAlbum();

    			return result;
    		}

    		public List<SongSearchDataSt> getResultList(ResultType resultType) {
    			List<SongSearchDataSt> result;

    			switch(resultType) {
    			case RESULT_BY_ARTIST:
    				result = m_resultsByArtist;
    				break;
    			case RESULT_BY_TITLE:
    				result = m_resultsByTitle;
    				break;
    			case RESULT_BY_ALBUM:
    				result = m_resultsByAlbum;
    				break;
    			default:
    				result = null;
    			}

    			return result;
    		}

    		/**
    		 * Checks the categories in the fixed order artist, title, album. Example: artist empty
    		 * and title with 2 songs gives RESULT_BY_TITLE; all three empty gives the default.
    		 */
    		public ResultType getFirstNonEmptyResultType(ResultType defaultResultType) {
    			ResultType result;

    			if(!isListEmpty(m_resultsByArtist)) {
    				result = ResultType.RESULT_BY_ARTIST;
    			} else if(!isListEmpty(m_resultsByTitle)) {
    				result = ResultType.RESULT_BY_TITLE;
    			} else if(!isListEmpty(m_resultsByAlbum)) {
    				result = ResultType.RESULT_BY_ALBUM;
    			} else {
    				result = defaultResultType;
    			}

    			return result;
    		}

    		/**
    		 * A null list counts as empty, so categories missing from the response are skipped.
    		 */
    		private boolean isListEmpty(List<SongSearchDataSt> list) {
    			return list == null || list.isEmpty();
    		}
    	}

    	/**
    	 * Null until the first search response arrives; the activity reads it to decide whether to
    	 * expand the search field.
    	 */
    	ResponseData m_lastResponse;

    	public ResultsFragment() {
    		// Retaining the instance keeps fields such as m_lastResponse and m_adapter across
    		// activity recreation, while the views are rebuilt.
    		setRetainInstance(true);
    	}

    	@Override
    	protected View onCreateViewInternal(LayoutInflater inflater,
    			ViewGroup container, Bundle savedInstanceState) {
    		View v = inflater.inflate(R.layout.music_search_results_fragment,
    				container, false);
    		
    		m_listLayout = v.findViewById(R.id.list_layout);
    		m_listView = (ListView) v.findViewById(R.id.list);
    		m_listView.setAdapter(m_adapter);
    		m_spinner = v.findViewById(R.id.spinner);
    		 
    		// The spinner starts hidden; setState controls it from here on.
    		m_spinner.setVisibility(View.GONE);
    		
    		return v;
    	}
    	
        @Override
        public void onStart() {
        	super.onStart();
        	
        	// Every start resets to IDLE, which hides both the spinner and the list layout until
        	// the next state change.
        	setState(State.IDLE);
        }
    	
        /**
         * Fetches one album-art image off the UI thread, caches it under the given key, then
         * refreshes the adapter so getView finds the cached bitmap.
         */
        private class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
        	private String m_strUrl;
        	private String m_strCacheEntryKey;
        	
			public DownloadImageTask(String url, String cacheEntryKey) {
				m_strUrl = url;
				m_strCacheEntryKey = cacheEntryKey;
			}
			
     		@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap result = null;
				
				// Any exception yields null, so a failed download writes no cache entry and a
				// later getView starts a new attempt.
				try {
					Bitmap bitmap = downloadBitmap(m_strUrl);
					result = bitmap;
				} catch (Exception e) {
				}

				return result;
			}
     		
			@Override
	        protected void onPostExecute(Bitmap result) {
    			// Only a decoded bitmap is cached; BitmapFactory returns null for data it cannot
    			// decode, and that case is skipped here.
    			if(result != null) {
    				m_imagesManager.put(m_strCacheEntryKey, result);
    				
    				m_adapter.notifyDataSetChanged();
    			}
	        }
			
            /**
             * On OutOfMemoryError it asks MemoryManager for memory and returns null instead of
             * propagating. The finally block closes the stream on every path where it was opened.
             */
            private Bitmap downloadBitmap(String url) throws IOException {
            	InputStream inputStream = null;
            	
                try {
                    URL uri = new URL (url);
                    InputStream is = inputStream = uri.openStream ();
                    Bitmap bitmap = BitmapFactory.decodeStream (is);
                    
                    return bitmap;
                } catch (OutOfMemoryError e) {
                	MemoryManager.getInstance().requestMemory();
                	e.printStackTrace();
                	
                	return null;
                } finally {
                	if(inputStream != null) {
                		inputStream.close();
                	}                	
                }
            }     		
        }
    	
    	/**
    	 * Backs the list view with the current category's songs; m_resultList is never null
    	 * because both setters normalize or receive a non-null list.
    	 */
    	class ResultAdapter extends BaseAdapter {
    		private List<SongSearchDataSt> m_resultList = new ArrayList<SongSearchDataSt>();

    		private ResultAdapter() {}
    		
			@Override
    		public int getCount() {
    			return m_resultList.size();
    		}

			@Override
    		public SongSearchDataSt getItem(int position) {
    			return m_resultList.get(position);
    		}

    		@Override
    		public long getItemId(int position) {
    			// Row ids are simply positions, so they are not stable across list replacements.
    			return position;
    		}

    		@Override
    		public View getView(int position, View convertView, ViewGroup parent) {
    			// Rows are recycled; the font is applied only when a row view is first created.
    			if(convertView == null) {
    				convertView = new SearchMusicResultItem(parent.getContext());
                    UIUtils.modifyFont (convertView);
    			}
    			
    			SearchMusicResultItem result = (SearchMusicResultItem) convertView;
    			final SongSearchDataSt songData = getItem(position);
    			result.setSongData(songData);
    			// A fresh listener is set on every bind so a recycled row opens the dialog for its
    			// current song, not a previous one.
    			result.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
		      			SendConfirmDialogFragment.newInstance(songData).show(getFragmentManager(), FRAGMENT_SEND_CONFIRM);
					}
				});
    			
    			// The MD5 field is the cache key. Rows without it show no art. On a cache miss, a
    			// download is started and the row is redrawn after notifyDataSetChanged.
    			if(songData.getAlbumArtUrlMd5() != null) {
        			Bitmap bm = m_imagesManager.get(songData.getAlbumArtUrlMd5());
        			if(bm != null) {
        				result.setImageBitmap(bm);
        			} else {
        				new DownloadImageTask(songData.getAlbumArtUrl(), songData.getAlbumArtUrlMd5()).execute();
        			}
    			}
    			
    			return convertView;
    		}
    		
    		/**
    		 * Stores the given list itself rather than a copy; callers pass a non-null list.
    		 */
    		public void setResultList(List<SongSearchDataSt> list) {
    			m_resultList = list;
    			notifyDataSetChanged();
    		}
    		
    		public void setResponseList(ResponseData response, ResultType resultType) {
    			List<SongSearchDataSt> list = response.getResultList(resultType);
    			// A missing category becomes an empty list, so getCount and getItem never see
    			// null.
    			m_resultList = list != null ? list : new ArrayList<SongSearchDataSt>();
    			notifyDataSetChanged();
    		}
    	}

        public void setResultType(ResultType resultType) {
        	// The type is kept even without a response, so the next response is filtered by it.
        	m_resultType = resultType;
        	
        	if(m_lastResponse != null) {
        		m_adapter.setResponseList(m_lastResponse, resultType);
        	}
        }

        public State getState() {
        	return m_state;
        }

        /**
         * SEARCHING shows the spinner and hides the list. FINISHED and ERROR do the reverse. IDLE
         * hides both.
         */
        public void setState(State state) {
        	m_state = state;
        	
        	switch(state) {
        	case IDLE:
        		m_spinner.setVisibility(View.GONE);
        		m_listLayout.setVisibility(View.GONE);
        		break;
        	case SEARCHING:
        		setSpinnerVisible(true);

        		// The empty-list view is attached on the first search only, then reused for all
        		// later searches.
        		if(m_listView.getEmptyView() == null) {
        			m_listView.setEmptyView(getView().findViewById(R.id.empty));
        		}
        		break;
        	case SEARCH_FINISHED:
        		setSpinnerVisible(false);
        		break;
        	case SEARCH_ERROR:
        		setSpinnerVisible(false);
        		
        		break;
        	}
        }
        
		private void setSpinnerVisible(boolean visible) {
    		m_spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    		m_listLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
        
        @Override
        public void ProcessResponseEvent(final CApiEvent apiEvent) {
        	// Responses can arrive after the fragment is detached; then they are dropped. Posting
        	// to the list view runs the handling on the UI thread, which the adapter and views
        	// require.
        	if(getActivity() != null) {
				m_listView.post(new Runnable() {
					@Override
					public void run() {
		                switch(apiEvent.GetEventType()) {
		                	// Search music response
		                	case CApiEventTypes.API_EVENT_TYPE_SEARCH_MUSIC_R:
		                		CApiSearchMusic_R searchMusicR = (CApiSearchMusic_R)apiEvent;
		                		
		                		ResponseData responseData = ResponseData.fromResponseEvent(searchMusicR);
		                		List<SongSearchDataSt> resultList = responseData.getResultList(m_resultType);
		                		// Falls back when the selected category has nothing. Example: type
		                		// TITLE, title empty, album with 3 songs, so the type becomes
		                		// ALBUM, the album toggle is checked and 3 rows show. Passing
		                		// false avoids the activity pushing the type back, since the
		                		// adapter is set just below.
		                		if(resultList == null || resultList.isEmpty()) {
		                			m_resultType = responseData.getFirstNonEmptyResultType(ResultType.RESULT_BY_ARTIST);
		                			resultList = responseData.getResultList(m_resultType);
		                			
		        					((MusicSearchActivity)getActivity()).setResultType(m_resultType, false);
		                		}
		                		m_adapter.setResultList(resultList != null ? resultList : new ArrayList<SongSearchDataSt>());
		                		
		                		// Stored after the adapter update so later toggle switches can
		                		// re-filter this response without a new query.
		                		m_lastResponse = responseData;
		                		
		    					setState(State.SEARCH_FINISHED);
		                		break;
		                }
					}
				});
        	}
        }
 
    	@Override
        public void ProcessErrorNotification(final NotificationsDefinitions.NotificationType notificationType, int iEventType) {
        	if(getActivity() != null) {
				m_listView.post(new Runnable() {
					@Override
					public void run() {					
						// Only these three notification types end the search with a message; any
						// other type leaves the current state, including a visible spinner,
						// unchanged.
						switch(notificationType) {
		    	            case ConnectionClosedByServer:
		    	            case Offline:
		    	            case EventFailed:
		    	            	showToast(getString(R.string.error_connection_try_later), true);
		    	            	setState(State.SEARCH_ERROR);
		    	            	break;
		    	            default:
		    	            	break;				
						}
					}
				});
        	}
        	
        	
        }
 
    	@Override
        public void ProcessEventTaskProgress(TaskProgressData taskProgressData) {
    		
    	}
    	
    	
    	/**
    	 * Confirmation dialog for one song; the song travels in the arguments bundle as a
    	 * Parcelable so a recreated dialog can read it back.
    	 */
    	public static class SendConfirmDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    		private static final String ARG_SONG_DATA = "songData";
    		private SongSearchDataSt m_songData;

    		public static final SendConfirmDialogFragment newInstance(SongSearchDataSt songData) {
    			SendConfirmDialogFragment frag = new SendConfirmDialogFragment();
    			Bundle args = new Bundle();
    			args.putParcelable(ARG_SONG_DATA, songData);
    			frag.setArguments(args);
    			return frag;
    		}


    		@Override
    		public void onCreate(Bundle savedInstanceState) {
    			super.onCreate(savedInstanceState);
    			// Read in onCreate so m_songData is set before onCreateDialog builds the message.
    			m_songData = getArguments().getParcelable(ARG_SONG_DATA);
    		}

    		@Override
    		public Dialog onCreateDialog(Bundle savedInstanceState) {
    			String msg = getString(R.string.dlg_send_music_confirm_msg, m_songData.getCompoundTitle());
    			return  new AlertDialog.Builder(getActivity())
    				.setTitle(R.string.dlg_send_music_confirm_title)
    				.setMessage(msg)					
    				.setPositiveButton(R.string.dlg_send_music_confirm_send_btn, this)	
    				.setNegativeButton(android.R.string.cancel, this)
    				.create();	
    		}


    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			Activity activity = getActivity();
    			
    			// Only the positive button acts. It sets the song as the activity result and
    			// finishes the host activity. The negative button has no handling here.
    			switch(which) {
    				case DialogInterface.BUTTON_POSITIVE:
    					Intent resultData = new Intent();
    					resultData.putExtra(OUTPUT_SONG, m_songData);
    					activity.setResult(Activity.RESULT_OK, resultData);
    					activity.finish();					
    					break;
    			}
    		}
    	}

    }

}
