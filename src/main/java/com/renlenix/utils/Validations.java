package com.renlenix.utils;

import java.util.regex.Pattern;

public class Validations
{
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

	public static boolean isEmailValid(String email)
	{
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/** True for a non-empty string of digits only. */
	public static boolean isNumeric(String str)
	{
		return str != null && str.matches("[0-9]+");
	}
}
