/*
 * Shows a multiple-choice list of spots passed in the fragment arguments and reports the codes of
 * the spots that are checked. onCreate reads the list and builds the adapter once. Because the
 * instance is retained, each later onCreateViewInternal builds a new ListView on that same
 * adapter. Check states come from the positions saved in onDetach when there are any, and
 * otherwise from each spot's own selected flag. The adapter draws each row with the cached picture
 * when the images manager has one; otherwise it shows the default bitmap and starts a download
 * that caches the picture and refreshes the list.
 */
package com.renlenix.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renlenix.api.events.SimpleSpotProfileSt;
import com.renlenix.application.RenlenixApplication;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.asynctasks.SimpleDownloadImageTask;
import com.renlenix.base.ImagesManager;
import com.renlenix.base.RenlenixFragment;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.ProfilePicManager;
import com.renlenix.views.TwoLineWithPicCheckableListItemView;

import java.util.ArrayList;
import java.util.List;

public class SuggestedSpotsFragment extends RenlenixFragment {
	private String TAG = "SuggestedSpotsFragment";
	
	public static final String INPUT_SPOT_LIST = "com.renlenix.spotbroslib.INPUT_SPOT_LIST";

	private ListView m_listView;
	private List<SimpleSpotProfileSt> m_spots;
	private SpotsAdapter m_adapter;
	private ImagesManager m_imagesManager;
	private Bitmap m_spotDefaultBitmap;
	/**
	 * Null until the first onDetach. After that it holds the positions that were checked at detach
	 * time, and those positions take precedence over the spots' selected flags.
	 */
	private List<Integer> m_checkedPositions;

	public SuggestedSpotsFragment() {
		// A retained instance keeps m_adapter and m_checkedPositions across activity recreation,
		// so onCreate does not run again when the view is rebuilt.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
        if (args != null) {
        	// Without arguments m_spots stays null, and the adapter then reports a count of 0.
        	m_spots = args.getParcelableArrayList(INPUT_SPOT_LIST);
        }
        
        m_adapter = new SpotsAdapter(m_spots);
        
        m_imagesManager = ImagesManager.getInstance();
        
        // Any decoding failure, including OutOfMemoryError, leaves the default bitmap null, so
        // rows without a cached picture get a null image.
        try {
        	m_spotDefaultBitmap = BitmapFactory.decodeResource(RenlenixApplication.getAppContext().getResources(), R.drawable.profile_spots);
        } catch (OutOfMemoryError e) {
        	m_spotDefaultBitmap = null;
        } catch (Exception e) {
        	m_spotDefaultBitmap = null;
        }
	}

	@Override
	protected View onCreateViewInternal(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		m_listView = new ListView(getActivity());
		m_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		m_listView.setAdapter(m_adapter);
		m_listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		m_listView.setDividerHeight(0);
		
		// For example, if positions 0 and 2 were checked at detach, only those two are checked
		// again, and every other row of the new ListView starts unchecked.
		if (m_checkedPositions != null) {
			for (int i = 0; i < m_checkedPositions.size(); i++) {
				m_listView.setItemChecked(m_checkedPositions.get(i), true);
			}
		} else {
			for (int i = 0; i < m_adapter.getCount(); i++) {
				m_listView.setItemChecked(i, m_spots.get(i).isSelected());
			}
		}

		return m_listView;
	}

	@Override
	public void onDetach() {
		// Only keys whose value is true are kept, because the checked-positions array can also
		// hold entries for items that were unchecked.
		m_checkedPositions = new ArrayList<Integer>();
		SparseBooleanArray checkedPositions = m_listView.getCheckedItemPositions();
		for (int i = 0; i < checkedPositions.size(); i++) {
			int pos = checkedPositions.keyAt(i);
			if (checkedPositions.get(pos)) {
				m_checkedPositions.add(pos);
			}
		}
		
		super.onDetach();
	}
	
	/**
	 * Maps each position marked true to its spot's sbcode, in ascending position order. The view
	 * must already exist, because m_listView is read directly.
	 */
	public List<String> getSelectedSbcodes() {
		List<String> sbcodes = new ArrayList<String>();
		SparseBooleanArray checkedPositions = m_listView.getCheckedItemPositions();
		for (int i = 0; i < checkedPositions.size(); i++) {
			int pos = checkedPositions.keyAt(i);
			if (checkedPositions.get(pos)) {
				SimpleSpotProfileSt spot = (SimpleSpotProfileSt) m_adapter.getItem(pos);
				sbcodes.add(spot.getSbcode());
			}
		}
		
		return sbcodes;
	}

	private class SpotsAdapter extends BaseAdapter {
		private List<SimpleSpotProfileSt> m_spots;

		public SpotsAdapter(List<SimpleSpotProfileSt> spots) {
			m_spots = spots;
		}

		@Override
		public int getCount() {
			return m_spots != null ? m_spots.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return m_spots.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TwoLineWithPicCheckableListItemView v;
			if (convertView == null) {
				v = new TwoLineWithPicCheckableListItemView(parent.getContext());
			} else {
				v = (TwoLineWithPicCheckableListItemView) convertView;
			}

			SimpleSpotProfileSt data = m_spots.get(position);
			v.setTitle(data.getName());
			v.setSubtitle(data.getDescription());
			
			String picMd5 = data.getPicMd5();
			// The picture md5 is the cache key. The same value is passed as the download tag and
			// comes back as tag when the result is stored.
			Bitmap bm = m_imagesManager.get(picMd5);
			if (bm != null) {
				Log.d(TAG, "getView - picMd5: " + picMd5);
				v.setImageBitmap(bm);
			} else {
				v.setImageBitmap(m_spotDefaultBitmap);
				
				String picUrl = ProfilePicManager.getProfilePictureUrlByMd5(data.getPicMd5(), false);
				Log.d(TAG, "getView - picMd5: " + data.getPicMd5()
						+ ", picUrl: " + picUrl);
				SimpleDownloadImageTask downloadTask = new SimpleDownloadImageTask(data.getPicMd5());
		        downloadTask.setOnImageDownloadedListener(new SimpleDownloadImageTask.OnImageDownloadedListener() {
					
					@Override
					public void onImageDownloaded(Bitmap bm, String tag) {
						if (bm != null) {
							m_imagesManager.put(tag, bm);
							// Redraws the visible rows, and their getView calls now find the
							// bitmap in the cache. A null download result caches nothing, so a
							// later getView starts the download again.
							notifyDataSetChanged();
						}
					}
				});
		        // The serial executor runs the picture downloads one at a time, in the order they
		        // were submitted.
		        downloadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, picUrl);
			}

			return v;
		}

	}
}
