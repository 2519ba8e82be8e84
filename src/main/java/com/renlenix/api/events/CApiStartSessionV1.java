/*
 * Builds the outgoing start-session request. A caller sets the fields through the setters, and
 * then Serialize(CApiBufferInterface) writes the header followed by each field under a fixed key,
 * returning whatever the buffer's Flush returns. Fields that were never set go out at their Java
 * defaults: null strings and lists, 0 for the numbers. The setters and getters only hold values
 * between creation and serialization. No other state is shared.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

//-----------------------------------------------------------------------------
// CApiStartSessionV1
//-----------------------------------------------------------------------------
public class CApiStartSessionV1 extends CApiEvent {
	/**
	 * Each field maps to one key in Serialize. Several keys differ from the field names, so check
	 * the key strings there when renaming anything.
	 */
	private String m_userEmail;
    private int m_sBVersion;
    private String m_activationCode;
    private ArrayList<String> m_requiredSessionStartNotifications;
    private ArrayList<String> m_sBCodesToFilter;
    private String m_sinceDate;
    private String m_nfTimestamp;
	private String m_language;
	
	/**
	 * Latitude and longitude default to 0.0 if never set, and that is the value they are written
	 * with.
	 */
	private double m_latitude;
    private double m_longitude;
    private String m_sessionToken;
    private int m_sessionDevice;
    private String m_deviceIdentifier;
    private String m_deviceEmail;
    private String m_myCloudLastUpdatedTimeJSonString;
    /**
     * Kept as an int rather than a boolean so it is written as the integer 1 or 0 under
     * "resetUserActivationCode". setResetActivationCode and getResetActivationCode convert to and
     * from it.
     */
    private int m_resetActivationCode;
	
	public CApiStartSessionV1() {
		super( CApiEventTypes.API_EVENT_TYPE_START_SESSION_V1, false );
	}

	@Override
	// Overrides
	public String GetStrEventType() { return "API_EVENT_TYPE_START_SESSION_V1"; }
	
	@Override
	public int Serialize( CApiBufferInterface buffer ) throws RenleNixException {
		// Header first, then the fields. The wire names are the key strings, not the field names:
		// m_activationCode goes out as "userActivationCode", m_deviceIdentifier as "DeviceUDID"
		// and m_myCloudLastUpdatedTimeJSonString as "cloudTimestampsJSON".
		SerializeHeader( buffer );

		buffer.Write( "userEmail", m_userEmail );
		buffer.Write( "SBVersion", m_sBVersion );
		buffer.Write("userActivationCode", m_activationCode);
		buffer.Write("requiredSessionStartNotifications", m_requiredSessionStartNotifications);
		buffer.Write("sBCodesToFilter", m_sBCodesToFilter);
		buffer.Write( "sinceDate", m_sinceDate);
		buffer.Write( "nfTimestamp", m_nfTimestamp);
		buffer.Write( "language", m_language);
		
		buffer.Write("latitude", m_latitude );
		buffer.Write("longitude", m_longitude);
		buffer.Write("sessionToken", m_sessionToken);
		buffer.Write("sessionDevice", m_sessionDevice );
		buffer.Write("DeviceUDID", m_deviceIdentifier);
		buffer.Write("deviceEmail", m_deviceEmail);
		buffer.Write("cloudTimestampsJSON", m_myCloudLastUpdatedTimeJSonString);
		buffer.Write("resetUserActivationCode", m_resetActivationCode);

		// The return value is whatever Flush gives back, passed through unchanged.
		return buffer.Flush();
	}

	@Override
	public void Serialize( Parcel buffer, int iProtocol ) {
	}
	
	// Getters-Setters
	public String GetUserEmail() {
		return m_userEmail;
	}
	
	public void SetUserEmail( String userEmail ) {
		m_userEmail = userEmail;	
	}
	
	public int GetSBVersion() {
		return m_sBVersion;
	}
	
	public void SetSBVersion( int sBVersion ) {
		m_sBVersion = sBVersion;
	}
	
	public String GetActivationCode() {
		return m_activationCode;
	}
	
	public void SetActivationCode( String activationCode ) {
		m_activationCode = activationCode;	
	}
	
	public ArrayList<String> GetRequiredSessionStartNotifications() {
		return m_requiredSessionStartNotifications;
	}
	
	public void SetRequiredSessionStartNotifications(ArrayList<String> requiredSessionStartNotifications) {
		m_requiredSessionStartNotifications = requiredSessionStartNotifications;	
	}
	
	public ArrayList<String> GetSBCodesToFilter() {
		return m_sBCodesToFilter;
	}
	
	public void SetSBCodesToFilter(ArrayList<String> sBCodesToFilter) {
		m_sBCodesToFilter = sBCodesToFilter;
	}
	
	public String GetSinceDate() {
		return m_sinceDate;
	}
	
	public void SetSinceDate(String sinceDate) {
		m_sinceDate = sinceDate;
	}
	
	public String GetNfTimestamp() {
		return m_nfTimestamp;
	}
	
	public void SetNfTimestamp(String nfTimestamp) {
		m_nfTimestamp = nfTimestamp;
	}
	
	public String GetLanguage() {
		return m_language;
	}
	
	public void SetLanguage(String language) {
		m_language = language;
	}
	
	public double GetLatitude() {
        return m_latitude;
    }

    public void SetLatitude(double latitude) {
        m_latitude = latitude;
    }

    public double GetLongitude() {
        return m_longitude;
    }

    public void SetLongitude(double longitude) {
        m_longitude = longitude;
    }

    public String GetSessionToken() {
        return m_sessionToken;
    }

    public void SetSessionToken(String sessionToken) {
        m_sessionToken = sessionToken;
    }

    public int GetSessionDevice() {
        return m_sessionDevice;
    }

    public void SetSessionDevice(int sessionDevice) {
        m_sessionDevice = sessionDevice;
    }
    
    /**
     * These setters use lowercase names and have no matching getters, so their values are only
     * read back through Serialize.
     */
    public void setDeviceIdentifier(String deviceIdentifier){
    	m_deviceIdentifier = deviceIdentifier;
    }
    
    public void setDeviceEmail(String deviceEmail){
    	m_deviceEmail = deviceEmail;
    }

    /**
     * Stores the JSON text as given, with no parsing or checking. It is written unchanged under
     * "cloudTimestampsJSON".
     */
    public void setMyCloudLastUpdatedTimeArray(String  myCloudLastUpdateTimesArray){
    	m_myCloudLastUpdatedTimeJSonString = myCloudLastUpdateTimesArray;
    }
    
    public void setResetActivationCode(boolean resetActivationCode){
    	m_resetActivationCode = resetActivationCode ? 1 : 0;
    }
    /**
     * Any nonzero value reads as true, for example 2 gives true. Only 0 gives false.
     */
    public boolean getResetActivationCode(){
    	return m_resetActivationCode != 0 ? true : false;
    }

    
}
