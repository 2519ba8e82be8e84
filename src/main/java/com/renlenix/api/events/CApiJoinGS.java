/*
 * Builds a request to join a group spot, sent to the path from GetWebServiceUrl with only the
 * group spot code. The pending-requests flag is carried by the two-argument constructor and the
 * Parcel form, where it is written as an int 1 or 0. The buffer form writes and reads GSSBCode
 * alone, so an event built from a buffer has the flag false.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiJoinGS extends CApiEvent
{
	private String m_gSSBCode;
	private	boolean	m_bAddToPendingRequests;

	public CApiJoinGS()
	{
		super(CApiEventTypes.API_EVENT_TYPE_JOIN_GS,false);
		SetDataBaseEvent(true);
	}

	public CApiJoinGS(CApiBufferInterface data) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_JOIN_GS,false);
		SetRequestId(data.ReadInt("RequestId"));

		m_gSSBCode	= data.ReadString("GSSBCode");
	}

	public CApiJoinGS(String GSSBCode, boolean addToPendingRequests)
	{
		super(CApiEventTypes.API_EVENT_TYPE_JOIN_GS,false);
		SetDataBaseEvent(true);
		m_gSSBCode = GSSBCode;
		m_bAddToPendingRequests = addToPendingRequests;
	}

	public CApiJoinGS(Parcel in)
	{
		super(in);
		SetDataBaseEvent(true);

		m_gSSBCode = in.readString();
		// Any nonzero int reads as true, and Serialize writes 1 for true and 0 for false.
		m_bAddToPendingRequests = in.readInt() != 0;
	}

	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_JOIN_GS";
	}

	public String GetWebServiceUrl()
	{
		return "/commands/joinGS.php";
	}

	public int Serialize(CApiBufferInterface serializeBuffer) throws RenleNixException
	{
		SerializeHeader(serializeBuffer);

		serializeBuffer.Write("GSSBCode",m_gSSBCode);

		return serializeBuffer.Flush();
	}

	public void Serialize(Parcel dest, int flags)
	{
		SerializeHeader(dest,flags);

		dest.writeString(m_gSSBCode);
		dest.writeInt(m_bAddToPendingRequests?1:0);
	}

	public String GetGSSBCode(){
		return m_gSSBCode;
	}

	public void SetGSSBCode(String gSSBCode){
		this.m_gSSBCode = gSSBCode;
	}

	public boolean GetAddToPendingRequests() { return m_bAddToPendingRequests; }

	public void SetAddToPendingRequests(boolean add) { m_bAddToPendingRequests = add; }
}
