/*
 * Event of type API_EVENT_TYPE_LIST_MY_AGENDA with one boolean, m_updateWithPhoneAgenda; its
 * GetWebServiceUrl returns /commands/listMyAgenda.php. Serialize(CApiBufferInterface) writes only
 * the header, so the flag is not in the keyed buffer form. It travels only through the Parcel
 * constructor and Serialize(Parcel), as one byte.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiListMyAgenda extends CApiEvent{
	
	
	/**
	 * False when the no-argument constructor is used.
	 */
	private boolean m_updateWithPhoneAgenda;
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////
	
	public CApiListMyAgenda(){
		super(CApiEventTypes.API_EVENT_TYPE_LIST_MY_AGENDA,false);
	}
	
	
	public CApiListMyAgenda(boolean UpdateWithPhoneAgenda){
		super(CApiEventTypes.API_EVENT_TYPE_LIST_MY_AGENDA,false);
		m_updateWithPhoneAgenda = UpdateWithPhoneAgenda;
	}
	
	
	public CApiListMyAgenda(Parcel buffer){
		super(buffer);
		// Only the byte 1 reads as true, matching the 1 or 0 that Serialize(Parcel) writes.
		m_updateWithPhoneAgenda = buffer.readByte() == 1 ? true : false; 
	}
	
	
	
	@Override
	public String GetStrEventType() 
	{
		return "API_EVENT_TYPE_LIST_MY_AGENDA";
	}
	
	
	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/listMyAgenda.php";
	}
	
	
	@Override
	public int Serialize(CApiBufferInterface Buffer) throws RenleNixException 
	{
		SerializeHeader(Buffer);
		// Flush's return value is passed back unchanged; no payload key is written.
		return Buffer.Flush();
	}
	
	
	
	
	
	@Override
	public void Serialize(Parcel Buffer, int flags) {
		SerializeHeader(Buffer, flags);
		Buffer.writeByte((byte)(m_updateWithPhoneAgenda ? 1 : 0));
	}

	
	
	//////////////////////////////////////////////////////
	// GETTERS AND SETTERS                              //
	//////////////////////////////////////////////////////
	
	public boolean GetUpdateWithPhoneAgenda() {
		return m_updateWithPhoneAgenda;
	}
	public void SetUpdateWithPhoneAgenda(boolean updateWithPhoneAgenda) {
		m_updateWithPhoneAgenda = updateWithPhoneAgenda;
	}
}
