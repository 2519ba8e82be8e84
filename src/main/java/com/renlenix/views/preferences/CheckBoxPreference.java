/*
 * A boolean preference row whose inflated layout holds a checkbox. Tapping anywhere on the row
 * asks the base class to store the inverse of the box's current state. The base class lets its
 * listener veto the change and then calls valueChanged, the only place the checkbox is updated, so
 * a rejected change leaves the box as it was.
 */
package com.renlenix.views.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.renlenix.spotbroslib.R;

public class CheckBoxPreference extends Preference<Boolean> 
{	
	/**
	 * Assigned in getPreferenceView during the superclass constructor; it has no initializer, so
	 * that value is not overwritten when this class's fields initialize.
	 */
	private CheckBox m_checkBox;
	private View m_checkBoxPreferenceView;
	
	public CheckBoxPreference(Context context) 
	{
		this(context, null);
	}
	
    public CheckBoxPreference(Context context, AttributeSet attrs) 
    {
    	this(context, attrs, 0);
    }
    
    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) 
    {
    	super(context, attrs, defStyle);
    	
    	// getPreferenceView has already run inside the superclass constructor, so m_checkBox
    	// exists when this setValue reaches valueChanged.
    	TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxPreference, defStyle, 0);
    	// index 0: checked state
    	setValue(ta.getBoolean(0, false));
    }
    
    @Override
    protected View getPreferenceView(ViewGroup viewGroup) 
    {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_checkBoxPreferenceView = inflater.inflate(R.layout.checkbox_preference_layout, viewGroup, false);
        m_checkBox = (CheckBox) m_checkBoxPreferenceView.findViewById(R.id.checkBox);
        m_checkBoxPreferenceView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The toggle reads the checkbox's shown state, not the stored value.
				setValue(!m_checkBox.isChecked());
			}
		});
    	
    	return m_checkBoxPreferenceView;
    }
    
	@Override
	protected void valueChanged(Boolean newValue) 
	{
		m_checkBox.setChecked(newValue);
	}
}
