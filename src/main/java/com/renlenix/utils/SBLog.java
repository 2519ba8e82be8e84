/*
 * Logging hooks with empty bodies; the tag-only overload passes a null message onward.
 */
package com.renlenix.utils;

public class SBLog
{
	public static void logVerbosePrintStackTrace(String tag)
	{
		logVerbosePrintStackTrace(tag, null);
	}
	
	public static void logVerbosePrintStackTrace(String tag, String message)
	{	
	}

	public static void logVerboseDumpBinaryArray(String tag, String message, byte[] binaryArray)
	{
	}
}
