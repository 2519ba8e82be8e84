/*
 * Builds the request that stores one integer contact-list setting on the server and carries it
 * between processes. The value is sent under the key listContactsSetting and parceled as a single
 * int after the header. Every constructor sets the database-event flag false.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSetListContactsSettings extends CApiEvent
{
	/**
	 * The integer is passed through unchanged; this class gives no meaning to its values or bits.
	 */
	private int m_settings;
	
	public CApiSetListContactsSettings()
	{
		super(CApiEventTypes.API_EVENT_TYPE_SET_LIST_CONTACTS_SETTINGS, false);
		SetDataBaseEvent(false);
	}

	public CApiSetListContactsSettings(int Settings)
	{
		super(CApiEventTypes.API_EVENT_TYPE_SET_LIST_CONTACTS_SETTINGS, false);
		SetDataBaseEvent(false);

		m_settings = Settings;
	}

	public CApiSetListContactsSettings(Parcel buffer)
	{
		super(buffer);
		// Called after super(buffer) so the false wins over whatever the base constructor set.
		SetDataBaseEvent(false);
		m_settings = buffer.readInt();
	}

	@Override
	public String GetStrEventType() 
	{
		return "API_EVENT_TYPE_SET_LIST_CONTACTS_SETTINGS";
	}
	
	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/setUserListContactSetting.php";
	}

	@Override
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException
	{
		SerializeHeader(buffer);
		buffer.Write("listContactsSetting", m_settings);
        return buffer.Flush();
	}

	@Override
	public void Serialize(Parcel buffer, int flags)
	{	
		SerializeHeader(buffer, flags);
		buffer.writeInt(m_settings);
	}

	public int GetSettings() 
	{
		return m_settings;
	}

	public void SetSettings(int settings) 
	{
		this.m_settings = settings;
	}
}
