/*
 * Exposes the device's default notification sound URI, resolved once when the class loads.
 */
package com.renlenix.base;

import android.media.RingtoneManager;
import android.net.Uri;

public class Device
{
	public static final Uri DEFAULT_NOTIFICATION_RINGTONE = RingtoneManager
			.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
}
