/*
 * A string preference that opens a single-choice list dialog when its row is tapped and stores the
 * chosen item's value. Entries are the shown labels and values the stored strings, matched by
 * position; with no values, the position itself is stored as a decimal string. m_selectedItemIndex
 * tracks the current choice and is kept in step by valueChanged, the dialog callbacks and
 * setValues. In confirmation mode a choice takes effect only on OK; otherwise tapping an item
 * stores it and closes the dialog.
 */
package com.renlenix.views.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlenix.dialogs.AlertDialog;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.StringUtils;
import com.renlenix.utils.UIUtils;

public class ListPreference extends Preference<String> 
{
	/**
	 * Values are indexed by the same position as entries, so values needs at least as many items
	 * as entries.
	 */
	private String[] 	m_entries;
	private String[] 	m_values;
	/**
	 * A value of -1 means nothing is selected.
	 */
	private int 		m_selectedItemIndex = -1;
	private boolean 	m_bConfirmationModeEnabled;
	private String 		m_strListTitle;
	private String 		m_strListMessage;
	
	private View m_listPreferenceView;
	
	public ListPreference(Context context) 
	{
		this(context, null);
	}
	
    public ListPreference(Context context, AttributeSet attrs) 
    {
    	this(context, attrs, 0);
    }

    public ListPreference(Context context, AttributeSet attrs, int defStyle) 
    {
    	super(context, attrs, defStyle);
    	
    	// indices: 0 selected entry, 1 entries, 2 values, 3 dialog message, 4 dialog title
    	TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ListPreference, defStyle, 0);
    	// The attribute at index 0 sets only the selected index; the stored value stays null until
    	// a choice is made.
    	m_entries = StringUtils.toStringArray(ta.getTextArray(1));
    	m_values = StringUtils.toStringArray(ta.getTextArray(2));
    	m_selectedItemIndex = ta.getInt(0, -1 );
    	m_strListTitle = ta.getString(4);
    	m_strListMessage = ta.getString(3);
    	ta.recycle();
    }
    
    public void setEntries( String[] entries )
    {
    	// Unlike setValues, this keeps the current selection and value.
    	m_entries = entries;
    }
    
    public void setValues( String[] values )
    {
    	m_values = values;
    	// valueChanged ignores null, so the index is reset explicitly on the next line, even if
    	// the listener rejects the null.
    	setValue(null);
    	m_selectedItemIndex = -1;;
    }
    
    public String[] getEntries()
    {
    	return m_entries;
    }
    
    public String[] getValues()
    {
    	return m_values;
    }
    
    public void enableConfirmationMode(boolean enable)
   	{
    	this.m_bConfirmationModeEnabled = enable;
   	}
    
    public void setListTitle(String title)
    {
    	m_strListTitle = title;
    }
    
    public void setListMessage(String message)
    {
    	m_strListMessage = message;
    }
    
    @Override
    protected View getPreferenceView(ViewGroup viewGroup) 
    {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_listPreferenceView = inflater.inflate(R.layout.list_preference_layout, viewGroup, false);
        
        m_listPreferenceView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
		        // The content view is inflated fresh on every tap, so each dialog gets its own
		        // list and adapter.
		        View contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_preference_dialog, null);
		        final ListView listView = (ListView)contentView.findViewById(R.id.listView);
		        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		        
		        //list message
		        TextView listMessageTextView = (TextView) contentView.findViewById(R.id.listMessageTextView);
		        // A null message hides both the text and its separator.
		        if (m_strListMessage == null)
		        {
		        	contentView.findViewById(R.id.listMessageSeparator).setVisibility(View.GONE);
		        	listMessageTextView.setVisibility(View.GONE);
		        }
		        else
		        	listMessageTextView.setText(m_strListMessage);
		        
		        //listview adapter
		        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
		        		getContext(), R.layout.select_dialog_singlechoice_holo, R.id.text1, m_entries){
		        	@Override
		        	public View getView(int position, View convertView, ViewGroup parent) {
		        		View res = super.getView(position, convertView, parent);
		        		// Only newly inflated rows get the font and size change; recycled views
		        		// already carry it.
		        		if(convertView == null){
				        	UIUtils.modifyFont(res);
				        	UIUtils.modifyTextSizeBySettingsFactor(res);
		        		}
		        		return res;
		        	}
		        	@Override
		        	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		        		View res = super.getDropDownView(position, convertView, parent);
		        		if(convertView == null){
				        	UIUtils.modifyFont(res);
				        	UIUtils.modifyTextSizeBySettingsFactor(res);
		        		}
		        		return res;
		        	}
		        };
		        listView.setAdapter(adapter);
		        
		        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
	    		.setView(contentView).setTitle(m_strListTitle);
		        
		        if ( m_bConfirmationModeEnabled )
		        	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		    		{							
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) 
		    			{
		    				// Reads the checked row when OK is pressed; with nothing checked the
		    				// index becomes -1 and the value is left alone.
		    				m_selectedItemIndex = listView.getCheckedItemPosition();
		    				if ( m_selectedItemIndex != -1 )
		    				{
		    					String newValue;
		    					// For example, with values {"a","b"} and row 1 checked the value
		    					// becomes "b"; with no values it becomes "1".
		    					if ( m_values == null )
		    						newValue = Integer.toString(m_selectedItemIndex);
		    					else
		    						newValue = m_values[m_selectedItemIndex];
		    					
		    					// equals(null) is false, so the first choice is always passed to
		    					// setValue; reselecting the current value skips it.
		    					if ( !newValue.equals(getValue()))
		    						setValue(newValue);
		    				}
		    			}
		    		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		    		{							
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) 
		    			{
		    			}
		    		});
		    	
		    	final AlertDialog dialog = builder.create();
		    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		    	{
		    		@Override
		    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		    		{
		    			// In confirmation mode, item taps only move the check mark and the choice
		    			// waits for OK.
		    			if ( !m_bConfirmationModeEnabled )
		    			{
		    				m_selectedItemIndex = position;
		    				String newValue;
		    				if ( m_values == null )
		    					newValue = Integer.toString(position);
		    				else
		    					newValue = m_values[position];
		    				
		    				if ( !newValue.equals(getValue()))
		    					setValue(newValue);
		    				dialog.dismiss();
		    			}
		    		}
		    	});
		    	
		    	dialog.setOnShowListener(new DialogInterface.OnShowListener() 
		    	{
					@Override
					public void onShow(DialogInterface dialog) 
					{
						// The check mark is restored from the index as it stands when the dialog
						// appears.
						listView.setItemChecked(m_selectedItemIndex, true);
					}
				});
		    	dialog.show();
			}
		});
    	
    	return m_listPreferenceView;
    }
    
	@Override
	protected void valueChanged(String newValue) 
	{
		// With no values, the stored position string is not mapped back, so the index keeps
		// whatever the dialog last set.
		if ( newValue == null || m_values == null )
			return;
		// Linear search; with duplicate values the first match wins, and no match leaves the old
		// index.
		for ( int i = 0; i < m_values.length; ++i )
		{
			if ( newValue.equals(m_values[i]) )
			{
				m_selectedItemIndex = i;
				break;
			}
		}
	}
}
