package com.renlenix.views.recycling;

import android.content.Context;

import com.renlenix.views.sbmailviewer.SBMailViewerCellPicture;

/**
 * SBMailViewerCellPicture that lets go of its thumbnail drawable when it leaves the window, so the bitmap can be
 * reclaimed by the image cache
 */
public class RecyclingSBMailViewerCellPicture extends SBMailViewerCellPicture
{
	public RecyclingSBMailViewerCellPicture(Context context)
	{
		super(context);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		setThumbnailImageDrawable(null);
	}
}
