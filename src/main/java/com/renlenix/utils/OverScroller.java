package com.renlenix.utils;

import android.content.Context;
import android.view.animation.Interpolator;

/**
 * The project's name for the platform OverScroller (fling, computeScrollOffset, friction...).
 */
public class OverScroller extends android.widget.OverScroller
{
	public OverScroller(Context context, Interpolator interpolator)
	{
		super(context, interpolator);
	}
}
