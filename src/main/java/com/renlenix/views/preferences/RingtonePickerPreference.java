/*
 * A Uri preference row that opens a ringtone picker dialog from DialogUtils on each tap, seeded
 * with the current value. A selected ringtone goes through setValue and is then reported to the
 * preference listener a second time directly. The last dialog is kept so its playback can be
 * stopped before a new dialog replaces it or through stopRingtone.
 */
package com.renlenix.views.preferences;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlenix.dialogs.DialogUtils;
import com.renlenix.spotbroslib.R;

public class RingtonePickerPreference extends Preference<Uri> 
{
	private View m_ringtonePickerPreferenceView;
	private DialogUtils.RingtonePickerDialog m_dialog;
	
	public RingtonePickerPreference(Context context) 
	{
		this(context, null);
	}
	
    public RingtonePickerPreference(Context context, AttributeSet attrs) 
    {
    	this(context, attrs, 0);
    }
    
    public RingtonePickerPreference(Context context, AttributeSet attrs, int defStyle) 
    {
    	super(context, attrs, defStyle);
    }
    
    @Override
    protected View getPreferenceView(ViewGroup viewGroup) 
    {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_ringtonePickerPreferenceView = inflater.inflate(R.layout.ringtone_picker_preference_layout, viewGroup, false);
        m_ringtonePickerPreferenceView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Stops the previous dialog's playback before its reference is replaced and lost.
				if ( m_dialog != null )
					m_dialog.stopRingtone();
				m_dialog = DialogUtils.getRingtonesDialog(getContext(), getValue(), new DialogUtils.IRingtonePickerListener()
				{
					@Override
					public void ringtoneSelected(Uri ringtoneUri) 
					{
			    		setValue(ringtoneUri);
			    		// The listener was already consulted inside setValue; this call repeats it
			    		// and ignores the return value.
			    		if ( getPreferenceListener() != null )
			    			getPreferenceListener().valueChanged(ringtoneUri);
					}
				});
		    	m_dialog.show();
			}
		});
    	
    	return m_ringtonePickerPreferenceView;
    }
    
    /**
     * Stops playback from the most recent dialog; does nothing before the first tap.
     */
    public void stopRingtone()
    {
		if ( m_dialog != null )
			m_dialog.stopRingtone();
    }
    
	@Override
	protected void valueChanged(Uri newValue) 
	{
	}
}
