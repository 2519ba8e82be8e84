package com.renlenix.database;

import android.content.Context;

/**
 * The signed-in user, as the database holds it (RenleNixDataBaseApi.OwnSBCode).
 */
public class CurrentUserStore
{
	public CurrentUserStore(Context context)
	{
	}

	public String getUserCode()
	{
		return RenleNixDataBaseApi.OwnSBCode;
	}

	public static boolean isCurrentUser(String userCode)
	{
		return userCode != null && userCode.equalsIgnoreCase(RenleNixDataBaseApi.OwnSBCode);
	}
}
