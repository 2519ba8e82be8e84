/*
 * Response to the group-spot members request. It holds the creator's SB code, a list of simple
 * member profiles, and a flag for whether the caller created the group spot. The buffer
 * constructor reads RequestId first, then V1, V2 and V3 in that order, and a RenleNixException
 * from any read ends construction. The Parcel constructor and Serialize(Parcel) keep one order:
 * header, string, typed list, one byte.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiGetGroupSpotMembers_R extends CApiEvent {

	private String m_gSCreatorSBCode;
	private ArrayList<UserSimpleProfileDataSt> m_userSimpleProfileDataList;
	private boolean m_isGSCreator;
	
	public CApiGetGroupSpotMembers_R (CApiBufferInterface buffer) throws RenleNixException {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS_R, false);
		
		// The request id is read before any V entry and stored on the event.
		SetRequestId(buffer.ReadInt("RequestId"));
		SetDataBaseEvent(false);
		
		m_gSCreatorSBCode = buffer.ReadString(
				"V1");
		m_userSimpleProfileDataList = UserSimpleProfileDataSt.DeSerialize(buffer, 
				"V2");
		m_isGSCreator = buffer.ReadBool(
				"V3");
	}
	
	public CApiGetGroupSpotMembers_R(Parcel buffer) {
		super(buffer);
		
		SetDataBaseEvent(false);
		
		m_gSCreatorSBCode = buffer.readString();
		// The list must exist before readTypedList, which fills the list passed to it.
		m_userSimpleProfileDataList = new ArrayList<UserSimpleProfileDataSt>();		
		buffer.readTypedList(m_userSimpleProfileDataList, UserSimpleProfileDataSt.CREATOR);
		// The flag travels as a byte: 1 reads back as true, and any other byte value, not only 0,
		// reads back as false.
		m_isGSCreator = (buffer.readByte() == (byte)1);
	}
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS_R";
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags) {
		
		SerializeHeader(buffer, flags);
		
		buffer.writeString(m_gSCreatorSBCode);
		buffer.writeTypedList(m_userSimpleProfileDataList);
		buffer.writeByte((byte)(m_isGSCreator ? 1 : 0));
	}
	
	public CApiGetGroupSpotMembers_R() {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_GROUP_SPOT_MEMBERS_R, false);
		
		SetDataBaseEvent(false);
	}
	
	public String GetGSCreatorSBCode()
	{
		return m_gSCreatorSBCode;
	}
	
	public void SetGSCreatorSBCode(String gSCreatorSBCode)
	{
		m_gSCreatorSBCode = gSCreatorSBCode;
	}
	
	public ArrayList<UserSimpleProfileDataSt> GetUserSimpleProfileDataList()
	{
		return m_userSimpleProfileDataList;
	}
	
	public void SetUserSimpleProfileDataList(ArrayList<UserSimpleProfileDataSt> userSimpleProfileDataList)
	{
		m_userSimpleProfileDataList = userSimpleProfileDataList;
	}
	
	public boolean GetIsGSCreator()
	{
		return m_isGSCreator;
	}
	
	public void SetIsGSCreator(boolean isGSCreator)
	{
		m_isGSCreator = isGSCreator;
	}
	
}
