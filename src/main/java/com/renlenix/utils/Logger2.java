package com.renlenix.utils;

import android.util.Log;

/**
 * Static logger of the database and service layers. c() logs configuration (debug level), g() errors.
 */
public class Logger2
{
	protected static final String TAG = "RenleNix";

	public static void verbose(String msg) { Log.v(TAG, String.valueOf(msg)); }
	public static void debug(String msg) { Log.d(TAG, String.valueOf(msg)); }
	public static void log(String msg) { Log.d(TAG, String.valueOf(msg)); }
	public static void c(String msg) { Log.d(TAG, String.valueOf(msg)); }
	public static void info(String msg) { Log.i(TAG, String.valueOf(msg)); }
	public static void warn(String msg) { Log.w(TAG, String.valueOf(msg)); }
	public static void warning(String msg) { Log.w(TAG, String.valueOf(msg)); }
	public static void error(String msg) { Log.e(TAG, String.valueOf(msg)); }
	public static void g(String msg) { Log.e(TAG, String.valueOf(msg)); }
}
