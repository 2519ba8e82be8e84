package com.renlenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Entry of the navigation menu; the selected one is shown in its selected state
 */
public class NavigationItem extends LinearLayout
{
	public NavigationItem(Context context)
	{
		super(context);
	}

	public NavigationItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void select()
	{
		setSelected(true);
	}

	public void deselect()
	{
		setSelected(false);
	}
}
