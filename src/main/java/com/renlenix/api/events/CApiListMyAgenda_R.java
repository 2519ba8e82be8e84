/*
 * Event of type API_EVENT_TYPE_LIST_MY_AGENDA_R carrying three lists, of UserSimpleProfileDataSt,
 * GroupSpotDataSt and ApplicationDataSt, plus an agenda timestamp and mode as strings. The buffer
 * constructor reads RequestId, then each list through its element type's DeSerialize under V1 to
 * V3, then the two strings under V4 and V5. The Parcel constructor and Serialize(Parcel) move all
 * five values. Timestamp and mode have getters but no setters, so only the constructors assign
 * them.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiListMyAgenda_R extends CApiEvent{
	
	
	private ArrayList<UserSimpleProfileDataSt> m_userSimpleProfileDataList;
	private ArrayList<GroupSpotDataSt> m_groupSpotDataList;
	private ArrayList<ApplicationDataSt> m_applicationDataList;
	/**
	 * Timestamp and mode are optional in the buffer form and are null when their read throws.
	 */
	private String m_agendaTimestamp;
	private String m_agendaMode;
	
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////
	
	public CApiListMyAgenda_R(){
		super(CApiEventTypes.API_EVENT_TYPE_LIST_MY_AGENDA_R,false);
	}
	
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////
	
	public CApiListMyAgenda_R(CApiBufferInterface Buffer) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_LIST_MY_AGENDA_R,false);
		// RequestId is read first; if ReadInt throws, no list is read.
		SetRequestId(Buffer.ReadInt("RequestId"));
		
		// The lists V1 to V3 are required; a failed read throws RenleNixException out of the
		// constructor.
		m_userSimpleProfileDataList = UserSimpleProfileDataSt.DeSerialize(Buffer, "V1");
		m_groupSpotDataList = GroupSpotDataSt.DeSerialize(Buffer, "V2");
		m_applicationDataList = ApplicationDataSt.DeSerialize(Buffer, "V3");
		
		try
		{
			m_agendaTimestamp = Buffer.ReadString("V4");
		}
		catch (RenleNixException e)
		{
			// Only RenleNixException is caught; any other exception from ReadString still leaves
			// the constructor.
			m_agendaTimestamp = null;
		}

		try
		{
			m_agendaMode = Buffer.ReadString("V5");
		}
		catch (RenleNixException e)
		{
			// Same fallback as the timestamp: a failing V5 read leaves mode null without affecting
			// the lists already parsed.
			m_agendaMode = null;
		}
	}
	
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////
	
	public CApiListMyAgenda_R(Parcel buffer){
		super(buffer);
		// Each list is created fresh before readTypedList fills it. The reads follow the order
		// Serialize writes: users, group spots, applications, then the timestamp and mode.
		m_userSimpleProfileDataList = new ArrayList<UserSimpleProfileDataSt>();
		buffer.readTypedList(m_userSimpleProfileDataList, UserSimpleProfileDataSt.CREATOR);
		m_groupSpotDataList = new ArrayList<GroupSpotDataSt>();
		buffer.readTypedList(m_groupSpotDataList, GroupSpotDataSt.CREATOR);
		m_applicationDataList = new ArrayList<ApplicationDataSt>();
		buffer.readTypedList(m_applicationDataList, ApplicationDataSt.CREATOR);
		m_agendaTimestamp = buffer.readString();
		m_agendaMode = buffer.readString();
	}
	
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_LIST_MY_AGENDA_R";
	}

	
	
	@Override
	public void Serialize(Parcel Buffer, int flags) {
		SerializeHeader(Buffer, flags);
		Buffer.writeTypedList(m_userSimpleProfileDataList);
		Buffer.writeTypedList(m_groupSpotDataList);
		Buffer.writeTypedList(m_applicationDataList);
		// writeString accepts null and readString gives null back, so a missing timestamp or mode
		// survives the Parcel round trip.
		Buffer.writeString(m_agendaTimestamp);
		Buffer.writeString(m_agendaMode);
	}

	
	
	
	
	/**
	 * Returns the stored list itself, so a caller's changes alter this event's data.
	 */
	public ArrayList<UserSimpleProfileDataSt> GetUserSimpleProfileDataList() {
		return m_userSimpleProfileDataList;
	}

	public void SetUserSimpleProfileDataList(
			ArrayList<UserSimpleProfileDataSt> userSimpleProfileDataList) {
		m_userSimpleProfileDataList = userSimpleProfileDataList;
	}

	public ArrayList<GroupSpotDataSt> GetGroupSpotDataList() {
		return m_groupSpotDataList;
	}

	public void SetGroupSpotDataList(ArrayList<GroupSpotDataSt> groupSpotDataList) {
		m_groupSpotDataList = groupSpotDataList;
	}

	public ArrayList<ApplicationDataSt> GetApplicationDataList() {
		return m_applicationDataList;
	}

	public void SetApplicationDataList(ArrayList<ApplicationDataSt> applicationDataList) {
		m_applicationDataList = applicationDataList;
	}

	/**
	 * Returns null when V4 could not be read from the buffer.
	 */
	public String getAgendaTimestamp() {
		return m_agendaTimestamp;
	}

	public String getAgendaMode() {
		return m_agendaMode;
	}
}
