/*
 * Builds the command event that asks to block the user named by an SBCode. It writes a header plus
 * that code either to a CApiBufferInterface, for the /commands/blockUser.php path, or to a Parcel.
 * Every constructor marks it as not a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiBlockUser extends CApiEvent
{
	@Override
	public int Serialize(CApiBufferInterface buffer) throws RenleNixException
	{
		SerializeHeader(buffer);
		buffer.Write("SBCode", m_sBCode);
		return buffer.Flush();
	}
	public void Serialize(Parcel buffer, int flags)
	{
		SerializeHeader(buffer, flags);
		buffer.writeString(m_sBCode);
	}
	public CApiBlockUser()
	{
		super(CApiEventTypes.API_EVENT_TYPE_BLOCK_USER, false);
		SetDataBaseEvent(false);
	}
	public CApiBlockUser(String SBCode)
	{
		super(CApiEventTypes.API_EVENT_TYPE_BLOCK_USER, false);
		SetDataBaseEvent(false);
		m_sBCode = SBCode;
	}
	/**
	 * Reads the header through super and then the code, the same order Serialize(Parcel) writes
	 * them.
	 */
	public CApiBlockUser(Parcel buffer)
	{
		super(buffer);
		SetDataBaseEvent(false);
		m_sBCode = buffer.readString();
	}

	public String GetSBCode() {return m_sBCode;}
	public void SetSBCode(String sBCode) {m_sBCode = sBCode;}
	private String m_sBCode;

	public String GetStrEventType() {return "API_EVENT_TYPE_BLOCK_USER";}
	public String GetWebServiceUrl() {return "/commands/blockUser.php";}
}
