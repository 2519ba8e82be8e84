/*
 * Builds one horizontal list row that holds a checkbox followed by a user's first and last name
 * joined by a space. The checked state is kept in a field next to the checkbox. SetData copies the
 * state and text from another row, so an existing view can be refilled.
 */
package com.renlenix.layout;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenix.api.events.UserSimpleProfileDataSt;
import com.renlenix.utils.Utils;

public class ContactFriendListItem extends LinearLayout {

	private CheckBox	m_checkBox;
	private TextView	m_text;
	/**
	 * Holds the value last passed to SetCheckBoxState, and IsChecked returns this field instead of
	 * reading the checkbox.
	 */
	private boolean		m_bChecked;
	
	public ContactFriendListItem( Context context, UserSimpleProfileDataSt data)
	{
		super( context );

		setOrientation(LinearLayout.HORIZONTAL);

		// set structure of row; checkbox + name/last name
		m_checkBox = new CheckBox( context );
		m_checkBox.setPadding(0, 0, 20, 0);
		m_bChecked = false;
    	LayoutParams layoutParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
    	// The 10 dip right margin is converted to pixels for the device and adds to the 20 px
    	// right padding above, spacing the box from the name.
    	layoutParams.setMargins( 0, 0, Utils.getPixelsFromDip( context, 10 ), 0 );
		addView( m_checkBox, layoutParams );

		m_text = new TextView( context );
		String fullName = data.GetUserName() + " " + data.GetUserLastName();
		m_text.setText( fullName );
    	layoutParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		addView( m_text, layoutParams );
	}
	
	public void SetCheckBoxState(boolean bChecked)
	{
		m_checkBox.setChecked(bChecked);
		m_bChecked = bChecked;
	}
	
	public boolean IsChecked()
	{
		return m_bChecked;
	}

	public String GetText()
	{
		return m_text.getText().toString();
	}
	
	public void SetData(ContactFriendListItem item)
	{
		SetCheckBoxState(item.IsChecked());
		m_text.setText(item.GetText());
	}
}
