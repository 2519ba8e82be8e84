/*
 * Runs a YouTube search screen that lists results with thumbnails loaded in the background, and
 * returns the chosen video's URL and JSON metadata to the caller. The activity owns the views. A
 * retained headless fragment owns the adapter, the running search task, the last results and a
 * three-thread executor shared by search and thumbnail tasks, so this work survives activity
 * recreation. doSearch starts a task whose onPostExecute fills the adapter. getView asks loadImage
 * for missing thumbnails, and a finished load calls setImageAfterLoad to patch visible cells when
 * an activity is attached. The first-open flag and the last results are saved in the Bundle and
 * restored in onCreateInternal.
 */
package com.renlenix.spotbroslib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.actionbarsherlock.view.MenuItem;
import com.renlenix.api.events.mycloud.YoutubeLinkCloudItemMetadata;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.base.RenlenixToast;
import com.renlenix.coms.JsonParser;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.filesystem.MimeTypeManager;
import com.renlenix.utils.FileUtils;
import com.renlenix.utils.RenleNixException;
import com.renlenix.utils.Utils;
import com.renlenix.utils.cache.ICache;
import com.renlenix.utils.youtube.YouTubeSearchResult;
import com.renlenix.utils.youtube.YouTubeUtils;
import com.renlenix.views.SimpleSearchView;
import com.renlenix.views.youtubesearch.YouTubeResultCell;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class YouTubeSearchActivity extends RenlenixFragmentActivity
{
	
	/**
	 * Key of the result-intent extra holding the chosen video URI.
	 */
	public static final String OUTPUT_SELECTED_URL = "SelectedURL";
	/**
	 * Key of the result-intent extra holding the chosen video's metadata as a JSON string, or an
	 * empty string if serialization failed.
	 */
	public static final String OUTPUT_VIDEO_METADATA = "VideoMetadata";
	private SimpleSearchView m_searchView;
	private ListView m_listView;
	private IcsProgressBar m_progressBar;
	private AsycnTaskFragment m_asyncTaskFragment;
	/**
	 * Stays true until the initial empty-term search is started, and is saved across recreation so
	 * a rotation does not start that search again.
	 */
	private boolean m_firstOpen = true;
	
	
	@Override
	protected void onCreateInternal(Bundle savedInstanceState)
	{
		setContentView(R.layout.youtube_search_activity);
		
		ActionBar bar = getSupportActionBar();
		bar.setHomeButtonEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
		
		m_searchView = (SimpleSearchView) findViewById(R.id.searchView);
		m_listView = (ListView) findViewById(R.id.listView);
		m_progressBar = (IcsProgressBar) findViewById(R.id.progressBar);

		// After a configuration change the retained fragment is found again by this tag, keeping
		// its adapter, executor and any search still in flight.
		m_asyncTaskFragment = (AsycnTaskFragment) getSupportFragmentManager().findFragmentByTag(
				"asyncfragment");
		if (m_asyncTaskFragment == null)
		{
			m_asyncTaskFragment = new AsycnTaskFragment();
			getSupportFragmentManager().beginTransaction().add(m_asyncTaskFragment, "asyncfragment")
					.commit();
		}
		// The adapter belongs to the fragment, so a recreated ListView gets the same adapter and
		// results back.
		m_listView.setAdapter(m_asyncTaskFragment.m_adapter);
		// Runs the pending add now, so the fragment is attached and its onCreate has built the
		// executor and cache before doSearch below uses them.
		getSupportFragmentManager().executePendingTransactions();

		m_searchView.setSearchListener(new SimpleSearchView.ISearchListener()
		{

			@Override
			public void searchOnTextChanged(String s)
			{
				// Not in use
			}

			@Override
			public void searchOnEnter(String s)
			{
				m_asyncTaskFragment.doSearch(s);
			}
		});

		// The parcelled results from the Bundle replace whatever list the retained fragment held
		// and are pushed into the adapter.
		if (savedInstanceState != null)
		{
			m_firstOpen = savedInstanceState.getBoolean("firstOpen");
			m_asyncTaskFragment.m_lastSearchResult =  savedInstanceState
					.getParcelableArrayList("lastSearchResult");
			if (m_asyncTaskFragment.m_lastSearchResult != null)
			{
				m_asyncTaskFragment.m_adapter.setYouTubeSearchResults(m_asyncTaskFragment.m_lastSearchResult);
			}
		}
		// A search started before recreation is still running, so the progress bar stays up until
		// its onPostExecute shows the list again.
		if (m_asyncTaskFragment.m_searchTask != null)
		{
			m_progressBar.setVisibility(View.VISIBLE);
			m_listView.setVisibility(View.INVISIBLE);
		}
		// Runs the default search with an empty term once per screen; the flag is cleared right
		// away so later recreations skip it.
		if (m_firstOpen)
		{
			m_asyncTaskFragment.doSearch("");
			m_firstOpen = false;
		}
		setSupportProgressBarIndeterminateVisibility(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        switch (item.getItemId()) 
        {
        // Hides the keyboard and then finishes without calling setResult, so the caller gets
        // RESULT_CANCELED.
        case android.R.id.home:
        	//Hide keyboard
        	InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	if (mgr != null)
        	{
        		mgr.hideSoftInputFromWindow(m_searchView.getWindowToken(), 0);
        	}
        	finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	/**
	 * No notifications are handled on this screen.
	 */
	@Override
	public void ProcessNotification(
			NotificationsDefinitions.NotificationType nType,
			int nNotificationVal,
			List<String> additionalParams)
	{

	}

	/**
	 * Headless fragment kept across configuration changes, holding every piece of background state
	 * so that tasks can reach whichever activity instance is currently attached through
	 * getActivity.
	 */
	public static class AsycnTaskFragment extends SherlockFragment
	{
		private YouTubeSearchTask m_searchTask;
		private YouTubeSearchResultAdapter m_adapter;
		private List<YouTubeSearchResult> m_lastSearchResult;
		private List<LoadImageTask> m_loadImageTasks;
		private ICache<String, Bitmap> m_imagesCache;
		private ThreadPoolExecutor m_tasksExecutor;

		public AsycnTaskFragment()
		{
			m_adapter = new YouTubeSearchResultAdapter();
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Because the instance is retained, onCreate runs only once, so the executor, cache
			// reference and task list are created a single time.
			setRetainInstance(true);
			m_imagesCache = ImagesManager.getInstance();
			m_loadImageTasks = new ArrayList<LoadImageTask>();
			// Three fixed threads and an unbounded queue, so extra search and image tasks wait in
			// the queue instead of being rejected; threads are named with a counter starting at 0.
			m_tasksExecutor = new ThreadPoolExecutor(3, 3, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
			{
				int threadNumber = 0;
				
				@Override
				public Thread newThread(Runnable r)
				{
					return new Thread(r, "YouTubeSearchActivity " + (threadNumber++));
				}
			});
		}
		
		/**
		 * Needs an attached activity, since it casts getActivity and touches its views. Cancelling
		 * only flags the old task; its network call still finishes on its thread, but its results
		 * are dropped.
		 */
		public void doSearch(String queryTerm)
		{
			if (m_searchTask != null)
			{
				m_searchTask.cancel();
			}
			YouTubeSearchActivity activity = (YouTubeSearchActivity) getActivity();
			activity.m_progressBar.setVisibility(View.VISIBLE);
			activity.m_listView.setVisibility(View.INVISIBLE);
			m_searchTask = new YouTubeSearchTask(queryTerm);
			m_searchTask.executeOnExecutor(m_tasksExecutor);
			//Hide keyboard
			InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        	mgr.hideSoftInputFromWindow(activity.m_searchView.getWindowToken(), 0);
		}
		
		/**
		 * getView is called again and again for the same row while scrolling, so a download
		 * already pending for this cache entry is not started twice. Entries leave the list in
		 * onPostExecute, so a failed load is retried on a later getView.
		 */
		public void loadImage(String cacheEntry, String uri)
		{
			for (int i = 0; i < m_loadImageTasks.size(); i++)
			{
				if (m_loadImageTasks.get(i).m_cacheEntry.equals(cacheEntry))
				{
					//No need to add a duplicate task
					return;
				}
			}
			LoadImageTask task = new LoadImageTask(cacheEntry, uri);
			m_loadImageTasks.add(task);
			task.executeOnExecutor(m_tasksExecutor);
			
			
		}
		
		/**
		 * shutdownNow interrupts running tasks and drops queued ones. With a retained instance
		 * this happens only on the final destroy, not on rotation.
		 */
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			//Stop processing
			m_tasksExecutor.shutdownNow();
		}

		class YouTubeSearchResultAdapter extends BaseAdapter
		{
			private List<YouTubeSearchResult> m_results;

			private YouTubeSearchResultAdapter()
			{
			}

			/**
			 * Keeps a reference to the given list rather than a copy, then makes the ListView
			 * redraw.
			 */
			public void setYouTubeSearchResults(List<YouTubeSearchResult> results)
			{
				m_results = results;
				notifyDataSetChanged();
			}

			@Override
			public int getCount()
			{
				return m_results != null ? m_results.size() : 0;
			}

			@Override
			public Object getItem(int position)
			{
				return m_results.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			/**
			 * All rows report themselves disabled, which turns off the ListView's own selection
			 * and item clicks; taps are handled by the listener set on each cell in getView.
			 */
			@Override
			public boolean areAllItemsEnabled()
			{
			    return false;
			}

			@Override
			public boolean isEnabled(int position)
			{
			    return false;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				YouTubeResultCell result = null;
				// Reuses the recycled cell when there is one, otherwise builds a new
				// YouTubeResultCell.
				if (convertView == null)
				{
					result = new YouTubeResultCell(parent.getContext());
				}
				else
				{
					result = (YouTubeResultCell) convertView;
				}
				final YouTubeSearchResult youTubeResult = (YouTubeSearchResult) getItem(position);
				result.setUser(youTubeResult.getUser());
				result.setNumViews(youTubeResult.getNumViews());
				result.setTitle(youTubeResult.getTitle());
				result.setDuration(youTubeResult.getDuration());
				// The cache key comes from the video URI. The same key names the thumbnail files
				// on disk and is matched again in setImageAfterLoad.
				String cacheEntry = FileSystemManager.getFileSystemFileName(youTubeResult.getVideoUri());
				Bitmap thumbnail = m_imagesCache.get(cacheEntry);
				// Set even when null, so a recycled cell does not keep showing the previous row's
				// thumbnail.
				result.setThumbnail(thumbnail);
				if (thumbnail == null)
				{
					//Load it in the background
					String thumbnailUrl = YouTubeUtils.getVideoThubmnailUrlByUrl(youTubeResult
							.getVideoUri());
					// If no thumbnail URL can be derived, the cell keeps an empty thumbnail and no
					// download is attempted.
					if (thumbnailUrl != null)
					{
						loadImage(cacheEntry, thumbnailUrl);
					}
				}
				result.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						final String selectedUri = ((YouTubeSearchResult)getItem(position)).getVideoUri();
						String videoTitle = ((YouTubeSearchResult)getItem(position)).getTitle();
			    		new AlertDialog.Builder(getActivity())
			    				.setTitle(R.string.send_video_question)
			    				.setMessage(getActivity().getString(R.string.send_video_confirmation_x, videoTitle))
			    				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			    				{
			    			        public void onClick(DialogInterface dialog, int whichButton)
			    			        {
			    			        	// Confirming builds the result intent, sets RESULT_OK on
			    			        	// the hosting activity and closes the screen.
			    			        	Intent result = new Intent();
			    			        	result.putExtra(OUTPUT_SELECTED_URL, selectedUri);
			    			        	// Starts as an empty string so that a serialization
			    			        	// exception still sends an empty extra rather than null.
			    			        	String strMetadata = "";
			    			        	YoutubeLinkCloudItemMetadata metadata = new YoutubeLinkCloudItemMetadata(
			    			        			selectedUri,
			    			        			youTubeResult.getTitle(),
			    			        			youTubeResult.getDescription(),
			    			        			Utils.formatDuration(youTubeResult.getDuration()),
			    			        			youTubeResult.getUser(),
			    			        			(int)youTubeResult.getNumViews());
			    			        	JsonParser jsonParser = new JsonParser();
			    			        	try
										{
			    			        		metadata.serialize(jsonParser);
			    			        		strMetadata = jsonParser.toString();
			    			        		if (strMetadata == null)
			    			        		{
			    			        			strMetadata = "";
			    			        		}
										}
			    			        	catch (RenleNixException e)
										{
											e.printStackTrace();
										}
			    			        	finally
			    			        	{
			    			        		if (strMetadata == null)
			    			        		{
			    			        			strMetadata = "";
			    			        		}
			    			        	}
			    			        	result.putExtra(OUTPUT_VIDEO_METADATA, strMetadata);
			    			        	getActivity().setResult(RESULT_OK, result);
			    			        	getActivity().finish();
			    			        }
			    				})
			    				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			    				{
			    					// Cancel only dismisses the dialog and leaves the search
			    					// screen open.
			    					public void onClick(DialogInterface dialog, int whichButton)
			    					{
			    					}
			    				})
			    				.show();
					}
				});
				return result;
			}

		}

		private class YouTubeSearchTask extends AsyncTask<Void, Void, Void>
		{
			
			private String m_queryTerm;
			/**
			 * Set by cancel when doSearch replaces this task; checked on the UI thread in
			 * onPostExecute.
			 */
			private boolean m_canceled;
			private List<YouTubeSearchResult> m_results;

			public YouTubeSearchTask(String queryTerm)
			{
				m_queryTerm = queryTerm;
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				// A null result is shown as a retrieval error in onPostExecute, while an empty
				// list shows the no-videos toast.
				m_results = YouTubeUtils.search(m_queryTerm, 1, 10);
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// With no attached activity the results are discarded, because the views can't be
				// updated.
				if (getActivity() == null)
				{
					//Activity is gone
					return;
				}
				// doSearch has already swapped in a newer task, so this one must neither touch the
				// views nor clear m_searchTask.
				if (m_canceled)
				{
					//Do nothing
					return;
				}
				YouTubeSearchActivity activity = (YouTubeSearchActivity) getActivity();
				activity.m_listView.setVisibility(View.VISIBLE);
				activity.m_progressBar.setVisibility(View.INVISIBLE);
				if (m_results != null)
				{
					m_adapter.setYouTubeSearchResults(m_results);
					if (m_results.size() == 0)
					{
						RenlenixToast.makeAndShowToast(getActivity(), R.string.no_videos_found);
					}
				}
				else
				{
					RenlenixToast.makeAndShowToast(getActivity(),
							R.string.error_retrieving_youtube_results);
				}
				// Clearing the task tells onCreateInternal that no search is in flight. The stored
				// results, null after a failure, are what onSaveInstanceState saves.
				m_searchTask = null;
				m_lastSearchResult = m_results;
			}
			
			public void cancel()
			{
				m_canceled = true;
			}
		}

		/**
		 * Gets one thumbnail on a pool thread, trying the tmp directory first, then the images
		 * directory, then an HTTP download, and stops at the first bitmap that decodes.
		 */
		class LoadImageTask extends AsyncTask<Void, Void, Void>
		{
			Bitmap m_image;
			String m_cacheEntry;
			private HttpGet m_getMethod;
			long m_maxSize;
			long m_minSize;

			public LoadImageTask(String cacheEntry, String uri)
			{
				m_cacheEntry = cacheEntry;
				// Size bounds passed to decodeToSizeInRangeAndDimensions at every decode; width
				// and height are left unlimited with Integer.MAX_VALUE.
				m_maxSize = 2 * 1024 * 1024; //2MB
				m_minSize = 300 * 1024; //300KB
				try
				{
					// A URI that HttpGet rejects leaves m_getMethod null, which skips the download
					// step.
					m_getMethod = new HttpGet(uri);
				}
				catch (Exception e)
				{
				}
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				String tmpDirectory = FileSystemManager.getTmpDirectory();
				if (tmpDirectory != null && FileUtils.existsFile(tmpDirectory, m_cacheEntry, true))
				{
					// The stored name is resolved before decoding, since a download is saved under
					// the cache entry with an extension added.
					String imageFile = FileUtils.getFullFileName(tmpDirectory, m_cacheEntry);
					m_image = ImagesManager.getInstance().decodeToSizeInRangeAndDimensions(
							tmpDirectory + File.separator + imageFile, m_minSize, m_maxSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
				}
				String imagesDierctory = FileSystemManager.getImageDirectory();
				if (m_image == null && imagesDierctory != null
						&& FileUtils.existsFile(imagesDierctory, m_cacheEntry, true))
				{
					String imageFile = FileUtils.getFullFileName(imagesDierctory, m_cacheEntry);
					m_image = ImagesManager.getInstance().decodeToSizeInRangeAndDimensions(
							imagesDierctory + File.separator + imageFile, m_minSize, m_maxSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
				}
				if (m_image == null && m_getMethod != null)
				{
					DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					try
					{
						// The handler's Boolean result is ignored; only m_image matters. Any
						// exception is swallowed and leaves the image null.
						defaultHttpClient.execute(m_getMethod, new ResponseHandler<Boolean>()
						{

							@Override
							public Boolean handleResponse(HttpResponse response)
									throws ClientProtocolException, IOException
							{
								int statusCode = response.getStatusLine().getStatusCode();
								// Only 2xx responses are written to disk; any other status returns
								// false with no image.
								if (statusCode >= 200 && statusCode < 300)
								{
									String tmpFile = FileSystemManager.getTmpDirectory();
									if (tmpFile == null)
									{
										return false;
									}
									tmpFile += File.separator + m_cacheEntry;
									InputStream inputStream = response.getEntity().getContent();
									try
									{
										// The body goes to a tmp file named after the cache entry
										// and is then renamed with the extension found from its
										// content. If the rename fails or the decode returns null,
										// there is no image.
										FileUtils.copyFile(inputStream, tmpFile);
										String extension = MimeTypeManager.getMimeTypeExtension(tmpFile);
										String finalImageFile = FileUtils.addExtension(tmpFile, extension);
										if (FileUtils.renameFileAbsolute(
												tmpFile, finalImageFile))
										{
											m_image = ImagesManager.getInstance()
													.decodeToSizeInRangeAndDimensions(finalImageFile, m_minSize, m_maxSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
											if (m_image == null)
											{
												return false;
											}
											else
											{
												return true;
											}
										}
										return false;
									}
									catch (IOException e)
									{
										return false;
									}

								}
								else
								{
									return false;
								}
							}
						});

					}
					catch (Exception e)
					{
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// Only successful bitmaps enter the shared cache, so the next getView for this row
				// skips the download.
				if (m_image != null)
				{
					m_imagesCache.put(m_cacheEntry, m_image);
				}
				
				// Removed whether or not it succeeded, so loadImage can try this entry again.
				m_loadImageTasks.remove(this);
				if (getActivity() != null)
				{
					YouTubeSearchActivity activity = (YouTubeSearchActivity) getActivity();
					// Called even with a null image; setImageAfterLoad ignores null.
					activity.setImageAfterLoad(m_cacheEntry, m_image);
				}
			}
		}
	}
	
	/**
	 * Walks only the visible positions and maps each to a child index by subtracting the first
	 * visible position. For example, first 4 and last 7 give children 0 to 3. Every visible row
	 * whose key matches gets the image, including duplicate videos.
	 */
	private void setImageAfterLoad(String cacheEntry, Bitmap image)
	{
		if (image != null)
		{
			for (int i = m_listView.getFirstVisiblePosition(); i <= m_listView.getLastVisiblePosition(); i++)
			{
				YouTubeResultCell cell = (YouTubeResultCell)m_listView.getChildAt(i - m_listView.getFirstVisiblePosition());
				YouTubeSearchResult searchResult = (YouTubeSearchResult)m_asyncTaskFragment.m_adapter.getItem(i);
				if (FileSystemManager.getFileSystemFileName(searchResult.getVideoUri()).equals(cacheEntry))
				{
					cell.setThumbnail(image, true);
				}
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("firstOpen", m_firstOpen);
		// putParcelableArrayList needs an ArrayList, so the list is copied into one. It is null
		// when no search has finished yet.
		ArrayList<YouTubeSearchResult> tmp = (m_asyncTaskFragment.m_lastSearchResult == null) ? null : new ArrayList<YouTubeSearchResult>(
				m_asyncTaskFragment.m_lastSearchResult);
		outState.putParcelableArrayList("lastSearchResult", tmp);
	}
	

}
