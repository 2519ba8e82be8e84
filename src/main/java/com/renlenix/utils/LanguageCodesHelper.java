package com.renlenix.utils;

import java.util.Locale;

public class LanguageCodesHelper 
{
	public static String GetRenlenixLanguageCode(){
		Locale defaultLocale = Locale.getDefault();
		// Uses the ISO language code of the locale, e.g. English gives "EN". Codes of two
		// letters or fewer are kept whole.
		String localeLanguage = defaultLocale.getLanguage();
		String languageCode = "";
		if(localeLanguage != null)
		{
			if(localeLanguage.length() > 2)
				localeLanguage = localeLanguage.substring(0, 2);
			languageCode = localeLanguage.toUpperCase();
		}
		return languageCode;
	}
}
