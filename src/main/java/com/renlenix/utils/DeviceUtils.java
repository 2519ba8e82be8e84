package com.renlenix.utils;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils
{
	// Taken when the class is first used, before the map fragment removes the "SC" provider, so the
	// same answer holds when it puts it back.
	private static final boolean PROVIDER_FIX = Security.getProvider("SC") != null;

	/**
	 * MD5 of the ANDROID_ID and build names, read through the given context: the provider asks
	 * before the application has set its context, and the answer must not change afterwards.
	 */
	public static String getDeviceId(Context context)
	{
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return Md5DigestUtils.getMd5DigestFromString((androidId == null ? "" : androidId) + Build.BOARD + Build.BRAND + Build.DEVICE + Build.MODEL);
	}

	public static String generateMessageId()
	{
		return Utils.GetMsgUniqueId();
	}

	/** True when the SpongyCastle provider ("SC") is installed and must be moved aside for the map view. */
	public static boolean needsProviderFix()
	{
		return PROVIDER_FIX;
	}

	/** Parses a JSON array of strings; null or empty text gives null. */
	public static List<String> parseStringList(String json) throws JSONException
	{
		if (json == null || json.length() == 0)
			return null;
		JSONArray array = new JSONArray(json);
		List<String> list = new ArrayList<String>(array.length());
		for (int i = 0; i < array.length(); i++)
			list.add(array.getString(i));
		return list;
	}
}
