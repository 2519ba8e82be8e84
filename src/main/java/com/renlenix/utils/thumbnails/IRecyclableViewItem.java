/*
 * Contract for a list item whose thumbnail loads separately: it exposes its image view and
 * progress bar and takes a drawable plus a LOADING or LOADED state.
 */
package com.renlenix.utils.thumbnails;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.actionbarsherlock.internal.widget.IcsProgressBar;

public interface IRecyclableViewItem
{
	public static final int LOADING = 0;
	public static final int LOADED = 1;
	
	public ImageView getThumbnailImage();
	public void setThumbnailImageDrawable(Drawable drawable);
	public void setThumbnailLoaderState(int state);
	public IcsProgressBar getThumbnailProgressBar();
}
