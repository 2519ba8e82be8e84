package com.renlenix.base;

import android.app.Activity;
import android.content.res.TypedArray;

/**
 * Theme of the newer screens and the status bar colour that goes with it.
 */
public class ThemeUtils
{
	public static int getThemeResId()
	{
		return android.R.style.Theme_DeviceDefault_Light_DarkActionBar;
	}

	/**
	 * The theme's dark primary colour.
	 */
	public static int getStatusBarColor(Activity activity)
	{
		TypedArray a = activity.obtainStyledAttributes(new int[] { android.R.attr.colorPrimaryDark });
		try
		{
			return a.getColor(0, 0xFF000000);
		}
		finally
		{
			a.recycle();
		}
	}
}
