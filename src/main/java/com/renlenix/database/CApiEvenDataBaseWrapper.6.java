package com.renlenix.database;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.util.Log;
import com.renlenix.api.events.CApiLinkPhone;
import com.renlenix.api.events.CApiRegisterAccount;
import com.renlenix.api.events.CApiRegisterAccountV2;
import com.renlenix.api.events.R1NotificationDataSt;
import com.renlenix.utils.CmcAes;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeMap;

import javax.crypto.NoSuchPaddingException;

/**
 * Every wrapped database call is caught, logged with code 304 and answered with a neutral default
 * (false, null or -1), so callers cannot tell an error from an empty or negative result. Methods
 * without a try block let exceptions reach the caller.
 */
@SuppressLint(
{ "NewApi" })

/**
 * 
 * Wrapper class for data base events, abstracts out the details of the data base api interface
 */

public class CApiEvenDataBaseWrapper
{
	
	// Every public method reads through this field.
	private RenleNixDataBaseApi               m_dataBase;

	// One row of the available-chats query, keyed by SBCode in GetChatsWithAvailableMessages. The
	// counts are boxed, but getInt never yields null, so they are always set.
	public class ChatsAvailableDataSt
	{
		public Integer availableMsgs;
		public Integer unreadMsgs;
		public long lastRecvMsgDate;
		public String convType;
		
	}

	

	/**
	 * 
	 * @return list of conversations SBCodes that have undelivered messages, without duplicates
	 */
	public ArrayList<String> GetConversationsSBCodesWithUndeliveredMsgs()
	{
		// The set drops duplicate SBCodes, so the returned list keeps no row order.
		final HashSet<String> convSBCodesSet = new HashSet<String>();

		// Get the DB cursor
		Cursor cursor = m_dataBase.GetConversationsSBCodesWithUndeliveredMsgs();

		// traverse cursor and get SBCodes
		if (!cursor.isClosed() && cursor.getCount() != 0)
		{
			// --- move to first row
			cursor.moveToFirst();

			// The do/while is entered only after getCount() is non-zero, so moveToFirst() has
			// placed the cursor on a real row.
			do
			{
				String sbcode = cursor.getString(0);

				if (!convSBCodesSet.contains(sbcode))
				{
					convSBCodesSet.add(sbcode);
				}

			}
			while (cursor.moveToNext());
		}

		if (!cursor.isClosed())
		{
			cursor.close();
		}

		// The anonymous subclass also holds a reference to this wrapper for as long as the list
		// lives.
		return new ArrayList<String>()
		{
			{
				addAll(convSBCodesSet);
			}

			// Needed because the anonymous subclass inherits Serializable from ArrayList.
			private static final long	serialVersionUID	= 1L;
		};
	}

