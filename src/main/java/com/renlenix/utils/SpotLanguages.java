package com.renlenix.utils;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.spotbroslib.R;

/**
 * Use this class to obtain the languages already established and also obtain a
 * string code related to a language
 *
 */
public class SpotLanguages
{	
	/** Localized spot languages according the current device's language */
	private static String[] m_languages;
	
	/** Raw codes for languages */
	private static String[] m_languageCodes;
	
	/** Localized spot languages but with an additional entry at the beginning of the Array prepared to be
	 *  used into a Spinner or similar object to choose a language  */
	private static String[] m_languagesForSpinner;
	
	/** Raw codes for languages but with an additional entry at the beginning of the Array prepared to be
	 *  used into a Spinner or similar object to choose a language  */
	private static String [] m_languageCodesForSpinner;
	
	
	/**
	 * Names and codes come from two resources that lookups pair by index, so both must keep the
	 * same order and length.
	 */
	static
	{
		// Languages
		m_languages = RenlenixApplication.getAppContext().getResources().getStringArray(R.array.spot_languages);

		// Languages for spinner array
		m_languagesForSpinner = new String [SpotLanguages.m_languages.length + 1];
		// The prompt goes in slot 0. The copy below shifts each language one place, so spinner
		// position p is language p-1.
		m_languagesForSpinner[0] = RenlenixApplication.getAppContext().getResources().getString(R.string.select_lang);
		System.arraycopy( m_languages, 0, m_languagesForSpinner, 1, m_languages.length);
    
		// Language codes
	    m_languageCodes = RenlenixApplication.getAppContext().getResources().getStringArray(R.array.spot_language_codes);
	    
	    // Language codes for spinner array
	    m_languageCodesForSpinner = new String [m_languageCodes.length + 1];
	    // Slot 0 of the code array stays null, matching the prompt entry. Callers reading a code
	    // at that position get null.
	    System.arraycopy(m_languageCodes, 0, m_languageCodesForSpinner, 1, m_languageCodes.length);
	}
	
	
	public static String[] getLanguages()
	{
		return m_languages;
	}

	
	public static String[] getLanguageCodes()
	{
		return m_languageCodes;
	}

	
	public static String[] getLanguagesForSpinner()
	{
		return m_languagesForSpinner;
	}

	
	public static String[] getLanguageCodesForSpinner()
	{
		return m_languageCodesForSpinner;
	}


	/**
	 * Converts a given language into the code associated to it.
	 * If the language is not found in the default set of languages
	 * defined at {@link SpotLanguages#getLanguages() getLanguages}
	 * of this class, this will result into a return value of null.
	 * 
	 * @param language - the language to be translated to a code
	 * @return the code suited to the language within the default set of languages
	 */
	public static String languageToCode (String language)
	{
		String res = null; // Unrecognized language
		
		// The first match wins. A null language matches nothing and gives null.
		for (int i = 0; i < m_languages.length; i++)
		{
			if (m_languages[i].equals(language))
			{
				// Codes come back lowercased. codeToLanguage compares ignoring case, so the
				// lowercase form still matches there.
				res = m_languageCodes[i].toLowerCase(); // Codes are returned in lower case
				break;
			}
		}
		
		return res;
	}
	
	
	/**
	 * Converts a given code into its related language contained within the
	 * default set of languages available at the method {@link SpotLanguages#getLanguages() getLanguages}
	 * If the code does not relate to any of the default languages, this
	 * will result into a return value of null.
	 * 
	 * @param code - the code to be converted to a language
	 * @return the language related to the string code
	 */
	public static String  codeToLanguage (String code)
	{
		String res = null; // Unrecognized language
		
		for (int i = 0; i < m_languageCodes.length; i++)
		{
			// Matching ignores case, so "AB" and "ab" find the same entry. A null code gives null.
			if (m_languageCodes[i].equalsIgnoreCase(code))
			{
				res = m_languages[i];
				break;
			}
		}
		
		return res;
	}
}
