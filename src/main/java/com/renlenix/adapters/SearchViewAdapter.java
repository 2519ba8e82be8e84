/*
 * Shows search results from a cursor as a dropdown list, with each row drawn as a contact or as a
 * group/spot item depending on column 3. Each text change starts a LoadFromDatabaseTask that
 * queries the filtered agenda in the background and asks any earlier task to cancel. Its result
 * replaces the current cursor and the old one is closed. The Filter runs the same query and swaps
 * its result in the same way. Cursor position is shared, and getItemViewType and getView move it
 * before reading.
 */
package com.renlenix.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;

import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.base.ActivityBase;
import com.renlenix.layout.ContactItem;
import com.renlenix.layout.GroupSpotsItem;
import com.renlenix.views.SimpleSearchView;

public class SearchViewAdapter extends BaseAdapter implements Filterable, SimpleSearchView.ISearchListenerDropdown {
	private Cursor m_cursor;
	private Context m_context;
	/**
	 * The newest pending search, read and written under the adapter's lock in seachOnTextChanged
	 * and onPostExecute.
	 */
	private LoadFromDatabaseTask m_searchTask;

	private static final int TYPE_CONTACT  = 0;
	private static final int TYPE_GS  = 1;
	
	public SearchViewAdapter(Context context) {
		m_context = context;
	}

	@Override
	public int getItemViewType(int position) {
		m_cursor.moveToPosition(position);
		return getType(m_cursor);
	}
	
	private int getType(Cursor cursor)
	{
		// Column 3 holds a type marker: "G" or "S" rows use GroupSpotsItem, and any other value
		// uses ContactItem.
		String sGroup = cursor.getString(3);
		if (sGroup.equals("G") || sGroup.equals("S"))
			return TYPE_GS;
		
		return TYPE_CONTACT;
	}

	@Override

	public int getViewTypeCount() {
		// Two types, matching TYPE_CONTACT and TYPE_GS, so the list hands getView only recycled
		// views of the same type.
		return 2;
	}

	@Override
	public int getCount() {
		// A null cursor counts as zero rows.
		return m_cursor == null? 0 : m_cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Gives the Boolean result of moving the cursor, not a row object.
		return m_cursor.moveToPosition(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
	    return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		m_cursor.moveToPosition(position);
		RelativeLayout convertViewRet = null;
		// The casts of convertView rely on getItemViewType having told the list this row's type.
		switch (getType(m_cursor)) {
		case TYPE_CONTACT:{
			ContactItem contactViewItem = null;
			if(convertView==null)
			{
				contactViewItem = new ContactItem(m_context, true);
				convertViewRet = contactViewItem;
			}
			else
			{
				contactViewItem = (ContactItem) convertView;
				convertViewRet = contactViewItem;
			}
			contactViewItem.setSearchValues(m_cursor);
			break;}
		case TYPE_GS:{
			GroupSpotsItem groupSpotItem = null;
			if(convertView==null)
			{
				groupSpotItem = new GroupSpotsItem(m_context);
			}
			else
			{
				groupSpotItem = (GroupSpotsItem) convertView;
			}
			groupSpotItem.setSearchValues(m_cursor);
			convertViewRet = groupSpotItem;
			break;}
		default:
			break;
		}

		return convertViewRet;
	}

	/**
	 * The old cursor is returned unclosed; the caller must close it, as onPostExecute and hide do.
	 */
	public Cursor swapCursor(Cursor cursor) {
		Cursor old = m_cursor;
		m_cursor = cursor;
		notifyDataSetChanged();
		return old;
	}

	/**
	 * Notifies before closing, so the list rebinds to the new cursor before the old one is closed.
	 */
	public void swapCursorAndClose(Cursor cursor)
	{
		Cursor old = m_cursor;
		m_cursor = cursor;
		notifyDataSetChanged();
		if(old != null)
		{
			old.close();
		}
	}

	public void closeCursor()
	{
		if(m_cursor != null)
		{
			m_cursor.close();
			// Clearing the field makes getCount and isEmpty report no rows afterwards.
			m_cursor= null;
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return (m_cursor == null || m_cursor.getCount() == 0);
	}



	@Override
	public Filter getFilter() {
		return nameFilter;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	Filter nameFilter = new Filter() {

		@Override
		public String convertResultToString(Object resultValue) {
			return resultValue.toString();
		}
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults;
			// A null constraint gives FilterResults with null values, which publishResults swaps
			// in to clear the list.
			if(constraint != null) {
				final Cursor contacts = ActivityBase.getInstance().getDataBase().getFilteredAgenda(constraint.toString());

				filterResults = new FilterResults();
				filterResults.values = contacts;
				filterResults.count = contacts.getCount();
			} else {
				filterResults = new FilterResults();
			}

			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			swapCursorAndClose((Cursor) results.values);
		}    
	};


	public class LoadFromDatabaseTask extends AsyncTask<Void, Void, Cursor>
	{
		private String m_filterText;
		public LoadFromDatabaseTask(String filterText)
		{
			super();
			m_filterText = filterText;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Cursor doInBackground(Void... arg0) {
			final Cursor contacts = ActivityBase.getInstance().getDataBase().getFilteredAgenda(m_filterText);
			return contacts;
		}

		@Override
		protected void onCancelled(Cursor result) {
			if (result != null) {
				result.close();
			}
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			// Clears the pending task under the same lock that seachOnTextChanged holds.
			synchronized(SearchViewAdapter.this)
			{
				m_searchTask = null;
			}
			Cursor old = swapCursor(cursor);
			if (old != null) {
				old.close();
			}
		}
	}

	@Override
	public synchronized void seachOnTextChanged(String newText) {
		// cancel the previous search before starting a new one
		if (m_searchTask != null) {
			// Only the newest task stays in m_searchTask; the previous one is asked to cancel with
			// interruption allowed.
			m_searchTask.cancel(true);
		}
		m_searchTask = new LoadFromDatabaseTask(newText);
		m_searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	@Override
	public boolean isShowing() {
		return !isEmpty();
	}

	@Override
	public void hide() {
		// The swap happens only while rows show, so oldCurs is non-null when it is closed.
		if (isShowing()) {
			Cursor oldCurs = swapCursor(null);
			oldCurs.close();
		}
	}
}
