/*
 * Binds each cursor row to a ConversationItem view, setting the bottom row type on the cursor's
 * last row and the middle type on all others, then filling values from the adapter's own cursor
 * while it is open. getItem and getItemId move that shared cursor, so a returned cursor shows only
 * the most recent move.
 */
package com.renlenix.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renlenix.base.ActivityBase;
import com.renlenix.layout.ConversationItem;

public class SimpleChatListAdapter extends CursorAdapter {
	
	public SimpleChatListAdapter (Context aContext, Cursor aCursor, boolean aAutoRequery) {
		super(aContext, aCursor, aAutoRequery);
	}
	
	/** Recommended constructor. */
	public SimpleChatListAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}
	
	@Override
	public void bindView(View aView, Context context, Cursor cursor) {
		ConversationItem lItem = (ConversationItem) aView;
	    if (cursor.isLast())
	    	lItem.setRowType(ConversationItem.CHAT_ROW_TYPE_BOTTOM);
	    else
	    	lItem.setRowType(ConversationItem.CHAT_ROW_TYPE_MIDDLE);
	    if (!getCursor().isClosed())
	    	lItem.setConversationValues(getCursor(), ActivityBase.getInstance());
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
	    return new ConversationItem(context);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is read from column 0 of the row the cursor was just moved to.
		getCursor().moveToPosition(position);
		return getCursor().getLong(0);
	}
	
	@Override
	public Object getItem(int position) {
		getCursor().moveToPosition(position);
		return getCursor();
	}

}
