package com.renlenix.utils;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.spotbroslib.R;

/**
 * Use this class to obtain the categories already established and also obtain a
 * numeric code related to a category
 *
 */
public class SpotCategories
{
	/** Localized spot categories according the current device's language */
	private static String[] m_categories = RenlenixApplication.getAppContext().getResources().getStringArray(R.array.spot_categories);
	
	/** Localized spot categories but with an additional entry at the beginning of the Array prepared to be
	 *  used into a Spinner or similar object to choose a category  */
	private static String[] m_categoriesForSpinner = new String [m_categories.length + 1];
	
	/** Raw codes for categories*/
	private static int[] m_categoryCodes;
	
	/** Raw codes for categories but with an additional entry at the beginning of the Array prepared to be
	 *  used into a Spinner or similar object to choose a category  */
	private static int [] m_categoryCodesForSpinner;
	
	/**
	 * Runs after the field initializers above, so m_categories is already loaded and the spinner
	 * array is already one slot longer. Slot 0 gets the prompt text.
	 */
	static
	{
		// Categories for spinner array
		m_categoriesForSpinner[0] = RenlenixApplication.getAppContext().getResources().getString(R.string.select_cat);
			    
	    // Shifts every category one place right, so spinner position p holds category p-1. For
	    // example, position 1 is category 0.
	    System.arraycopy(m_categories, 0, m_categoriesForSpinner, 1, m_categories.length);

	    // Codes for categories
	    m_categoryCodes = RenlenixApplication.getAppContext().getResources().getIntArray(R.array.spot_category_codes);
    
	    // Codes for categories for spinner array
	    m_categoryCodesForSpinner = new int [m_categoryCodes.length + 1];
	    // Slot 0 of the code array keeps the int default 0, paired with the prompt entry.
	    System.arraycopy(m_categoryCodes, 0, m_categoryCodesForSpinner, 1, m_categoryCodes.length);
	}
	
	
	/**
	 * Returns the shared array itself. Writing into it changes what every caller and lookup sees.
	 */
	public static String[] getCategories()
	{
		return m_categories;
	}

	
	public static int[] getCategoryCodes()
	{
		return m_categoryCodes;
	}

	
	public static String[] getCategoriesForSpinner()
	{
		return m_categoriesForSpinner;
	}

	
	public static int[] getCategoryCodesForSpinner()
	{
		return m_categoryCodesForSpinner;
	}


	/**
	 * Converts a given category into the code associated to it.
	 * If the category is not found in the default set of categories
	 * available at the method {@link SpotCategories#getCategories() getCategories}
	 * this will result into a return value of -1.
	 * 
	 * @param category - the category to be translated to a code
	 * @return the code suited to the category within the default set of categories
	 */
	public static int categoryToCode (String category)
	{
		// Names and codes are parallel arrays paired by index, so both resources must list entries
		// in the same order and length. The first match wins, and a null category gives -1.
		for (int i = 0; i < m_categories.length; i++)
		{
			if (m_categories[i].equals(category)) return m_categoryCodes[i];
		}
	
		return -1;
	}

	
	/**
	 * Converts a given code into its related category contained within the
	 * default set of categories available at the method {@link SpotCategories#getCategories() getCategories}
	 * If the code does not relate to any of the default categories, this
	 * will result into a return value of null.
	 * 
	 * @param code - the code to be converted to a category
	 * @return the category related to the numeric code
	 */
	public static String codeToCategory(int code)
	{
		for (int i = 0; i < m_categoryCodes.length; i++) 
		{
			if (m_categoryCodes[i] == code) return m_categories[i];
		}
		return null;
	}
}
