package com.renlenix.utils;

import java.util.Locale;

public class LanguageCodesHelper 
{
	public static String GetRenlenixLanguageCode(){
		Locale defaultLocale = Locale.getDefault();
		// Uses the ISO language code of the locale, e.g. English gives "EN". Codes of two
		// letters or fewer are kept whole.
		String languageDisplay = defaultLocale.getLanguage();
		String languageCode = "";
		if(languageDisplay != null)
		{
			if(languageDisplay.length() > 2)
				languageDisplay = languageDisplay.substring(0, 2);
			languageCode = languageDisplay.toUpperCase();
		}
		return languageCode;
	}
}
