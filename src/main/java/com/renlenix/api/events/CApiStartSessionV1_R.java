/*
 * Holds the server's reply to a start-session request: the session id, lists of pending unread and
 * notification data, session dates, and several optional blocks such as cloud dirty data, the
 * user's own profile, the domain list and storage access data. The buffer constructor reads keys
 * V1 to V14. A failure on V1 to V7 aborts construction, while most later keys fall back to null,
 * or to "0" for V8. The Parcel constructor and Serialize(Parcel) mirror each other field for
 * field. Each nullable nested object is preceded by an int presence flag. Both constructors mark
 * the event as a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.mycloud.MyCloudDirtyDataSt;
import com.renlenix.coms.JsonParser;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

//-----------------------------------------------------------------------------
// CApiStartSessionV1_R
//-----------------------------------------------------------------------------
public class CApiStartSessionV1_R extends CApiEvent {
	public CApiStartSessionV1_R() {
		super( CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1_R, false );
	}
	@Override
	public String GetStrEventType() { return "API_EVENT_TYPE_START_SESSION_V1_R"; }
	
	/**
	 * Reached through the overridden GetSessionId and SetSessionId, so base-class code that asks
	 * for the session id gets this value.
	 */
	private String m_sessionId;
	
	private ArrayList<UnreadUnicastMessageDataSt> m_unreadUnicastMessageDataList;
	private ArrayList<R1NotificationDataSt> m_r1NotificationDataList;
	private ArrayList<R2NotificationDataSt> m_r2NotificationDataList;
	private String m_currSessionDate;
	private String m_lastSessionDate;
	private String m_newsFeedNotifications;
	private String m_lastInvalidValidTokenDate;
	private MyCloudDirtyDataSt m_myCloudDirtyData;
	private UserFullProfileDataSt m_ownProfile;
	private String m_agendaTimestamp;
    private ArrayList<String> m_domains;
    private String m_agendaMode;
	private StorageAccessDataSt storageAccessData_;

	

	public CApiStartSessionV1_R( CApiBufferInterface buffer ) throws RenleNixException {
		super( CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1_R, buffer );
		// Keys "V1".."V7" are required. A failed read leaves the constructor as a
		// RenleNixException.
		m_sessionId = buffer.ReadString("V1");
		// Each list is parsed by its own type's DeSerialize from keys V2, V3 and V4. Exceptions
		// from these calls are not caught here.
		m_unreadUnicastMessageDataList = UnreadUnicastMessageDataSt.DeSerialize(buffer, "V2", true);
		m_r1NotificationDataList = R1NotificationDataSt.DeSerialize(buffer, "V3", true);
		m_r2NotificationDataList = R2NotificationDataSt.DeSerialize(buffer, "V4", true);
		m_currSessionDate = buffer.ReadString("V5");
		m_lastSessionDate = buffer.ReadString("V6");
		m_newsFeedNotifications = buffer.ReadString("V7");
		// Any exception while reading V8 stores the string "0" rather than null, so callers always
		// get a non-null value from this constructor.
		try{ m_lastInvalidValidTokenDate = buffer.ReadString("V8"); }
		catch(Exception e) {m_lastInvalidValidTokenDate = "0";}
		// Only JSONException is caught here, which leaves the field null. Other exceptions from
		// reading V9 pass out of the constructor.
		try{ m_myCloudDirtyData = new MyCloudDirtyDataSt(buffer.ReadString( "V9" ));}
		catch(JSONException e) {e.printStackTrace(); m_myCloudDirtyData = null;}
		// "V10" holds the own profile as JSON. A RenleNixException during read or parse leaves it
		// null.
		try {JsonParser buff = new JsonParser(); buff.InitializeResponse(buffer.ReadString("V10"));m_ownProfile = new UserFullProfileDataSt(buff);}
		catch(RenleNixException e) {e.printStackTrace(); m_ownProfile = null;}
		// V11 and V13 fall back to null when their read throws RenleNixException.
		try{ m_agendaTimestamp = buffer.ReadString("V11"); }
        catch(RenleNixException e) {m_agendaTimestamp = null;}
        try{
            // V12 holds JSON array text, and each element is cast to String. For example,
            // ["a","b"] gives the list [a, b]. A read or parse failure leaves m_domains null, not
            // empty, even after some elements were added.
            JSONArray arr = new JSONArray(buffer.ReadString("V12"));
            m_domains = new ArrayList<>();
            for(int i = 0; i < arr.length(); i++)
                m_domains.add((String) arr.get(i));
        }
        catch(RenleNixException e) {e.printStackTrace(); m_domains = null;}
        catch(JSONException e) {e.printStackTrace(); m_domains = null;}
        
        try{ m_agendaMode = buffer.ReadString("V13"); }
        catch(RenleNixException e) {m_agendaMode = null;}

		// Any exception while reading or parsing V14 leaves storageAccessData_ null.
		try {
			JsonParser buff = new JsonParser();
			buff.InitializeResponse(buffer.ReadString("V14"));
			storageAccessData_ = new StorageAccessDataSt(buff);
		} catch (Exception e) {
			e.printStackTrace();
			storageAccessData_ = null;
		}
		// Set only after all reads succeed. If an earlier required read throws, the flag is never
		// set because no object is built.
		SetDataBaseEvent(true);

	}
	
	/**
	 * Fields are read in the order Serialize writes them.
	 */
	public CApiStartSessionV1_R( Parcel buffer ) {
		super( buffer );
		// Here the flag is set right after the header, before any field read, unlike the buffer
		// constructor.
		SetDataBaseEvent(true);
		m_sessionId = buffer.readString();
		m_unreadUnicastMessageDataList = new ArrayList<UnreadUnicastMessageDataSt>();
		buffer.readTypedList( m_unreadUnicastMessageDataList, UnreadUnicastMessageDataSt.CREATOR );
		m_r1NotificationDataList = new ArrayList<R1NotificationDataSt>();
		buffer.readTypedList( m_r1NotificationDataList, R1NotificationDataSt.CREATOR );
		m_r2NotificationDataList = new ArrayList<R2NotificationDataSt>();
		buffer.readTypedList( m_r2NotificationDataList, R2NotificationDataSt.CREATOR );
		m_currSessionDate = buffer.readString();
		m_lastSessionDate = buffer.readString();
		m_newsFeedNotifications = buffer.readString();
		m_lastInvalidValidTokenDate = buffer.readString();
		// Reads the 1/0 presence flag written by Serialize. 0 gives null, and any nonzero value
		// reads the nested object from the same Parcel, so a missing flag would shift every later
		// read.
		m_myCloudDirtyData = buffer.readInt() != 0 ? new MyCloudDirtyDataSt(buffer) : null;
		m_ownProfile = buffer.readInt() != 0 ? new UserFullProfileDataSt(buffer) : null;
		m_agendaTimestamp = buffer.readString();
		// createStringArrayList returns null when a null list was written, so a null m_domains
		// survives the Parcel round trip.
		m_domains = buffer.createStringArrayList();
		m_agendaMode = buffer.readString();
		storageAccessData_ = buffer.readInt() != 0 ? new StorageAccessDataSt(buffer) : null;
	}

	@Override
	public void Serialize( Parcel buffer, int iProtocol ) {
		SerializeHeader( buffer, iProtocol );
		buffer.writeString( m_sessionId );
		buffer.writeTypedList( m_unreadUnicastMessageDataList );
		buffer.writeTypedList( m_r1NotificationDataList );
		buffer.writeTypedList( m_r2NotificationDataList );
		buffer.writeString( m_currSessionDate );
		buffer.writeString( m_lastSessionDate );
		buffer.writeString( m_newsFeedNotifications );
		buffer.writeString( m_lastInvalidValidTokenDate );
		// The flag is written even for null objects so the reader knows whether a payload follows.
		// The pattern repeats for the profile and the storage data.
		buffer.writeInt(m_myCloudDirtyData != null ? 1 : 0);
		if(m_myCloudDirtyData != null) m_myCloudDirtyData.writeToParcel(buffer,iProtocol);
		buffer.writeInt(m_ownProfile != null ? 1 : 0);
		if(m_ownProfile != null) m_ownProfile.writeToParcel(buffer, iProtocol);
		buffer.writeString( m_agendaTimestamp );
		buffer.writeStringList( m_domains );
		buffer.writeString( m_agendaMode );
		buffer.writeInt(storageAccessData_ != null ? 1 : 0);
		if(storageAccessData_ != null) storageAccessData_.writeToParcel(buffer, iProtocol);
	}

	// Getters-Setters
	@Override
	public String GetSessionId() {
		return m_sessionId;
	}
	@Override
	public void SetSessionId( String sessionId ) {
		m_sessionId = sessionId;	
	}

	public ArrayList<UnreadUnicastMessageDataSt> GetUnreadUnicastMessageDataList() {
		return m_unreadUnicastMessageDataList;
	}
	public void SetUnreadUnicastMessageDataList(ArrayList<UnreadUnicastMessageDataSt> unreadUnicastMessageDataList) {
		m_unreadUnicastMessageDataList = unreadUnicastMessageDataList;	
	}

	public ArrayList<R1NotificationDataSt> GetR1NotificationDataList() {
		return m_r1NotificationDataList;
	}
	public void SetR1NotificationDataList(ArrayList<R1NotificationDataSt> r1NotificationDataList) {
		m_r1NotificationDataList = r1NotificationDataList;	
	}

	public ArrayList<R2NotificationDataSt> GetR2NotificationDataList() {
		return m_r2NotificationDataList;
	}
	public void SetR2NotificationDataList(ArrayList<R2NotificationDataSt> r2NotificationDataList) {
		m_r2NotificationDataList = r2NotificationDataList;	
	}

	public String GetCurrSessionDate() {
		return m_currSessionDate;
	}
	public void SetCurrSessionDate(String currSessionDate) {
		m_currSessionDate = currSessionDate;	
	}

	public String GetLastSessionDate() {
		return m_lastSessionDate;
	}
	public void SetLastSessionDate(String lastSessionDate) {
		m_lastSessionDate = lastSessionDate;	
	}

	public String GetNewsFeedNotifications() {
		return m_newsFeedNotifications;
	}
	public void SetNewsFeedNotifications(String newsFeedNotifications) {
		m_newsFeedNotifications = newsFeedNotifications;	
	}

	public String GetLastInvalidValidTokenDate() {
		return m_lastInvalidValidTokenDate;
	}

	public MyCloudDirtyDataSt getMyCloudDirtyData(){
		return m_myCloudDirtyData;
	}
	
	public UserFullProfileDataSt getOwnProfile(){
		return m_ownProfile;
	}
	
	public String getAgendaTimestamp(){
	    return m_agendaTimestamp;
	}
	
	public ArrayList<String> getDomains(){
        return m_domains;
    }
	
	public String getAgendaMode(){
	    return m_agendaMode;
	}

	public StorageAccessDataSt getStorageAccessData() {
		return storageAccessData_;
	}
	public void setStorageAccessData(StorageAccessDataSt storageAccessData) {
		storageAccessData_ = storageAccessData;
	}

}
