/*
 * Event of type API_EVENT_TYPE_LEAVE_GS naming one GS by its SB code; its GetWebServiceUrl returns
 * /commands/leaveGS.php. The keyed buffer form holds only the header and GSSBCode, while the
 * Parcel form also carries m_addToPendingRequests. That flag therefore survives a Parcel round
 * trip but not the buffer one. The no-argument, two-argument and Parcel constructors mark it as a
 * database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiLeaveGS extends CApiEvent{
	
	
	
	private String m_gSSBCode;
	/**
	 * False unless set through the two-argument constructor, the Parcel or the setter.
	 */
	private boolean m_addToPendingRequests;
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////
	
	public CApiLeaveGS(){
		super(CApiEventTypes.API_EVENT_TYPE_LEAVE_GS, false);
		SetDataBaseEvent(true);
	}
	
	public CApiLeaveGS(CApiBufferInterface Buffer) throws RenleNixException{
		super(CApiEventTypes.API_EVENT_TYPE_LEAVE_GS,false);
		SetRequestId(Buffer.ReadInt("RequestId"));
		// RequestId is read before GSSBCode; a RenleNixException from either read leaves the
		// constructor.
		m_gSSBCode = Buffer.ReadString("GSSBCode");
	}
	
	
	public CApiLeaveGS(String GSSBCode, boolean addToPendingRequests){
		super(CApiEventTypes.API_EVENT_TYPE_LEAVE_GS, false);
		SetDataBaseEvent(true);
		m_gSSBCode = GSSBCode;
		m_addToPendingRequests = addToPendingRequests;
	}
	
	public CApiLeaveGS(Parcel Buffer){
		super(Buffer);
		SetDataBaseEvent(true);
		m_gSSBCode = Buffer.readString();
		// Any nonzero int reads as true. Serialize(Parcel) writes 1 or 0, so the flag round-trips.
		m_addToPendingRequests = Buffer.readInt() != 0;
	}
	
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_LEAVE_GS";
	}
	
	
	
	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/leaveGS.php";
	}
	
	
	
	@Override
	public int Serialize(CApiBufferInterface Buffer) throws RenleNixException 
	{
		SerializeHeader(Buffer);
		Buffer.Write("GSSBCode", m_gSSBCode);
		return Buffer.Flush();
	}

	@Override
	public void Serialize(Parcel Buffer, int flags) {
		SerializeHeader(Buffer, flags);
		Buffer.writeString(m_gSSBCode);
		Buffer.writeInt(m_addToPendingRequests ? 1 : 0);
	}
	
	
	
	
	
	
	public String GetGSSBCode() {
		return m_gSSBCode;
	}
	public void SetGSSBCode(String gSSBCode) {
		m_gSSBCode = gSSBCode;
	}
	public boolean GetAddToPendingRequests() {
		return m_addToPendingRequests;
	}
	public void SetAddToPendingRequests(boolean addToPendingRequests) {
		m_addToPendingRequests = addToPendingRequests;
	};

}
