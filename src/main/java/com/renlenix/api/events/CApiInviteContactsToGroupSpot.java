/*
 * Builds a request that sends a list of contact codes and a group spot code to the path from
 * GetWebServiceUrl. The buffer form writes them under the keys SBCodeList and GSSBCode, and the
 * Parcel form writes them as a string list followed by one string. Every constructor calls
 * SetDataBaseEvent(false), the Parcel one after super(in).
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiInviteContactsToGroupSpot extends CApiEvent
{
	private	ArrayList<String>	m_sBCodeList;
	private	String				m_gSSBCode;

	public CApiInviteContactsToGroupSpot()
	{
		super(CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT,false);
		SetDataBaseEvent(false);
	}

	public CApiInviteContactsToGroupSpot(ArrayList<String> SBCodeList,String GSSBCode)
	{
		super(CApiEventTypes.API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT,false);
		SetDataBaseEvent(false);

		m_sBCodeList = SBCodeList;
		m_gSSBCode = GSSBCode;
	}

	public CApiInviteContactsToGroupSpot(Parcel in)
	{
		super(in);
		// Called after super(in), so this event ends up with the flag false whatever the header
		// restore left in place.
		SetDataBaseEvent(false);

		m_sBCodeList = new ArrayList<String>();
		in.readStringList(m_sBCodeList);
		m_gSSBCode = in.readString();
	}

	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_INVITE_CONTACTS_TO_GROUP_SPOT";
	}

	public String GetWebServiceUrl()
	{
		return "/commands/sendGSInvitation.php";
	}

	/**
	 * Writes the header and both fields, then returns what Flush reports; a RenleNixException from
	 * any write goes to the caller.
	 */
	public int Serialize(CApiBufferInterface serializeBuffer) throws RenleNixException
	{
		SerializeHeader(serializeBuffer);

		serializeBuffer.Write("SBCodeList",m_sBCodeList);
		serializeBuffer.Write("GSSBCode",m_gSSBCode);

		return serializeBuffer.Flush();
	}

	public void Serialize(Parcel dest, int flags)
	{
		SerializeHeader(dest,flags);

		dest.writeStringList(m_sBCodeList);
		dest.writeString(m_gSSBCode);
	}

	public ArrayList<String> GetSBCodeList(){
		return m_sBCodeList;
	}

	public void SetSBCodeList(ArrayList<String> sBCodeList){
		this.m_sBCodeList = sBCodeList;
	}

	public String GetGSSBCode(){
		return m_gSSBCode;
	}

	public void SetGSSBCode(String gSSBCode){
		this.m_gSSBCode = gSSBCode;
	}
}
