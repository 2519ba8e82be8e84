/*
 * Holds one incoming notification's sender details and flags in eighteen fields, filled either
 * directly through the 17-argument constructor or by reading named keys from a
 * CApiBufferInterface. The static DeSerialize methods open an array in the buffer, select each
 * element in turn and hand the buffer to the single-argument constructor, which reads from
 * whatever element is currently selected. The two-argument constructor instead selects a named
 * variable itself and closes it afterwards. In both buffer constructors the six keys read first
 * must be present, plus alreadyContacts in the named-variable one, while later keys are optional
 * and either fall back to an empty string or stay null.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class R1NotificationDataSt implements Parcelable
{
	/**
	 * Android looks up this static field to rebuild instances; createFromParcel goes through the
	 * Parcel constructor, which reads nothing, so a rebuilt object has every string null and
	 * m_alreadyContacts false.
	 */
	public static final Parcelable.Creator<R1NotificationDataSt> CREATOR = new Parcelable.Creator<R1NotificationDataSt>()
	{
		public R1NotificationDataSt createFromParcel(Parcel in)
		{
			return new R1NotificationDataSt(in);
		}

		public R1NotificationDataSt[] newArray(int size)
		{
			return new R1NotificationDataSt[size];
		}
	};

	/**
	 * Reads the array named p_szVarName: StartArray comes first so GetArrayLength reports its
	 * size, SelectJsonFromArray is called once per element before the constructor reads keys, and
	 * EndArray follows the loop. An empty array gives an empty list, and EndArray is still called.
	 * If an element lacks a required key, the constructor's RenleNixException propagates out of
	 * the loop and EndArray is not reached.
	 */
	public static ArrayList<R1NotificationDataSt> DeSerialize(CApiBufferInterface p_apiBuffer, String p_szVarName) throws RenleNixException
	{
		p_apiBuffer.StartArray(p_szVarName);
		int nbItems = p_apiBuffer.GetArrayLength();
		// Sized to nbItems up front so adding every element never makes the list grow.
		ArrayList<R1NotificationDataSt> aTable = new ArrayList<R1NotificationDataSt>(nbItems);
		for (int i = 0; i < nbItems; i++)
		{
			p_apiBuffer.SelectJsonFromArray();
			R1NotificationDataSt item = new R1NotificationDataSt(p_apiBuffer);
			aTable.add(item);
		}
		p_apiBuffer.EndArray();
		return aTable;
	}

	/**
	 * Same sequence as the two-argument overload, differing only in passing p_bIsArrayFromString
	 * on to StartArray.
	 */
	public static ArrayList<R1NotificationDataSt> DeSerialize(CApiBufferInterface p_apiBuffer, String p_szVarName, boolean p_bIsArrayFromString) throws RenleNixException
	{
		p_apiBuffer.StartArray(p_szVarName, p_bIsArrayFromString);
		int nbItems = p_apiBuffer.GetArrayLength();
		ArrayList<R1NotificationDataSt> aTable = new ArrayList<R1NotificationDataSt>(nbItems);
		for (int i = 0; i < nbItems; i++)
		{
			p_apiBuffer.SelectJsonFromArray();
			R1NotificationDataSt item = new R1NotificationDataSt(p_apiBuffer);
			aTable.add(item);
		}
		p_apiBuffer.EndArray();
		return aTable;
	}

	/**
	 * One field per key read from the buffer; string fields stay null until assigned, and
	 * m_alreadyContacts defaults to false.
	 */
	private String m_notificationDate;
	private boolean m_alreadyContacts;
	private String m_gsMode;
	private String m_fromUserSBCode;
	private String m_fromUserName;
	private String m_fromUserLastname;
	private String m_fromUserGender;
	private String m_fromUserCompanyId;
	private String m_fromUserCompanyName;
	private String m_fromUserCompanyVisualId;
	private String m_notificationType;
	private String m_fromUserAbout;
	private String m_gSCreator;
	private String m_gSRating;
	private String m_fromUserProfilePicMd5;
	private String m_validatedEmail;
	private String m_gsNotifications;
	private String m_gsScope;

	/**
	 * Writes p_szLog to the Android debug log under the tag R1NotificationDataSt; every read in
	 * the buffer constructors is echoed through here.
	 */
	protected void LogDebug(String p_szLog)
	{
		Log.d(R1NotificationDataSt.class.getSimpleName(), p_szLog);
	}

	/**
	 * Assigns each argument to its field one to one without checks, so null arguments are stored
	 * as given; m_validatedEmail has no parameter here, so it stays null until setValidatedEmail
	 * is called.
	 */
	public R1NotificationDataSt(String fromUserGender, String fromUserName, String fromUserLastname, String fromUserSBCode, String notificationDate, String notificationType, boolean AlreadyContact, String fromUserProfilePicurlMd5, String GSRating, String FromUserAbout,
			String CreatorUserName, String p_GSMode, String FromUserCompanyName, String p_fromUserCompanyId, String p_fromUserCompanyVisualId, String GSScope, String GSNotifications) throws RenleNixException
	{
		m_fromUserGender = fromUserGender;
		m_fromUserName = fromUserName;
		m_fromUserLastname = fromUserLastname;
		m_fromUserSBCode = fromUserSBCode;
		m_notificationDate = notificationDate;
		m_notificationType = notificationType;
		m_alreadyContacts = AlreadyContact;
		m_fromUserProfilePicMd5 = fromUserProfilePicurlMd5;
		m_gSRating = GSRating;
		m_fromUserAbout = FromUserAbout;
		m_gSCreator = CreatorUserName;
		m_gsMode = p_GSMode;
		m_fromUserCompanyName = FromUserCompanyName;
		m_fromUserCompanyId = p_fromUserCompanyId;
		m_fromUserCompanyVisualId = p_fromUserCompanyVisualId;
		m_gsScope = GSScope;
		m_gsNotifications = GSNotifications;
	}

	// Deserialize (VarJson to internal)
	public R1NotificationDataSt(CApiBufferInterface p_apiBuffer) throws RenleNixException
	{
		// These six keys are read outside any try block, so a missing one throws RenleNixException
		// out of the constructor; the caller must already have selected the element, as
		// DeSerialize does with SelectJsonFromArray.
		m_fromUserGender = p_apiBuffer.ReadString("fromUserGender");
		LogDebug("FromUserGender : " + m_fromUserGender);
		m_fromUserName = p_apiBuffer.ReadString("fromUserName");
		LogDebug("FromUserName : " + m_fromUserName);
		m_fromUserLastname = p_apiBuffer.ReadString("fromUserLastname");
		LogDebug("FromUserLastname : " + m_fromUserLastname);
		m_fromUserSBCode = p_apiBuffer.ReadString("fromUserSBCode");
		LogDebug("FromUserSBCode : " + m_fromUserSBCode);
		m_notificationDate = p_apiBuffer.ReadString("notificationDate");
		LogDebug("NotificationDate : " + m_notificationDate);
		m_notificationType = p_apiBuffer.ReadString("notificationType");
		LogDebug("NotificationType : " + m_notificationType);
		// alreadyContacts is optional here: on failure the field keeps its default false, and
		// because the log call sits inside the try, nothing is logged for it.
		try
		{
			m_alreadyContacts = p_apiBuffer.ReadBool("alreadyContacts");
			LogDebug("AlreadyContacts : " + m_alreadyContacts);
		}
		catch (RenleNixException bce)
		{
		}
		// Optional keys from here on follow two patterns: profile picture, rating, about, creator
		// and validatedEmail fall back to an empty string, while GSMode, the company fields,
		// GSScope and Notifications stay null. For example, with GSRating and GSMode both absent
		// the log shows "GSRating : " and "GSMode : null".
		try
		{
			// The value comes from the key fromUserProfilePic, which differs from the field name.
			m_fromUserProfilePicMd5 = p_apiBuffer.ReadString("fromUserProfilePic");
		}
		catch (RenleNixException bce)
		{
			m_fromUserProfilePicMd5 = "";
		}
		LogDebug("FromUserProfilePicMd5 : " + m_fromUserProfilePicMd5);

		try
		{
			m_gSRating = p_apiBuffer.ReadString("GSRating");
		}
		catch (RenleNixException bce)
		{
			m_gSRating = "";
		}
		LogDebug("GSRating : " + m_gSRating);
		try
		{
			m_fromUserAbout = p_apiBuffer.ReadString("FromUserAbout");
		}
		catch (RenleNixException bce)
		{
			m_fromUserAbout = "";
		}
		LogDebug("FromUserAbout : " + m_fromUserAbout);
		try
		{
			m_gSCreator = p_apiBuffer.ReadString("GSCreator");
		}
		catch (RenleNixException bce)
		{
			m_gSCreator = "";
		}
		LogDebug("GSCreator : " + m_gSCreator);
		try
		{
			m_validatedEmail = p_apiBuffer.ReadString("validatedEmail");
		}
		catch (RenleNixException e)
		{
			m_validatedEmail = "";
		}
		LogDebug("ValidatedEmail : " + m_validatedEmail);
		try
		{
			m_gsMode = p_apiBuffer.ReadString("GSMode");
		}
		catch (RenleNixException e)
		{

		}
		LogDebug("GSMode : " + m_gsMode);

		try
		{
			m_fromUserCompanyName = p_apiBuffer.ReadString("fromUserCompanyName");
		}
		catch (RenleNixException e)
		{

		}
		LogDebug("FromUserCompanyName : " + m_fromUserCompanyName);

		try
		{
			m_fromUserCompanyId = p_apiBuffer.ReadString("fromUserCompanyId");
		}
		catch (RenleNixException e)
		{

		}
		LogDebug("FromUserCompanyId : " + m_fromUserCompanyId);

		try
		{
			m_fromUserCompanyVisualId = p_apiBuffer.ReadString("fromUserCompanyVisualId");
		}
		catch (RenleNixException e)
		{

		}
		LogDebug("FromUserCompanyVisualId : " + m_fromUserCompanyVisualId);

		try
		{
			m_gsScope = p_apiBuffer.ReadString("GSScope");
		}
		catch (RenleNixException e)
		{

		}
		LogDebug("GSScope : " + m_gsScope);

		try
		{
			// The key read is Notifications, stored in m_gsNotifications.
			m_gsNotifications = p_apiBuffer.ReadString("Notifications");
		}
		catch (RenleNixException e)
		{
		}
		LogDebug("m_gsNotifications : " + m_gsNotifications);
	}

	public R1NotificationDataSt(CApiBufferInterface p_apiBuffer, String p_szVarName) throws RenleNixException
	{
		// Selects the object named p_szVarName before any key is read; EndJsonFromVar at the end
		// closes it, so every read in between is relative to that object.
		p_apiBuffer.SelectJsonFromVar(p_szVarName);
		m_fromUserGender = p_apiBuffer.ReadString("fromUserGender");
		LogDebug("GetPhpDeserializeCode: FromUserGender : " + m_fromUserGender);
		m_fromUserName = p_apiBuffer.ReadString("fromUserName");
		LogDebug("GetPhpDeserializeCode: FromUserName : " + m_fromUserName);
		m_fromUserLastname = p_apiBuffer.ReadString("fromUserLastname");
		LogDebug("GetPhpDeserializeCode: FromUserLastname : " + m_fromUserLastname);
		m_fromUserSBCode = p_apiBuffer.ReadString("fromUserSBCode");
		LogDebug("GetPhpDeserializeCode: FromUserSBCode : " + m_fromUserSBCode);
		m_notificationDate = p_apiBuffer.ReadString("notificationDate");
		LogDebug("GetPhpDeserializeCode: NotificationDate : " + m_notificationDate);
		m_notificationType = p_apiBuffer.ReadString("notificationType");
		LogDebug("GetPhpDeserializeCode: NotificationType : " + m_notificationType);
		// Unlike the single-argument constructor, alreadyContacts is required here: a missing key
		// throws out of the constructor.
		m_alreadyContacts = p_apiBuffer.ReadBool("alreadyContacts");
		LogDebug("GetPhpDeserializeCode: AlreadyContacts : " + m_alreadyContacts);
		try
		{
			m_fromUserProfilePicMd5 = p_apiBuffer.ReadString("fromUserProfilePic");
		}
		catch (RenleNixException bce)
		{
			m_fromUserProfilePicMd5 = "";
		}
		LogDebug("GetPhpDeserializeCode: fromUserProfilePicMd5 : " + m_fromUserProfilePicMd5);
		try
		{
			m_gSRating = p_apiBuffer.ReadString("GSRating");
		}
		catch (RenleNixException bce)
		{
			m_gSRating = "";
		}
		LogDebug("GSRating : " + m_gSRating);
		try
		{
			m_fromUserAbout = p_apiBuffer.ReadString("FromUserAbout");
		}
		catch (RenleNixException bce)
		{
			m_fromUserAbout = "";
		}
		LogDebug("FromUserAbout : " + m_fromUserAbout);
		try
		{
			m_gSCreator = p_apiBuffer.ReadString("GSCreator");
		}
		catch (RenleNixException bce)
		{
			m_gSCreator = "";
		}
		LogDebug("GSCreator : " + m_gSCreator);
		try
		{
			m_validatedEmail = p_apiBuffer.ReadString("validatedEmail");
		}
		catch (RenleNixException e)
		{
			m_validatedEmail = "";
		}
		LogDebug("ValidatedEmail : " + m_validatedEmail);
		try
		{
			m_gsMode = p_apiBuffer.ReadString("GSMode");
		}
		catch (RenleNixException e)
		{

		}
		LogDebug("GSMode : " + m_gsMode);

		try
		{
			m_fromUserCompanyName = p_apiBuffer.ReadString("fromUserCompanyName");
		}
		catch (RenleNixException e)
		{

		}
		LogDebug("FromUserCompanyName : " + m_fromUserCompanyName);

		try
		{
			m_fromUserCompanyId = p_apiBuffer.ReadString("fromUserCompanyId");
		}
		catch (RenleNixException e)
		{

		}
		LogDebug("FromUserCompanyId : " + m_fromUserCompanyId);

		try
		{
			m_fromUserCompanyVisualId = p_apiBuffer.ReadString("fromUserCompanyVisualId");
		}
		catch (RenleNixException e)
		{

		}
		LogDebug("FromUserCompanyVisualId : " + m_fromUserCompanyVisualId);

		try
		{
			m_gsScope = p_apiBuffer.ReadString("GSScope");
		}
		catch (RenleNixException e)
		{

		}
		LogDebug("GSScope : " + m_gsScope);

		try
		{
			m_gsNotifications = p_apiBuffer.ReadString("Notifications");
		}
		catch (RenleNixException e)
		{

		}
		LogDebug("m_gsNotifications : " + m_gsNotifications);
		// Reached only when no required read threw; a RenleNixException from a required key leaves
		// this close call unexecuted.
		p_apiBuffer.EndJsonFromVar();
	}

	// Parcel transport is not used for this type; nothing is read
	public R1NotificationDataSt(Parcel p_parcel)
	{
		LogDebug("Parcel not needed");
	}

	// Parcel transport is not used for this type; nothing is written
	public void writeToParcel(Parcel p_dest, int flags)
	{
		LogDebug("Parcel not needed");
	}

	/**
	 * Concatenates all eighteen fields in a fixed order as "Label : value" pairs separated by ", "
	 * and ending in a newline; null fields print as the text null, so a missing GSMode appears as
	 * ", GSMode : null".
	 */
	@Override
	public String toString()
	{
		String szEventData = "";
		szEventData += "FromUserGender : " + m_fromUserGender;
		szEventData += ", FromUserName : " + m_fromUserName;
		szEventData += ", FromUserLastname : " + m_fromUserLastname;
		szEventData += ", FromUserSBCode : " + m_fromUserSBCode;
		szEventData += ", NotificationDate : " + m_notificationDate;
		szEventData += ", NotificationType : " + m_notificationType;
		szEventData += ", AlreadyContacts : " + m_alreadyContacts;
		szEventData += ", fromUserProfilePicMd5 : " + m_fromUserProfilePicMd5;
		szEventData += ", GSRating : " + m_gSRating;
		szEventData += ", fromUserAbout : " + m_fromUserAbout;
		szEventData += ", GSCreator : " + m_gSCreator;
		szEventData += ", ValidatedEmail : " + m_validatedEmail;
		szEventData += ", GSMode : " + m_gsMode;
		szEventData += ", FromUserCompanyName : " + m_fromUserCompanyName;
		szEventData += ", FromUserCompanyId : " + m_fromUserCompanyId;
		szEventData += ", FromUserCompanyVisualId : " + m_fromUserCompanyVisualId;
		szEventData += ", GSScope : " + m_gsScope;
		szEventData += ", m_gsNotifications : " + m_gsNotifications;
		szEventData += "\n";
		return szEventData;
	}

	/**
	 * Returns 0, declaring that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Plain accessors follow, one getter and usually one setter per field, none of which validate.
	 */
	public String GetFromUserGender()
	{
		return m_fromUserGender;
	}

	public void SetFromUserGender(String p_szValue)
	{
		m_fromUserGender = p_szValue;
	}

	public String GetFromUserName()
	{
		return m_fromUserName;
	}

	public void SetFromUserName(String p_szValue)
	{
		m_fromUserName = p_szValue;
	}

	public String GetFromUserLastname()
	{
		return m_fromUserLastname;
	}

	public void SetFromUserLastname(String p_szValue)
	{
		m_fromUserLastname = p_szValue;
	}

	public String GetFromUserSBCode()
	{
		return m_fromUserSBCode;
	}

	public void SetFromUserSBCode(String p_szValue)
	{
		m_fromUserSBCode = p_szValue;
	}

	public String GetNotificationDate()
	{
		return m_notificationDate;
	}

	public void SetNotificationDate(String p_szValue)
	{
		m_notificationDate = p_szValue;
	}

	public String GetNotificationType()
	{
		return m_notificationType;
	}

	public void SetNotificationType(String p_szValue)
	{
		m_notificationType = p_szValue;
	}

	public boolean GetAlreadyContacts()
	{
		return m_alreadyContacts;
	}

	public void SetAlreadyContacts(boolean p_bValue)
	{
		m_alreadyContacts = p_bValue;
	}

	public String GetFromUserProfilePicMd5()
	{
		return m_fromUserProfilePicMd5;
	}

	public void SetFromUserProfilePicMd5(String p_szValue)
	{
		m_fromUserProfilePicMd5 = p_szValue;
	}

	public String GetGSRating()
	{
		return m_gSRating;
	}

	public void SetGSRating(String p_szValue)
	{
		m_gSRating = p_szValue;
	}

	public String GetFromUserAbout()
	{
		return m_fromUserAbout;
	}

	public void SetFromUserAbout(String p_szValue)
	{
		m_fromUserAbout = p_szValue;
	}

	public String GetGSCreator()
	{
		return m_gSCreator;
	}

	public void SetGSCreator(String p_szGSCreator)
	{
		m_gSCreator = p_szGSCreator;
	}

	public String getValidatedEmail()
	{
		return m_validatedEmail;
	}

	/**
	 * The parameter shares the field's name, so this. is needed to reach the field.
	 */
	public void setValidatedEmail(String m_validatedEmail)
	{
		this.m_validatedEmail = m_validatedEmail;
	}

	public String GetGSMode()
	{
		return m_gsMode;
	}

	public void SetGSMode(String p_GSMode)
	{
		this.m_gsMode = p_GSMode;
	}

	public String GetFromUserCompanyName()
	{
		return m_fromUserCompanyName;
	}

	public void SetFromUserCompanyName(String p_fromUserCompanyName)
	{
		this.m_fromUserCompanyName = p_fromUserCompanyName;
	}

	public String GetFromUserCompanyId()
	{
		return m_fromUserCompanyId;
	}

	public void SetFromUserCompanyId(String p_fromUserCompanyId)
	{
		this.m_fromUserCompanyId = p_fromUserCompanyId;
	}

	public String GetFromUserCompanyVisualId()
	{
		return m_fromUserCompanyVisualId;
	}

	public void SetFromUserCompanyVisualId(String p_fromUserCompanyVisualId)
	{
		this.m_fromUserCompanyVisualId = p_fromUserCompanyVisualId;
	}

	public String GetGSScope()
	{
		return m_gsScope;
	}

	public void SetGSScope(String p_gsScope)
	{
		this.m_gsScope = p_gsScope;
	}

	/**
	 * No setter is defined in this class for this field; it is set only by the constructors.
	 */
	public String GetGSNotifications()
	{
		return m_gsNotifications;
	}
}
