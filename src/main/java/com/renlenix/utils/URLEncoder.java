package com.renlenix.utils;

import java.io.UnsupportedEncodingException;

/**
 * The project's name for java.net.URLEncoder (form encoding: spaces become '+').
 */
public class URLEncoder
{
	public static String encode(String s, String enc) throws UnsupportedEncodingException
	{
		return java.net.URLEncoder.encode(s, enc);
	}
}
