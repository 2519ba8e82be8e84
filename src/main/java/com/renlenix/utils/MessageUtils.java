/*
 * Builds a share link from a message hash, the default time zone's raw offset and the app's
 * language string, and starts a plain-text send intent. The URL is returned only for certain
 * action codes.
 */
package com.renlenix.utils;

import android.content.Context;
import android.content.Intent;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.common.CommonUtils;
import com.renlenix.spotbroslib.R;

import java.util.TimeZone;

public class MessageUtils {

	public static String buildSBMailUrl(String messageHash){
		// The raw offset is in milliseconds from UTC and ignores daylight saving time.
		return  "http://mailshare.example/?s=" +
					CommonUtils.RemoveForwardString(messageHash) + "&" + 
					"t=" + TimeZone.getDefault().getRawOffset() + "&" +
					"l=" + RenlenixApplication.getAppContext().getString(R.string.text_language);
	}

	public static String buildSBMailUrlOrNull(String messageHash, int action){
		switch(action){
			case 1:
			case 2:
			case 3:{
				return buildSBMailUrl(messageHash);
			}
		}
		
		// Any action other than 1, 2 or 3 gives null.
		return null;
	}
	
	@Deprecated
    public static void shareMessage(Context context, String message, String subject){

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/*");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, message);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message + " " + subject);
        context.startActivity(sendIntent);
    }
}
