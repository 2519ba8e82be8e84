package com.renlenix.views.recycling;

import android.content.Context;
import com.renlenix.utils.ChatItemObserver;
import com.renlenix.layout.ChatItem;

/**
 * ChatItem that lets go of its thumbnail drawable when it leaves the window, so the bitmap can be
 * reclaimed by the image cache
 */
public class RecyclingChatItemView extends ChatItem
{
	public RecyclingChatItemView(Context context, ChatItemObserver observer)
	{
		super(context, observer);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		setThumbnailImageDrawable(null);
	}
}
