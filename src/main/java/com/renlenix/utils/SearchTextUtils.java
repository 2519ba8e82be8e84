package com.renlenix.utils;

import java.text.Normalizer;
import java.util.Locale;

public class SearchTextUtils
{
	/** Lower case without accents, the form of the searchable normalized columns; null stays null. */
	public static String normalize(String text)
	{
		if (text == null)
			return null;
		String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
		return decomposed.replaceAll("\\p{M}+", "").toLowerCase(Locale.getDefault());
	}
}
