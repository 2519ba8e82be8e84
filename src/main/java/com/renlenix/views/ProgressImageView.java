/*
 * Pairs a thumbnail image with a progress bar and exposes both through IRecyclableViewItem. A
 * thumbnail loader can set the drawable and switch the bar with setThumbnailLoaderState while an
 * image is fetched.
 */
package com.renlenix.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.spotbroslib.R;
import com.renlenix.utils.thumbnails.IRecyclableViewItem;

public class ProgressImageView
	extends FrameLayout
	implements IRecyclableViewItem
{
	private ImageView m_imageView;
	private IcsProgressBar m_progressBar;

	public ProgressImageView(Context context)
	{
		this(context, null);
	}

	public ProgressImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * As in ProfileView, defStyle is accepted but not passed to the superclass.
	 */
	public ProgressImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);
		inflate(context, R.layout.progress_image_view, this);
		
		m_imageView = (ImageView)findViewById(R.id.imageView);
		m_progressBar = (IcsProgressBar) findViewById(R.id.progressBar);
	}


	/**
	 * @see IRecyclableViewItem
	 */
	@Override
	public void setThumbnailImageDrawable(Drawable drawable)
	{
		m_imageView.setImageDrawable(drawable);
	}

	@Override
	public ImageView getThumbnailImage()
	{
		return m_imageView;
	}

	@Override
	public IcsProgressBar getThumbnailProgressBar()
	{
		return m_progressBar;
	}

	@Override
	public void setThumbnailLoaderState(int state){
		// Any state other than 0 or 1 leaves the progress bar's visibility unchanged.
		switch (state){
		case 0: // loading: show the progress bar
			m_progressBar.setVisibility(View.VISIBLE);
			break;
		case 1: // finished: hide the progress bar
			m_progressBar.setVisibility(View.GONE);
			break;
		}
	}

}
