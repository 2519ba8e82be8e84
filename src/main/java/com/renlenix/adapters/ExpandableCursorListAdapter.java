package com.renlenix.adapters;

import android.database.Cursor;

/**
 * An interface representing a ExpandableListAdapter which binds to Cursors.
 */
public interface ExpandableCursorListAdapter {

	/**
	 * Changes the cursor used to provide the children for a given group.
	 * 
	 * @param groupPosition The group position of the children Cursor to change
	 * @param cursor The new data set to provide to the group Cursor
	 */
	public void setChildrenCursor(int groupPosition, Cursor cursor);

}
