/*
 * Event of type API_EVENT_TYPE_LINK_PHONE carrying an int country code and a phone string; its
 * GetWebServiceUrl returns /commands/linkPhoneToAccount.php. Serialize(CApiBufferInterface) writes
 * the header and then the keys userCountryCode and userPhone. The Parcel constructor and
 * Serialize(Parcel) move the country code first and the phone second.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiLinkPhone extends CApiEvent{
	
	
	private String m_phone;
	/**
	 * Stays 0, and m_phone stays null, when the no-argument constructor is used.
	 */
	private int m_countryCode;
	
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////
	
	public CApiLinkPhone()
	{
		super(CApiEventTypes.API_EVENT_TYPE_LINK_PHONE,false);
	}
	
	
	/**
	 * Arguments come country code first, the reverse of the field declaration order.
	 */
	public CApiLinkPhone(int CountryCode, String Phone){
		super(CApiEventTypes.API_EVENT_TYPE_LINK_PHONE,false);
		m_countryCode = CountryCode;
		m_phone = Phone;
	}
	
	
	
	public CApiLinkPhone(Parcel buffer){
		super(buffer);
		// The int must be read before the string, in the order Serialize(Parcel) writes them.
		m_countryCode = buffer.readInt();
		m_phone = buffer.readString();
	}
	
	
	@Override
	public String GetStrEventType() 
	{
		return "API_EVENT_TYPE_LINK_PHONE";
	}
	
	
	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/linkPhoneToAccount.php";
	}
	
	
	@Override
	public int Serialize(CApiBufferInterface Buffer) throws RenleNixException 
	{
		SerializeHeader(Buffer);
		Buffer.Write("userCountryCode", m_countryCode);
		Buffer.Write("userPhone", m_phone);
		return Buffer.Flush();
	}

	@Override
	public void Serialize(Parcel Buffer, int flags) {
		SerializeHeader(Buffer, flags);
		Buffer.writeInt(m_countryCode);
		Buffer.writeString(m_phone);
	}

	
	
	//////////////////////////////////////////////////////
	// GETTERS AND SETTERS                              //
	//////////////////////////////////////////////////////
	
	public int GetCountryCode() {
		return m_countryCode;
	}
	public void SetCountryCode(int countryCode) {
		m_countryCode = countryCode;
	}
	public String GetPhone() {
		return m_phone;
	}
	public void SetPhone(String phone) {
		m_phone = phone;
	};
}
