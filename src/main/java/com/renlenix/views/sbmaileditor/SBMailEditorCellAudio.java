/*
 * A cell showing an audio duration text, with a progress spinner that can take its place;
 * showDurationSpinner and showDuration toggle the two. The cell starts with the duration shown,
 * and both states use INVISIBLE so the spot keeps its size when switching.
 */
package com.renlenix.views.sbmaileditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.spotbroslib.R;

public class SBMailEditorCellAudio extends FrameLayout
{
	private TextView m_durationTextView;
	private IcsProgressBar m_progressBar;
	
	public SBMailEditorCellAudio(Context context)
	{
		this(context, null);
	}
	
	public SBMailEditorCellAudio(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public SBMailEditorCellAudio(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sbmail_editor_cell_audio, this, true);
		
		m_durationTextView = (TextView) findViewById(R.id.durationTextView);
		
        m_progressBar = (IcsProgressBar)findViewById(R.id.progressBar);
		showDuration();
	}
	
	/**
	 * Only sets the text; it does not leave the spinner state, so call showDuration as well.
	 */
	public void setDuration(String text)
	{
		m_durationTextView.setText(text);
	}
	
	public void showDurationSpinner()
	{
		m_durationTextView.setVisibility(View.INVISIBLE);
		m_progressBar.setVisibility(View.VISIBLE);
	}
	
	public void showDuration()
	{
		m_durationTextView.setVisibility(View.VISIBLE);
		m_progressBar.setVisibility(View.INVISIBLE);
	}
}
