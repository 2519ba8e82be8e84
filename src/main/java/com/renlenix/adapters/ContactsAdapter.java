package com.renlenix.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renlenix.layout.ContactItem;

/**
 * Rows of the contacts panel: one ContactItem per contact of the cursor (its picture opens the
 * contact's profile)
 */
public class ContactsAdapter extends CursorAdapter
{
	public ContactsAdapter(Activity activity)
	{
		super(activity, null, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return new ContactItem(context, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		((ContactItem) view).setContactValues(cursor);
	}
}
