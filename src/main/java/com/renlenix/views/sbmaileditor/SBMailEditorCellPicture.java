/*
 * A picture cell that shows either its bitmap or a progress spinner, with an optional fade between
 * the two. The one-argument show methods set visibility and, if asked, start the shared fade-in
 * and fade-out animations; the no-argument versions switch without animation, and the constructor
 * uses one to start on the image. setImage keeps the bitmap in a field as well as displaying it,
 * and getImage returns that field.
 */
package com.renlenix.views.sbmaileditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;
import com.renlenix.spotbroslib.R;

public class SBMailEditorCellPicture extends FrameLayout
{
	private IcsProgressBar m_progressBar;
	private ImageView m_imageView;
	
	private Bitmap m_image;
	
	private Animation m_fadeInAnimation;
	private Animation m_fadeOutAnimation;
	
	public SBMailEditorCellPicture(Context context)
	{
		this(context, null);
	}
	
	public SBMailEditorCellPicture(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public SBMailEditorCellPicture(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sbmail_editor_cell_picture, this, true);
		
        m_progressBar = (IcsProgressBar)findViewById(R.id.progressBar);
        m_imageView = (ImageView) findViewById(R.id.imageView);
        
        // Loaded once and reused on every switch; the same two Animation objects go to whichever
        // view is entering or leaving.
        m_fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        m_fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        
        showImage();
	}
	
	public void showSpinner(boolean bAnimation)
	{
		m_progressBar.setVisibility(View.VISIBLE);
		m_imageView.setVisibility(View.INVISIBLE);
		// Visibility is set before the fades start; ViewGroup still draws a hidden child while it
		// has an animation, so the outgoing view visibly fades out.
		if (bAnimation)
		{
			m_progressBar.startAnimation(m_fadeInAnimation);
			m_imageView.startAnimation(m_fadeOutAnimation);
		}
	}
	
	public void showImage(boolean bAnimation)
	{
		m_progressBar.setVisibility(View.INVISIBLE);
		m_imageView.setVisibility(View.VISIBLE);
		if (bAnimation)
		{
			m_progressBar.startAnimation(m_fadeOutAnimation);
			m_imageView.startAnimation(m_fadeInAnimation);
		}
	}
	
	public void showSpinner()
	{
		showSpinner(false);
	}
	
	public void showImage()
	{
		showImage(false);
	}
	
	public void setImage(Bitmap newImage)
	{
		m_image = newImage;
		m_imageView.setImageBitmap(m_image);
	}
	
	public Bitmap getImage()
	{
		return m_image;
	}
}
