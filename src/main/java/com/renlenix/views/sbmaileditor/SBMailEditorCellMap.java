/*
 * A cell that shows a coordinate line and an address, with a spinner that can stand in for the
 * address; showAddressSpinner and showAddress switch between those two, and the coordinate line
 * stays visible in both states. The cell starts with the address shown.
 */
package com.renlenix.views.sbmaileditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.google.android.gms.maps.model.LatLng;
import com.renlenix.spotbroslib.R;

public class SBMailEditorCellMap extends FrameLayout
{
	private TextView m_addressTextView;
	private TextView m_coordinatesTextView;
	private IcsProgressBar m_progressBar;
	
	public SBMailEditorCellMap(Context context)
	{
		this(context, null);
	}
	
	public SBMailEditorCellMap(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public SBMailEditorCellMap(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sbmail_editor_cell_map, this, true);
		
		m_coordinatesTextView = (TextView) findViewById(R.id.coordinatesTextView);
		m_addressTextView = (TextView) findViewById(R.id.addressTextView);
		
        m_progressBar = (IcsProgressBar)findViewById(R.id.progressBar);
		
		showAddress();
	}
	
	public void setCoordinates(LatLng position)
	{
		if (position == null)
		{
			m_coordinatesTextView.setText(null);
		}
		else
		{
			// Formats with Double.toString joined by a comma and space, so LatLng(48.5, 2.25)
			// gives "48.5, 2.25"; no rounding is applied, and nonzero values under 0.001 in
			// magnitude come out in E notation, such as 1.0E-4.
			String strText = Double.toString(position.latitude) + ", " + Double.toString(position.longitude);
			m_coordinatesTextView.setText(strText);
		}
	}
	
	public void setAddress(String text)
	{
		m_addressTextView.setText(text);
	}
	
	public void showAddressSpinner()
	{
		m_addressTextView.setVisibility(View.INVISIBLE);
		m_progressBar.setVisibility(View.VISIBLE);
	}
	
	public void showAddress()
	{
		m_addressTextView.setVisibility(View.VISIBLE);
		m_progressBar.setVisibility(View.INVISIBLE);
	}
}
