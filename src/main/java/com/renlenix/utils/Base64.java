package com.renlenix.utils;

import java.nio.charset.Charset;

/**
 * RFC 4648 Base64 (standard alphabet, padded, no line breaks: the TCP frames are read by line).
 */
public class Base64
{
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static String encode(String data)
	{
		return encode(data.getBytes(UTF8));
	}

	/** Line breaks and other white space in the input are skipped. */
	public static byte[] decode(String data)
	{
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public static byte[] decode(byte[] data)
	{
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
