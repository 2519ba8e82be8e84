package com.renlenix.views.recycling;

import android.content.Context;
import com.renlenix.api.events.mycloud.CloudItemDataSt;
import com.renlenix.views.CloudItemView;

/**
 * CloudItemView that lets go of its thumbnail drawable when it leaves the window, so the bitmap can be
 * reclaimed by the image cache
 */
public class RecyclingCloudItemView extends CloudItemView
{
	public RecyclingCloudItemView(Context context, CloudItemDataSt itemData)
	{
		super(context, itemData);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		setThumbnailImageDrawable(null);
	}
}
