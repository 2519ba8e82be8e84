/*
 * Serves search results within one chat as a flat list of chat item rows read from a database
 * cursor. A search runs in one of two ways: through the Filter that getFilter returns, or through
 * seachOnTextChanged, which cancels the previous LoadFromDatabaseTask and starts a new one. Both
 * paths end by putting a new cursor in place and closing the old one. Rows are built with
 * ChatAdapter's static helpers, and hide clears the results by swapping in null.
 */
package com.renlenix.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.renlenix.adapters.chatadapter.ChatAdapter;
import com.renlenix.adapters.chatadapter.ITaskRequester;
import com.renlenix.asynctasks.AsyncTask;
import com.renlenix.base.ActivityBase;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.utils.thumbnails.ImageFetcher;
import com.renlenix.views.SimpleSearchView;
import com.renlenix.views.recycling.RecyclingChatItemView;

public class ChatSearchViewAdapter extends BaseAdapter implements Filterable, SimpleSearchView.ISearchListenerDropdown
{
	// ------------------------------------------------------
	// ----------------------- fields -----------------------
	// ------------------------------------------------------
	
	private Context m_context = null;
	private ActivityBase m_activityBase = null;
	private String m_chatSbcode = null;
	
	/**
	 * The only data source. Null means no results, which getCount and isEmpty report as zero rows.
	 */
	private Cursor m_cursor = null;
	
	/**
	 * At most one pending search is tracked, and it is guarded by this adapter's monitor in
	 * seachOnTextChanged and onPostExecute.
	 */
	private LoadFromDatabaseTask m_searchTask = null;
	
	private ITaskRequester m_taskRequester = null;
	private ChatItemObserver m_chatItemObserver = null;
	private ImageFetcher m_imageFetcher = null;
	
	// ------------------------------------------------------
	// --------------------- properties ---------------------
	// ------------------------------------------------------

	public ActivityBase getActivityBase() {
		return m_activityBase;
	}
	
	// ------------------------------------------------------
	// ----------------------- methods ----------------------
	// ------------------------------------------------------
	
	public ChatSearchViewAdapter(Context context, ActivityBase activityBase, String chatSbcode, ChatItemObserver chatItemObserver,
			ITaskRequester taskRequester, ImageFetcher imageFetcher)
	{
		m_context = context;
		m_activityBase = activityBase;
		m_chatSbcode = chatSbcode;
		m_chatItemObserver = chatItemObserver;
		m_taskRequester = taskRequester;
		m_imageFetcher = imageFetcher;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		return -1;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 1;
	}	

	@Override
	public int getCount()
	{
		return m_cursor == null ? 0 : m_cursor.getCount();
	}
	
