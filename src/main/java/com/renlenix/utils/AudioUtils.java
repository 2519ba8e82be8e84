package com.renlenix.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioUtils
{
	/** A prepared player of the sound on the given stream; null when it cannot be played. */
	public static MediaPlayer createPlayer(Context context, Uri uri, int streamType)
	{
		MediaPlayer player = new MediaPlayer();
		try
		{
			player.setAudioStreamType(streamType);
			player.setDataSource(context, uri);
			player.prepare();
			return player;
		}
		catch (Exception e)
		{
			Logger2.warn("AudioUtils.createPlayer: " + e);
			player.release();
			return null;
		}
	}

	public static boolean isHeadsetConnected(Context context)
	{
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am != null && (am.isWiredHeadsetOn() || am.isBluetoothA2dpOn() || am.isBluetoothScoOn());
	}

	/** False when the ringer is silent or on vibrate. */
	public static boolean isSoundEnabled(Context context)
	{
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am == null || am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}
}
