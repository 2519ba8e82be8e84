package com.renlenix.utils;

import android.content.res.Resources;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.spotbroslib.R;

/**
 * Use this class to obtain the Visibility Options associated to the available numerical codes 
 *
 */
public class SpotVisibilityOptions
{
	/** Visibility option: undefined */
	public static final int OPTION_UNDEFINED = 0;


	/** Visibility option: private */
	public static final int OPTION_PRIVATE = 1;
	
	
	/** Visibility option: public */
	public static final int OPTION_PUBLIC = 2;

	/** Titles for visibility options */
	private static String[] m_visibilityOptionTitles;
	
	static 
	{
		Resources resources = RenlenixApplication.getAppContext().getResources();
		// Titles are returned exactly as the resource gives them. No prompt entry is prepended,
		// unlike the spinner arrays of the other option classes.
		m_visibilityOptionTitles = resources.getStringArray(R.array.spot_visibility_option_titles);
	}
		
	
	public static String[] getOptionTitlesForSpinner()
	{
		return m_visibilityOptionTitles;
	}

}
