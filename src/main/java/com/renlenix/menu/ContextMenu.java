package com.renlenix.menu;

import android.content.Context;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

/**
 * Menu filled by {@link ContextMenuHelper.IContextMenuCreator} (inflated or added item by item)
 * and shown by {@link ContextMenuHelper} as a list dialog under its header title.
 */
public class ContextMenu extends MenuBuilder
{
	public ContextMenu(Context context)
	{
		super(context);
	}

	public ContextMenu setHeaderTitle(CharSequence title)
	{
		setHeaderTitleInt(title);
		return this;
	}

	public ContextMenu setHeaderTitle(int titleRes)
	{
		setHeaderTitleInt(titleRes);
		return this;
	}
}
