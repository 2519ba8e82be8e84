package com.renlenix.application;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for the camera and microphone of a video call. The callback runs when both are granted;
 * otherwise they are requested, and the next try after granting them goes through.
 */
public class PermissionHelper
{
	public static final int REQUEST_CODE = 7301;
	private static final String[] PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };

	public interface Callback
	{
		void onGranted();
	}

	public static void requestPermissions(Activity activity, Callback callback)
	{
		if (hasPermissions(activity))
		{
			callback.onGranted();
			return;
		}
		activity.requestPermissions(PERMISSIONS, REQUEST_CODE);
	}

	private static boolean hasPermissions(Activity activity)
	{
		for (String p : PERMISSIONS)
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
				return false;
		return true;
	}
}
