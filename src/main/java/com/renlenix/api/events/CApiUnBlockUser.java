/*
 * Builds a request to unblock the user identified by one SBCode. Over the web service it goes to
 * "/commands/unblockUser.php", with the header followed by the code under the key "SBCode". Over a
 * Parcel it writes the header and then the code, which the Parcel constructor reads back in the
 * same order. Every constructor marks the event as not being a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

//-----------------------------------------------------------------------------
// CApiUnBlockUser
//-----------------------------------------------------------------------------
public class CApiUnBlockUser extends CApiEvent {
	private String m_sBCode;

	public CApiUnBlockUser() {
		super( CApiEventTypes.API_EVENT_TYPE_UN_BLOCK_USER, false );
		SetDataBaseEvent(false);
	}
	
	public CApiUnBlockUser( String SBCode ) { 
		super( CApiEventTypes.API_EVENT_TYPE_UN_BLOCK_USER, false );
		SetDataBaseEvent(false);
		
		m_sBCode = SBCode;
	}
	
	public CApiUnBlockUser ( Parcel buffer ) {
		super( buffer );
		SetDataBaseEvent(false);
		m_sBCode = buffer.readString();
	}
	
	@Override
	// Overrides
	public String GetStrEventType() { return "API_EVENT_TYPE_UN_BLOCK_USER"; }
	
	@Override
	public String GetWebServiceUrl() { return "/commands/unblockUser.php"; }
	
	@Override
	public int Serialize( CApiBufferInterface buffer ) throws RenleNixException {
		SerializeHeader( buffer );
		
		// A code that was never set is written as null.
		buffer.Write( "SBCode", m_sBCode );
		
		return buffer.Flush();
	}
	
	@Override
	public void Serialize( Parcel buffer, int iProtocol ) {
		SerializeHeader( buffer, iProtocol );
		
		buffer.writeString( m_sBCode );
	}

	// Getters-Setters
	public String GetSBCode() {
		return m_sBCode;
	}
	
	public void SetSBCode( String sBCode ) {
		m_sBCode = sBCode;
	}
}