	///////////////////////////////////////////////////////////////////////////
	// Profile Data getters/setters
	///////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * @return SB client Status, -1=error
	 */
	public int GetStatus()
	{
		// -1 is returned only when the database call throws.
		int status = -1;

		try
		{
			status = m_dataBase.GetStatus();

		}
		catch (Exception e)
		{

			LogError("[GetStatus] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}
		return status;

	}

	/**
	 * 
	 * @return status to indicate if registration is in progress
	 */
	public boolean IsRegistrationInProgress()
	{
		boolean result = false;
		try
		{

			result = m_dataBase.IsRegisterInProgress();

		}
		catch (Exception e)
		{
			LogError("[IsRegistrationInProgress] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	public boolean InsertContactRequest(R1NotificationDataSt notificationData)
	{
		boolean result = false;
		try
		{
			long contactId = m_dataBase.InsertContactRequest(notificationData.GetFromUserSBCode(), notificationData.GetFromUserName(),
															 notificationData.GetFromUserLastname(), notificationData.GetFromUserGender(),
															   System.currentTimeMillis(), notificationData.GetFromUserCompanyName());
			// A contact id of -1 means the request row was not stored. The contact row is then
			// skipped, and the contact insert's own result is ignored, so the return value
			// reflects only the request insert.
			result = (-1L != contactId);
			if (result)			
			   m_dataBase.InsertContact(notificationData.GetFromUserSBCode(), notificationData.GetFromUserName(), notificationData.GetFromUserLastname(), notificationData.GetFromUserGender(), 
					   notificationData.GetFromUserProfilePicMd5(), "", 3,  "", notificationData.GetFromUserAbout(), false, notificationData.GetFromUserCompanyName(), notificationData.GetFromUserCompanyId(), notificationData.GetFromUserCompanyVisualId());				
		}
		catch (Exception e)
		{
			LogError("[InsertContactRequest] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
			result = false;
		}

		return result;
	}

	
	public boolean InsertContact(R1NotificationDataSt notificationData)
	{
		boolean result = false;
		try
		{
			// This differs from the contact written in InsertContactRequest only in the literals 1
			// and true, and its result is returned directly.
			result = m_dataBase.InsertContact(notificationData.GetFromUserSBCode(), notificationData.GetFromUserName(), notificationData.GetFromUserLastname(), notificationData.GetFromUserGender(), 
					notificationData.GetFromUserProfilePicMd5(), "", 1,  "", notificationData.GetFromUserAbout(), true, notificationData.GetFromUserCompanyName(), notificationData.GetFromUserCompanyId(), notificationData.GetFromUserCompanyVisualId());				
		}
		catch (Exception e)
		{
			LogError("[InsertContact] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}
		return result;
	}

	public boolean DeleteContactRequest(String sbcode)
	{
		boolean result = false;
		try
		{
			m_dataBase.DeleteRequest(sbcode);			
		}
		catch (Exception e)
		{
			LogError("[IsRegistrationCompleted] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}
		return result;
	}

	public boolean IsLinkInProgress()
	{
		boolean result = false;
		try
		{
			result = m_dataBase.IsLinkInProgress();
		}
		catch (Exception e)
		{
			LogError("[IsLinkInProgress] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	public CApiRegisterAccount GetRegisterEvent()
	{

		CApiRegisterAccount evRegister = null;
		try
		{

			Cursor cursor = m_dataBase.getProfileDetails(true);
			LogDebug("[GetRegisterEvent] Registration is still not completed!");

			// -- Move to first row
			boolean bRet = cursor.moveToFirst();

			// No profile row yields null, the same result as an exception.
			if (bRet == false)
			{
				if (!cursor.isClosed())
				{
					cursor.close();
				}

				return null;
			}

			// -- create register event from the stored profile details
			evRegister = new CApiRegisterAccount();

			// Column positions are fixed by the profile query: 1 name, 2 last name, 3 email, 4
			// gender, 5 phone, 6 password, 8 date of birth, 12 country code, 13 about.
			// GetRegisterEventV2 and GetLinkEvent use the same positions, so a change to that
			// query must be made in all three.
			evRegister.SetUserName(cursor.getString(1));
			evRegister.SetUserLastName(cursor.getString(2));
			evRegister.SetUserGender(cursor.getString(4));
			evRegister.SetUserEmail(cursor.getString(3));
			evRegister.SetUserCountryCode(cursor.getInt(12));
			evRegister.SetUserPhone(cursor.getString(5));
			evRegister.SetUserPassword1(cursor.getString(6));
			// Both password fields come from column 6, so the event always carries matching
			// passwords.
			evRegister.SetUserPassword2(cursor.getString(6));
			evRegister.SetUserDOB(cursor.getString(8));
			evRegister.SetUserAbout(cursor.getString(13));

			cursor.close();

		}
		catch (Exception e)
		{
			LogError("[GetRegisterEvent] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
			evRegister = null;
		}

		return evRegister;
	}

	public CApiRegisterAccountV2 GetRegisterEventV2()
	{

		CApiRegisterAccountV2 evRegisterAccountV2 = null;
		
		try
		{

			Cursor cursor = m_dataBase.getProfileDetails(true);
			// -- Move to first row
			boolean bRet = cursor.moveToFirst();

			if (bRet == false)
			{
				//-- close cursor
				if (!cursor.isClosed())
				{
					cursor.close();
				}
				
				//-- return null
				return null;
			}

			// -- create register event from the stored profile details
			evRegisterAccountV2 = new CApiRegisterAccountV2();
			
			// Builds the JSON by plain concatenation in a fixed key order. A name of Ana gives
			// {"userName":"Ana",...}. The country code is written inside quotes as text, and a
			// null column becomes the text null inside quotes.
			String registerSequence  = "{\"userName\":\""+cursor.getString(1)+"\"," +
										"\"userLastName\":\""+cursor.getString(2)+"\"," +
										"\"userGender\":\""+cursor.getString(4)+"\"," +
										"\"userEmail\":\""+cursor.getString(3)+"\"," +
										"\"userCountryCode\":\""+cursor.getInt(12)+"\"," +
										"\"userPhone\":\""+cursor.getString(5)+"\"," +
										"\"userPassword1\":\""+cursor.getString(6)+"\"," +
										"\"userPassword2\":\""+cursor.getString(6)+"\"," +
										"\"userDOB\":\""+cursor.getString(8)+"\"," +
										"\"userAbout\":\""+cursor.getString(13)+"\"}";
			
			// the sequence holds the user password, so its content is not logged
			LogDebug("[GetRegisterEventV2] built json");

			//-- close
			cursor.close();
		
			//-- encrypt the register sequence
			CmcAes cAes = new CmcAes("REPLACE_WITH_KEY");
			// The cursor is already closed here, so a failure while encrypting cannot leave it
			// open.
			evRegisterAccountV2.SetRegSequence(cAes.encrypt(registerSequence));
			
		}
		catch(NoSuchAlgorithmException e1)
		{
			// The cipher errors are caught before the generic Exception because they are its
			// subclasses, and Java rejects a catch that the one above it already covers. They log
			// 3002 so a missing cipher on the device stands apart from database errors (304).
			LogError("[GetRegisterEventV2] NoSuchAlgorithmException Exception: " + e1.getLocalizedMessage(), 3002);
			return null;
		}
		catch(NoSuchPaddingException e)
		{
			LogError("[GetRegisterEventV2] NoSuchPaddingException Exception: " + e.getLocalizedMessage(), 3002);
			return null;		
		}
		catch (Exception e)
		{
			LogError("[GetRegisterEventV2] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
			return null;
		}

		return evRegisterAccountV2;
	
	}

	
	/**
	 * 
	 * @return boolean specifying if contacts table data is up to date
	 */
	public boolean AreContactsUpToDate()
	{
		boolean result = false;
		try
		{
			result = m_dataBase.AreContactsUpToDate();
		}
		catch (Exception e)
		{
			LogError("[AreContactsUpToDate] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	public RenleNixDataBaseApi.Credentials GetCredentials()
	{
		RenleNixDataBaseApi.Credentials result = null;

		try
		{
			result = m_dataBase.GetCredentials();
		}
		catch (Exception e)
		{
			LogError("[GetCredentials] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	public String GetPassword()
	{
		String result = null;

		try
		{
			result = m_dataBase.GetPassword();
		}
		catch (Exception e)
		{
			LogError("[GetPassword] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	public String GetSelfCountryCode()
	{
		String result = null;

		try
		{
			result = m_dataBase.GetSelfCountryCode();
		}
		catch (Exception e)
		{
			LogError("[GetSelfCountryCode] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	public String GetSelfPhoneKey()
	{
		String result = null;

		try
		{
			result = m_dataBase.GetSelfPhoneKey();
		}
		catch (Exception e)
		{
			LogError("[GetSelfPhoneKey] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	public String GetSelfFullName()
	{
		String result = null;

		try
		{
			// Reads a static field of the database API, not the database, so the result does not
			// depend on m_dataBase.
			result = RenleNixDataBaseApi.OwnFullName;
		}
		catch (Exception e)
		{
			LogError("[GetSelfFullName] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}
		return result;
	}

	public String GetPhoneBookDigest()
	{

		String result = null;

		try
		{
			result = m_dataBase.GetPhoneBookDigest();
		}
		catch (Exception e)
		{
			LogError("[GetPhoneBookDigest] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	public boolean SetPhoneBookDigest(String userPhoneBookDigest)
	{
		boolean result = false;

		try
		{
			result = m_dataBase.UpdateProfilePhoneBookDigestData(userPhoneBookDigest);
		}
		catch (Exception e)
		{
			LogError("[SetPhoneBookDigest] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}

		return result;
	}

	public CApiLinkPhone GetLinkEvent()
	{
		CApiLinkPhone evLinkPhone = null;
		try
		{

			Cursor cursor = m_dataBase.getProfileDetails(true);
			LogDebug("[GetUnsentEvents] Registration is still not completed!");

			// -- Move to first row
			boolean bRet = cursor.moveToFirst();

			if (bRet == false)
			{
				if (!cursor.isClosed())
				{
					cursor.close();
				}
				return null;
			}

			// -- create link event from the stored profile details
			evLinkPhone = new CApiLinkPhone();
			// Uses the same country code (12) and phone (5) columns as GetRegisterEvent.
			evLinkPhone.SetCountryCode(cursor.getInt(12));
			evLinkPhone.SetPhone(cursor.getString(5));

			cursor.close();

		}
		catch (Exception e)
		{
			LogError("[IsRegistrationCompleted] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
			evLinkPhone = null;
		}

		return evLinkPhone;

	}

	public boolean SetToOffline()
	{
		boolean result = false;
		try
		{

			result = m_dataBase.SetConnectionStatusToOffline();
		}
		catch (Exception e)
		{
			LogError("[SetToOffline] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}
		return result;
	}

	public boolean SetToOnline()
	{
		boolean result = false;
		try
		{
			result = m_dataBase.SetConnectionStatusToOnline();
		}
		catch (Exception e)
		{
			LogError("[SetToOnline] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}
		return result;
	}

	public boolean SetOldClient()
	{
		boolean result = false;
		return result;
	}

	public boolean SetStatus(int status)
	{
		try
		{
			// The switch only logs. Every value, listed or not, is passed on to the database
			// unchanged. 4 and 8 log the same text.
			switch (status)
			{

				case 6 :

					LogDebug("[SetStatus] to TYPE_STATUS_OK");
					break;

				case 7 :

					LogDebug("[SetStatus] to TYPE_STATUS_CREDENTIALS_FAILED");
					break;

				case 1 :

					LogDebug("[SetStatus] to TYPE_STATUS_REGISTERING");
					break;

				case 2 :

					LogDebug("[SetStatus] to TYPE_STATUS_LINKING");
					break;

				case 4 :

					LogDebug("[SetStatus] to TYPE_STATUS_ERROR");
					break;

				case 8 :

					LogDebug("[SetStatus] to TYPE_STATUS_ERROR");
					break;
			}
			// An exception is logged and turns into false below.
			return m_dataBase.SetStatus(status);
		}

		catch (Exception e)
		{

			LogError("[SetWrongCredentials] Unexpected Exception: Failure accessing data base, msg: " + e.getLocalizedMessage(), 304);
		}
		return false;
	}

	public boolean SetContactsToUpdated()
	{
		return m_dataBase.SetContactsToUpdated();
	}

	public boolean HasLoginFailed()
	{
		return m_dataBase.HasLoginFailed();
	}

	/**
	 * 
	 * @param sbCode
	 *            -- sb contact sb code
	 * @param md5picValue
	 *            - the server md5 pic value to be set
	 */
	public boolean SetProfilePicToOutOfDate(String sbCode, String md5picValue)
	{
		boolean bRet = m_dataBase.SetProfilePicToOutOfDate(sbCode, md5picValue);
		return bRet;
	}

	///////////////////////////////////////////////////////////////////////////
	// LOG ->>
	///////////////////////////////////////////////////////////////////////////

	private void LogDebug(String message)
	{

		Log.d(CApiEvenDataBaseWrapper.class.getSimpleName(), message);

	}

	private void LogWarning(String message)
	{

		Log.w(CApiEvenDataBaseWrapper.class.getSimpleName(), message);

	}

	// The numeric code is appended after the message so log lines can be grouped by it.
	private void LogError(String message, int error)
	{

		Log.e(CApiEvenDataBaseWrapper.class.getSimpleName(), message + ", error: " + error);

	}

	public RenleNixDataBaseApi GetDataBase()
	{
		return m_dataBase;
	}

	/**
	 * 
	 * @param sbCode
	 *            -- sb code of the contact to delete
	 * @return true if contact deletion was successful
	 */
	public boolean DeleteContact(String sbCode)
	{
		// -- call the data base
		boolean bRet = m_dataBase.DeleteContactBySBCode(sbCode);
		return bRet;
	}

	public long GetMostRecentMsgDate()
	{
		long mostRecentDate = 0;
		try
		{
			mostRecentDate = m_dataBase.GetMostRecentMsgDate();

		}
		catch (Exception e)
		{
			// 0 stands for both "no date" and failure, and this failure is not logged.
			mostRecentDate = 0;
		}
		return mostRecentDate;

	}

	/**
	 * Stores the available messages data of the recipient conversation, to indicate that the
	 * recipient might have new messages available for download
	 * 
	 * @param recipientSBCode
	 *            : recipient SBCODE
	 * @param isChatInUse
	 *            : indicates that recipient chat is currently in use
	 */
	public void SetAvailableMessagesData(String recipientSBCode, int getMessages, 
										 int availableMessagesNum,  long mostRecentMsgDate, 
										  int isChatInUse, String lastMessageType)
	{
		// The fifth argument is always null from this wrapper. Exceptions propagate to the caller.
		m_dataBase.SetAvailableMessagesData(recipientSBCode, getMessages, availableMessagesNum, mostRecentMsgDate, null, isChatInUse, lastMessageType);

	}

	public TreeMap<String, ChatsAvailableDataSt> GetChatsWithAvailableMessages()
	{
		Cursor cursor = null;
		TreeMap<String, ChatsAvailableDataSt> availableChats = null;
		try
		{

			// -- get the cursor
			cursor = m_dataBase.GetChatsWithAvailableMessages();

			// A closed cursor and an empty cursor both give null, the same value as an exception,
			// so callers see no empty map.
			if (cursor.isClosed())
			{

				return null;
			}

			// -- move to first --
			boolean bFirst = cursor.moveToFirst();

			if (!bFirst)
			{
				cursor.close();
				return null;
			}

			// Keys are sorted by SBCode. If two rows share an SBCode, the later row replaces the
			// earlier one.
			availableChats = new TreeMap<String, ChatsAvailableDataSt>();
			do
			{
				//-- key is the sbcode 
				String key     = cursor.getString(1);
				ChatsAvailableDataSt st = new ChatsAvailableDataSt();
				// Columns read: 1 SBCode, 3 last received date, 5 unread count, 7 available count,
				// 9 conversation type.
				st.availableMsgs  = cursor.getInt(7);
				st.unreadMsgs     = cursor.getInt(5);
				st.lastRecvMsgDate= cursor.getLong(3);
				st.convType       = cursor.getString(9);
				
				//-- put in the Tree map
				availableChats.put(key, st);
			}
			while (cursor.moveToNext());

			// Close the cursor
			cursor.close();

		}
		catch (Exception e)
		{
			LogError("[GetChatsWithAvailableMessages] Exception : " + e.getMessage() + " , lmsg: " + e.getLocalizedMessage(), 3);
			availableChats = null;

		}

		return availableChats;

	}
	
	public TreeMap<String, Long> GetChatsLastRecvMessageDate()
	{
		Cursor cursor = null;
		TreeMap<String, Long> availableChats = null;
		try
		{

			// -- get the cursor
			cursor = m_dataBase.GetChatLastRecvMsgsdate();

			if (cursor.isClosed())
			{
				return null;
			}

			// -- move to first --
			boolean bFirst = cursor.moveToFirst();

			if (!bFirst)
			{
				cursor.close();
				return null;
			}

			availableChats = new TreeMap<String, Long>();
			do
			{
				//-- key is the sbcode 
				String key     = cursor.getString(1); 
				// Same key and date columns (1 and 3) as GetChatsWithAvailableMessages. Duplicate
				// SBCodes keep the last row.
				long lastMsgRecvDate     = cursor.getLong(3);
				//-- put in the Tree map
				availableChats.put(key, lastMsgRecvDate);
			}
			while (cursor.moveToNext());

			// Close the cursor
			cursor.close();

		}
		catch (Exception e)
		{
			LogError("[GetChatsWithAvailableMessages] Exception : " + e.getMessage() + " , lmsg: " + e.getLocalizedMessage(), 3);
			availableChats = null;

		}

		return availableChats;

	}


	

}