	@Override
	public Object getItem(int position)
	{
		return m_cursor.moveToPosition(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// Positions the shared cursor first, because every read below comes from this row.
		m_cursor.moveToPosition(position);
		
		// Gets a recycled or new row view from the ChatAdapter helper, wired to the chat item
		// observer.
		RecyclingChatItemView chatItem = ChatAdapter.getViewItem(view, m_context, m_chatItemObserver);
		
		// Attachment previews need both the user setting and a task requester; without either,
		// only the text from column 10 is shown.
		if(getActivityBase().getSettings().getPreviewChatMessageAttachments() && m_taskRequester != null) // attachment previews enabled
		{
			// A non-null column 12 selects the preview path, which may return a different view to
			// use as the row.
			if(!m_cursor.isNull(12)) // attachment
			{
				chatItem = ChatAdapter.configureItemViewAttachmentPreview(chatItem, m_imageFetcher, m_cursor.getString(12), m_cursor.getString(10));
			}
			else // no attachment
			{
				ChatAdapter.showOrHideViewContentText(chatItem, m_cursor.getString(10));
			}				
		}
		else
		{
			ChatAdapter.showOrHideViewContentText(chatItem, m_cursor.getString(10));
		}
		
		// Columns 18 and 19 may be null and fall back to -1 and false, while columns 13 and 14 are
		// joined with a space into one string.
		chatItem.setChatData(m_cursor.getLong(0), // _id
									m_cursor.getString(6),
									m_cursor.getString(11),
									m_cursor.getLong(4), 
									m_cursor.getInt(9) == 1,
									m_cursor.getInt(7) == 1,
									m_cursor.getInt(8),
									m_cursor.getInt(5),
									m_cursor.getString(2),
									m_cursor.getString(15),
									m_cursor.getString(10),
									m_cursor.getString(17),
									m_cursor.getDouble(16),
									m_cursor.getString(13) + " " + m_cursor.getString(14),
									ActivityBase.getInstance(),
									ChatAdapter.GetTextOnCursor(chatItem, null, m_cursor.getString(11), m_cursor.getInt(8), m_cursor.getString(3)),				
									ChatAdapter.ChatType.ANY_CHAT, 
									position,
									false, "",
									!m_cursor.isNull(18) ? m_cursor.getInt(18) : -1,
									!m_cursor.isNull(19) ? m_cursor.getInt(19) == 1 : false,
									m_cursor.getString(20),
									m_cursor.getString(21));
		
		chatItem.setBackgroundColor(Color.WHITE);
		
		return chatItem;
	}
	
	/**
	 * Hands back the old cursor without closing it, so the caller must close it;
	 * swapCursorAndClose closes it instead.
	 */
	public Cursor swapCursor(Cursor c)
	{
		Cursor oldCursor = m_cursor;
		m_cursor = c;
		
		notifyDataSetChanged(); 
		
		return oldCursor;
	}

	public void swapCursorAndClose(Cursor c)
	{
		Cursor oldCursor = m_cursor;
		m_cursor = c;
		
		notifyDataSetChanged(); 
		
		// By now m_cursor already points at the new cursor, so later reads never reach the closed
		// one.
		if(oldCursor != null)
			oldCursor.close();
	}
	
	public void closeCursor()
	{
		if(m_cursor != null)
		{	
			m_cursor.close();
			// Set to null so that getCount and isEmpty report no rows rather than touching a
			// closed cursor.
			m_cursor = null;
		}
	}
	
	@Override
	public boolean hasStableIds()
	{
		return false;
	}
	
	@Override
	public boolean isEmpty()
	{
		return m_cursor == null || m_cursor.getCount() == 0;
	}

	@Override
	public Filter getFilter() 
	{
    	return textFilter;
	}

    // Filter over the messages of this chat.
    Filter textFilter =  new Filter() 
    {
        // Invoked in  worker thread to filter the data according to the constraint. The values that are returned in FilterResults object will then be published in the UI Thread with the help of publishResults method.
        protected FilterResults performFiltering(CharSequence constraint) 
        {
            // A null constraint yields results whose values are null, which publishResults then
            // swaps in to clear the list.
            Filter.FilterResults results = null;
            Cursor c = null;
            if(constraint == null) 
            {
                results = new Filter.FilterResults();
            } 
            else 
            {
            	c = ActivityBase.getInstance().getDataBase().getFilteredMessages(constraint.toString(), m_chatSbcode);	
            	results = new Filter.FilterResults();
                results.values = c;
                results.count = c.getCount();
            }
            
            return results;
        }
   
        // Invoked in UI thread  to publish the filtering results in the user interface.
        protected void publishResults(CharSequence constraint, FilterResults results) 
        {
        	// Replaces and closes the previous cursor. For example, typing "ab" after "a" closes
        	// the "a" results once the "ab" cursor arrives.
        	swapCursorAndClose((Cursor)results.values);
        }

        public String convertResultToString(Object resultValue) 
        {
            return resultValue.toString();
        }
    };
    
    public class LoadFromDatabaseTask extends AsyncTask<Void, Void, Cursor>
    {
    	private String m_filterText = null;
    	private String m_filterChatSBCode = null;
    	
    	public LoadFromDatabaseTask(String filterText, String filterChatSBCode) {
    		m_filterText = filterText;
    		m_filterChatSBCode = filterChatSBCode;
    	}
    	
    	@Override
		protected void onPreExecute()
		{
			// nothing to do here
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			return ActivityBase.getInstance().getDataBase().getFilteredMessages(m_filterText, m_filterChatSBCode);	
		}

		@Override
		protected void onCancelled(Cursor result)
		{
			// A cursor handed to onCancelled is closed here, so a cancelled search does not leave
			// one open.
			if (result != null) {
				result.close();
			}
		}
		
		@Override
		protected void onPostExecute(Cursor result) {
			// Takes the same lock as seachOnTextChanged before clearing the pending task.
			synchronized(ChatSearchViewAdapter.this)
			{
				m_searchTask = null;
			}
			
			Cursor old = swapCursor(result);
			if (old != null) {
				old.close();
			}
		}
    }
	
	@Override
	public boolean isEnabled(int position)
	{
		return true;
	}

	@Override
	public synchronized void seachOnTextChanged(String searchText)
	{
		// Cancels any earlier search before starting the next, so only one task is tracked at a
		// time.
		if (m_searchTask != null) {
			m_searchTask.cancel(true);
		}
		m_searchTask = new LoadFromDatabaseTask(searchText, m_chatSbcode);
		m_searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
	}
	
	@Override
	public boolean isShowing()
	{
		// True exactly when there is a non-null cursor with at least one row.
		return !isEmpty();
	}

	@Override
	public void hide()
	{
		if(isShowing()) {
			// isShowing guarantees a non-null cursor here, so the swapped-out cursor can be closed
			// directly.
			Cursor c = swapCursor(null);
			c.close();
		}
	}
}
