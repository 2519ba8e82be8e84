/*
 * A string preference row that only reports taps: a click on the row calls preferenceClicked on
 * the registered listener. valueChanged does nothing, so a value set through the base class is
 * stored but never shown. setTitleColor recolours the title view in the inflated layout.
 */
package com.renlenix.views.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlenix.spotbroslib.R;

public class DummyPreference extends Preference<String> 
{	
	/**
	 * Separate from the base class listener, so registering here does not make setValue consult
	 * it.
	 */
	private IDummyPreferenceListener m_listener;
	private View m_dummyPreferenceView;
	
	public DummyPreference(Context context) 
	{
		this(context, null);
	}
	
    public DummyPreference(Context context, AttributeSet attrs) 
    {
    	this(context, attrs, 0);
    }
    
    public DummyPreference(Context context, AttributeSet attrs, int defStyle) 
    {
    	super(context, attrs, defStyle);
    }
    
    public void setDummyPreferenceListener(IDummyPreferenceListener listener)
    {
    	m_listener = listener;
    }
    
    @Override
    protected View getPreferenceView(ViewGroup viewGroup) 
    {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_dummyPreferenceView = inflater.inflate(R.layout.dummy_preference_layout, viewGroup, false);
        m_dummyPreferenceView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Taps before a listener is set are dropped.
				if ( m_listener != null ) m_listener.preferenceClicked();
			}
		});
    	
    	return m_dummyPreferenceView;
    }
    
	@Override
	protected void valueChanged(String newValue) 
	{
	}

	/**
	 * Extends the base listener, so implementers must also provide valueChanged(String) alongside
	 * preferenceClicked.
	 */
	public static interface IDummyPreferenceListener extends IPreferenceListener<String>
	{
		public void preferenceClicked();
	}
	
	public void setTitleColor(int colorResId)
	{
		// Relies on the view inflated during construction, and that layout must contain
		// preferenceTitle.
		TextView titleView = (TextView)(m_dummyPreferenceView.findViewById(R.id.preferenceTitle));
		titleView.setTextColor(getResources().getColor(colorResId));
	}
}
