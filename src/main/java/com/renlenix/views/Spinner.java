package com.renlenix.views;

import android.content.Context;
import android.util.AttributeSet;

import com.actionbarsherlock.internal.widget.IcsSpinner;

/**
 * Drop-down spinner of the application (the action bar library's spinner), usable from layouts
 */
public class Spinner extends IcsSpinner
{
	public Spinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Spinner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
