/*
 * A cell showing a file name and a type icon, or a progress spinner in their place, toggled by
 * showFilenameSpinner and showFilenameAndIcon. Unlike the audio and map cells it starts in the
 * spinner state, so the name and icon stay hidden until showFilenameAndIcon is called.
 */
package com.renlenix.views.sbmaileditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.spotbroslib.R;

public class SBMailEditorCellFile extends FrameLayout
{
	private TextView m_fileName;
	private ImageView m_thumbnailView;
	private IcsProgressBar m_progressBar;
	
	public SBMailEditorCellFile(Context context)
	{
		this(context, null);
	}
	
	public SBMailEditorCellFile(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public SBMailEditorCellFile(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sbmail_editor_cell_file, this, true);
		
		m_fileName = (TextView) findViewById(R.id.filenameTextView);
		m_fileName.setVisibility(View.VISIBLE);
		
		m_thumbnailView = (ImageView) findViewById(R.id.thumbnailTypeIcon);
		
        m_progressBar = (IcsProgressBar)findViewById(R.id.progressBar);
		
		// This overrides the VISIBLE set on the file name above, so the starting visibility of
		// name, icon and spinner is decided here.
		showFilenameSpinner();
	}
	
	public void setFilename(String text)
	{
		m_fileName.setText(text);
	}
	
	/**
	 * thumbnailId is a drawable resource id handed to setImageResource; the icon is seen only in
	 * the name-and-icon state.
	 */
	public void setThumnailIcon(int thumbnailId)
	{
		m_thumbnailView.setImageResource(thumbnailId);
	}
	
	public void showFilenameSpinner()
	{
		m_fileName.setVisibility(View.INVISIBLE);
		m_progressBar.setVisibility(View.VISIBLE);
		m_thumbnailView.setVisibility(View.INVISIBLE);
	}
	
	public void showFilenameAndIcon()
	{
		m_fileName.setVisibility(View.VISIBLE);
		m_progressBar.setVisibility(View.INVISIBLE);
		m_thumbnailView.setVisibility(View.VISIBLE);
	}
}
