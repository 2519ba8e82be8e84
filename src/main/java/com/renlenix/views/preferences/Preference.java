/*
 * Abstract base for preference rows: a frame layout that gets its content view from the subclass
 * during construction and looks up optional title and summary text views inside it. It fills those
 * views from styled attributes and adds the content view to itself. Values go through setValue,
 * which lets an optional listener veto a change before storing it and calling the subclass hook
 * valueChanged.
 */
package com.renlenix.views.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;

public abstract class Preference<T> extends FrameLayout 
{
	private TextView m_titleTextView;
	private TextView m_summaryTextView;
	
	private T m_value;	
	private String m_strTitle;
	private String m_strSummary;
	
	private View m_preferenceView;
	
	public static interface IPreferenceListener<T>
	{
		/**
		 * Return true to accept the new value, false to reject it.
		 */
		public boolean valueChanged(T newValue);
	}
	
	private IPreferenceListener<T> m_preferenceListener;
	
	public Preference(Context context) 
	{
		this(context, null);
	}
	
    public Preference(Context context, AttributeSet attrs) 
    {
    	this(context, attrs, 0);
    }
    
    public Preference(Context context, AttributeSet attrs, int defStyle) 
    {
    	super(context, attrs, defStyle);
		
		// Called from this constructor, so the subclass method runs before the subclass's own
		// field initializers and constructor body; fields it assigns must have no initializer, or
		// they are reset afterwards.
		m_preferenceView = getPreferenceView(this);
		try
		{
			// A missing id gives null, and a view that is not a TextView throws
			// ClassCastException, which is caught so the field stays null; setTitle and setSummary
			// then only record the string.
			m_titleTextView = (TextView) m_preferenceView.findViewById(R.id.preferenceTitle);
		}
		catch (Exception e) { }
		try{
			m_summaryTextView = (TextView) m_preferenceView.findViewById(R.id.preferenceSummary);
		}
		catch (Exception e) { }
    	
    	// index 0: title, index 1: summary
    	TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Preference, defStyle, 0);
    	// A missing attribute gives null, which hides the title view.
    	setTitle(ta.getString(0));
    	setSummary(ta.getString(1));
    	
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    	addView(m_preferenceView, params);
    }
    
    public boolean setValue(T value)
    {
    	// Stays true when no listener is set, so the value is always stored then.
    	boolean bResult = true;
    	if ( m_preferenceListener != null )
    	{
    		// The listener sees the proposed value before m_value changes, so getValue inside it
    		// still returns the old value.
    		bResult = m_preferenceListener.valueChanged(value);
    		if ( bResult ) 
    		{
    			m_value = value;
        		valueChanged(value);
    		}
    	}
    	else
    	{
    		m_value = value;
    		valueChanged(value);
    	}
    	
    	return bResult;
    }
    
    public void setTitle(String title)
    {
    	if ( m_titleTextView != null )
    	{
    		m_titleTextView.setText(title);
        	if ( title == null )
        		m_titleTextView.setVisibility(View.GONE);
        	else
        		m_titleTextView.setVisibility(View.VISIBLE);
    	}
		m_strTitle = title;
    }
    
    public void setSummary(String summary)
    {
    	if ( m_summaryTextView != null )
    	{
    		m_summaryTextView.setText(summary);
        	if ( summary == null )
        		m_summaryTextView.setVisibility(View.GONE);
        	else
        		m_summaryTextView.setVisibility(View.VISIBLE);
    	}
		m_strSummary = summary;    	
    }
    
    /**
     * Does nothing when the layout has no summary view.
     */
    public void setSummaryColor(int colorResId)
    {
    	if ( m_summaryTextView != null )
    		m_summaryTextView.setTextColor(getResources().getColor(colorResId));
    }
    
    public String getSummary()
    {
    	return m_strSummary;
    }
    
    public String getTitle()
    {
    	return m_strTitle;
    }
    
    public T getValue()
    {
    	return m_value;
    }
    
    protected abstract View getPreferenceView(ViewGroup viewGroup);
    
    protected abstract void valueChanged(T newValue);
    
    public void setPreferenceListener(IPreferenceListener<T> listener)
    {
    	m_preferenceListener = listener;
    }
    
    public IPreferenceListener<T> getPreferenceListener()
    {
    	return m_preferenceListener;
    }
}
