package com.renlenix.database;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * The database under the name the newer classes use: RenleNixDataBaseApi with the push calls in
 * their newer form, and a cache of users for the call screen.
 */
public class AppDatabase extends RenleNixDataBaseApi
{
	public static final String NEWSFEED_SB_CODE = RenleNixDataBaseApi.NewsfeedChatSBCode;

	private final UserCache m_userCache = new UserCache();

	public void open(ContentResolver contentResolver, boolean observe)
	{
		Initialize(contentResolver, observe);
	}

	public boolean containsMessageId(String uniqueId)
	{
		return existUniqueId(uniqueId);
	}

	/**
	 * True when the conversation has messages not yet delivered.
	 */
	public boolean isUndelivered(String sbCode)
	{
		Cursor cursor = GetConversationsSBCodesWithUndeliveredMsgs();
		if (cursor == null)
			return false;
		try
		{
			while (cursor.moveToNext())
			{
				if (sbCode.equals(cursor.getString(0)))
					return true;
			}
			return false;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Records an announced message the way a GCM push does: the conversation is opened and its
	 * count of available messages grows by one.
	 */
	public void insertMessage(String sbCode, String fromSBCode, String uniqueId, long date, int availableMessages, boolean read)
	{
		boolean fromUser = isFriend(fromSBCode);
		OpenConversation(sbCode, date, -666L, null, fromUser ? "C" : null);
		int available = GetAvailableMessagesOnChat(sbCode) + availableMessages;
		SetAvailableMessagesData(sbCode, 1, available, -666L, null, 1, fromUser ? "C" : getGSType(sbCode));
	}

	public void setPushToken(String token)
	{
		UpdateDeviceToken(token);
	}

	public void setPushTokenTimestamp(long timestamp)
	{
		setTokenRegistrarionDate(timestamp);
	}

	public UserCache getUserCache()
	{
		return m_userCache;
	}

	/**
	 * Users by SB code, filled from the contacts on first use. An unknown code is shown as itself.
	 */
	public class UserCache
	{
		private final Map<String, UserCacheData> m_users = new HashMap<String, UserCacheData>();

		public synchronized UserCacheData getUser(String sbCode)
		{
			UserCacheData user = m_users.get(sbCode);
			if (user == null && sbCode != null)
			{
				String fullName = getContactFullName(sbCode);
				if (fullName == null || fullName.trim().length() == 0)
					fullName = sbCode;
				String[] names = fullName.trim().split(" ", 2);
				user = new UserCacheData(sbCode, names[0], names.length > 1 ? names[1] : "", "A", 0, "", 0.0,
						null, null, null, null, null);
				m_users.put(sbCode, user);
			}
			return user;
		}
	}
}
