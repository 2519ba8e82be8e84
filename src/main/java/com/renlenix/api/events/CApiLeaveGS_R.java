/*
 * Event of type API_EVENT_TYPE_LEAVE_GS_R, marked as a database event by every constructor,
 * carrying a GS code, a deleted flag, and a GS name and type. The buffer constructor fills only
 * the code and the flag from V1 and V2, so name and type stay null until set or read from a
 * Parcel. The Parcel constructor and Serialize(Parcel) move all four in one order: code, flag,
 * name, type.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiLeaveGS_R extends CApiEvent{
	
	
	private String m_gSSBCode;
	private boolean m_gSDeleted;
	private String m_gsName;
	private String m_gsType;
	
	
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////
	
	public CApiLeaveGS_R(){
		super(CApiEventTypes.API_EVENT_TYPE_LEAVE_GS_R, false);
		SetDataBaseEvent(true);
	}
	
	public CApiLeaveGS_R(CApiBufferInterface Buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_LEAVE_GS_R,false);
		// RequestId is read before V1, so a failing ReadInt stops construction first.
		SetRequestId(Buffer.ReadInt("RequestId"));
		SetDataBaseEvent(true);
		
		// V1 and V2 are both required; a failed read of either throws RenleNixException out of the
		// constructor.
		m_gSSBCode = Buffer.ReadString("V1");
		m_gSDeleted = Buffer.ReadBool("V2");
	}

	
	public CApiLeaveGS_R(Parcel Buffer){
		super(Buffer);
		SetDataBaseEvent(true);
		m_gSSBCode = Buffer.readString();
		// The flag takes one byte, and only the value 1 reads as true, matching the 1 or 0 written
		// by Serialize(Parcel).
		m_gSDeleted = Buffer.readByte() == 1 ? true : false;
		m_gsName = Buffer.readString();
		m_gsType = Buffer.readString();
	}
	
	
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_LEAVE_GS_R";
	}
	
	
	@Override
	public void Serialize(Parcel Buffer, int flags) {
		SerializeHeader(Buffer, flags);
		Buffer.writeString(m_gSSBCode);
		Buffer.writeByte((byte)(m_gSDeleted ? 1 :0));
		Buffer.writeString(m_gsName);
		Buffer.writeString(m_gsType);
	}
	
	
	
	

	public String GetGSSBCode() {
		return m_gSSBCode;
	}

	public void SetGSSBCode(String gSSBCode) {
		m_gSSBCode = gSSBCode;
	}

	public boolean GetGSDeleted() {
		return m_gSDeleted;
	}

	public void SetGSDeleted(boolean gSDeleted) {
		m_gSDeleted = gSDeleted;
	}

	public String GetGSName() {
		return m_gsName;
	}

	public void SetGSName(String gsName) {
		m_gsName = gsName;
	}

	public String GetGSType() {
		return m_gsType;
	}

	public void SetGSType(String gsType) {
		m_gsType = gsType;
	};
}
