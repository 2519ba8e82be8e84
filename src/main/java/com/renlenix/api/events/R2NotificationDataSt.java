/*
 * Holds a minimal notification of four strings (sender code, date, type and payload), filled from
 * constructor arguments, from a CApiBufferInterface, or from an Android Parcel. DeSerialize walks
 * a buffer array and builds one instance per element through the single-argument constructor,
 * while the two-argument constructor selects a named variable itself. The first three keys are
 * required and notificationPayload is optional, staying null when absent. writeToParcel and the
 * Parcel constructor move the four fields in the same order.
 */
package com.renlenix.api.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class R2NotificationDataSt implements Parcelable
{
	/**
	 * createFromParcel delegates to the Parcel constructor, which reads the four strings back in
	 * the order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<R2NotificationDataSt> CREATOR = new Parcelable.Creator<R2NotificationDataSt>()
	{
		public R2NotificationDataSt createFromParcel(Parcel in)
		{
			return new R2NotificationDataSt(in);
		}

		public R2NotificationDataSt[] newArray(int size)
		{
			return new R2NotificationDataSt[size];
		}
	};

	/**
	 * StartArray, then one SelectJsonFromArray per element before construction, then EndArray;
	 * zero elements yields an empty list, and a missing required key throws before EndArray is
	 * reached.
	 */
	public static ArrayList<R2NotificationDataSt> DeSerialize(CApiBufferInterface p_apiBuffer, String p_szVarName) throws RenleNixException
	{
		p_apiBuffer.StartArray(p_szVarName);
		int nbItems = p_apiBuffer.GetArrayLength();
		ArrayList<R2NotificationDataSt> aTable = new ArrayList<R2NotificationDataSt>(nbItems);
		for (int i = 0; i < nbItems; i++)
		{
			p_apiBuffer.SelectJsonFromArray();
			R2NotificationDataSt item = new R2NotificationDataSt(p_apiBuffer);
			aTable.add(item);
		}
		p_apiBuffer.EndArray();
		return aTable;
	}

	/**
	 * Identical apart from passing p_bIsArrayFromString on to StartArray.
	 */
	public static ArrayList<R2NotificationDataSt> DeSerialize(CApiBufferInterface p_apiBuffer, String p_szVarName, boolean p_bIsArrayFromString) throws RenleNixException
	{
		p_apiBuffer.StartArray(p_szVarName, p_bIsArrayFromString);
		int nbItems = p_apiBuffer.GetArrayLength();
		ArrayList<R2NotificationDataSt> aTable = new ArrayList<R2NotificationDataSt>(nbItems);
		for (int i = 0; i < nbItems; i++)
		{
			p_apiBuffer.SelectJsonFromArray();
			R2NotificationDataSt item = new R2NotificationDataSt(p_apiBuffer);
			aTable.add(item);
		}
		p_apiBuffer.EndArray();
		return aTable;
	}

	private String m_notificationDate;
	private String m_fromUserSBCode;
	private String m_notificationType;
	private String m_notificationPayload;

	/**
	 * Writes to the Android debug log under the tag R2NotificationDataSt.
	 */
	protected void LogDebug(String p_szLog)
	{
		Log.d(R2NotificationDataSt.class.getSimpleName(), p_szLog);
	}

	public R2NotificationDataSt(String p_fromUserSBCode, String p_notificationDate, String p_notificationType, String p_notificationPayload) throws RenleNixException
	{
		m_fromUserSBCode = p_fromUserSBCode;
		m_notificationDate = p_notificationDate;
		m_notificationType = p_notificationType;
		m_notificationPayload = p_notificationPayload;
	}

	// Deserialize (VarJson to internal)
	public R2NotificationDataSt(CApiBufferInterface p_apiBuffer) throws RenleNixException
	{
		// Required reads: a missing key throws RenleNixException out of the constructor. The
		// caller must already have selected the element.
		m_fromUserSBCode = p_apiBuffer.ReadString("fromUserSBCode");
		LogDebug("FromUserSBCode : " + m_fromUserSBCode);
		m_notificationDate = p_apiBuffer.ReadString("notificationDate");
		LogDebug("NotificationDate : " + m_notificationDate);
		m_notificationType = p_apiBuffer.ReadString("notificationType");
		LogDebug("NotificationType : " + m_notificationType);
		// notificationPayload is optional; on failure the field stays null and the log line shows
		// "NotificationPayload : null".
		try
		{
			m_notificationPayload = p_apiBuffer.ReadString("notificationPayload");
		}
		catch (RenleNixException bce)
		{
		}
		LogDebug("NotificationPayload : " + m_notificationPayload);
	}

	public R2NotificationDataSt(CApiBufferInterface p_apiBuffer, String p_szVarName) throws RenleNixException
	{
		// Opens the named object first and closes it with EndJsonFromVar last, which is skipped if
		// a required read throws.
		p_apiBuffer.SelectJsonFromVar(p_szVarName);
		m_fromUserSBCode = p_apiBuffer.ReadString("fromUserSBCode");
		LogDebug("GetPhpDeserializeCode: FromUserSBCode : " + m_fromUserSBCode);
		m_notificationDate = p_apiBuffer.ReadString("notificationDate");
		LogDebug("GetPhpDeserializeCode: NotificationDate : " + m_notificationDate);
		m_notificationType = p_apiBuffer.ReadString("notificationType");
		LogDebug("GetPhpDeserializeCode: NotificationType : " + m_notificationType);
		try
		{
			m_notificationPayload = p_apiBuffer.ReadString("notificationPayload");
		}
		catch (RenleNixException bce)
		{
		}
		LogDebug("GetPhpDeserializeCode: NotificationPayload : " + m_notificationPayload);
		p_apiBuffer.EndJsonFromVar();
	}

	// Deserialize (Parcel to internal)
	public R2NotificationDataSt(Parcel p_parcel)
	{
		// Reads must follow writeToParcel's order exactly (sender code, date, type, payload);
		// changing either side alone would put values into the wrong fields. Null strings written
		// with writeString come back as null.
		m_fromUserSBCode = p_parcel.readString();
		LogDebug("GetParcelDeserializeCode: FromUserSBCode : " + m_fromUserSBCode);
		m_notificationDate = p_parcel.readString();
		LogDebug("GetParcelDeserializeCode: NotificationDate : " + m_notificationDate);
		m_notificationType = p_parcel.readString();
		LogDebug("GetParcelDeserializeCode: NotificationType : " + m_notificationType);
		m_notificationPayload = p_parcel.readString();
		LogDebug("GetParcelDeserializeCode: NotificationPayload : " + m_notificationPayload);
	}

	// Serialize (Internal to Parcel)
	public void writeToParcel(Parcel p_dest, int flags)
	{
		// This order is the contract the Parcel constructor reads back.
		p_dest.writeString(m_fromUserSBCode);
		p_dest.writeString(m_notificationDate);
		p_dest.writeString(m_notificationType);
		p_dest.writeString(m_notificationPayload);
	}

	@Override
	public String toString()
	{
		// Builds "Label : value" pairs separated by ", " with a trailing newline; a null payload
		// gives ", NotificationPayload : null".
		String szEventData = "";
		szEventData += "FromUserSBCode : " + m_fromUserSBCode;
		szEventData += ", NotificationDate : " + m_notificationDate;
		szEventData += ", NotificationType : " + m_notificationType;
		szEventData += ", NotificationPayload : " + m_notificationPayload;
		szEventData += "\n";
		return szEventData;
	}

	@Override
	public int describeContents()
	{
		// Returns 0, declaring that the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Plain accessors follow, one getter and setter per field, with no validation.
	 */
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

	public String GetNotificationPayload()
	{
		return m_notificationPayload;
	}

	public void SetNotificationPayload(String p_szValue)
	{
		m_notificationPayload = p_szValue;
	}
}
