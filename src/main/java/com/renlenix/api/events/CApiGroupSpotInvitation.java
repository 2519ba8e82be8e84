/*
 * Carries a group spot invitation notification as eight string fields, built empty, from a keyed
 * buffer, from explicit values or from a Parcel. The buffer constructor requires keys V1 to V5 and
 * reads V11 to V13 as optional, so the key numbers jump from V5 to V11. Serialize writes the
 * header and then the eight strings in the order the Parcel constructor reads them back.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiGroupSpotInvitation extends CApiEvent
{
	/**
	 * Keys V1 to V5 fill the first five fields in declaration order.
	 */
	private	String	m_gSSBCode;
	private	String	m_name;
	private	String	m_description;
	private	String	m_gSCreatorSBCode;
	private	String	m_gSType;
	private	String	m_gSMode;
	private	String	m_gSScope;
	private	String	m_gSNotifications;
	
	public CApiGroupSpotInvitation()
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_SPOT_INVITATION,false);
	}
	
	public CApiGroupSpotInvitation(CApiBufferInterface data) throws RenleNixException
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_SPOT_INVITATION,data);
		
		// Keys V1 to V5 are required; a RenleNixException from any of them leaves the constructor.
		m_gSSBCode			= data.ReadString("V1");
		m_name				= data.ReadString("V2");
		m_description		= data.ReadString("V3");
		m_gSCreatorSBCode	= data.ReadString("V4");
		m_gSType			= data.ReadString("V5");
		// Keys V11 to V13 are optional. Every Throwable is caught here, not only
		// RenleNixException, so any failure leaves that field null.
		try { m_gSMode			= data.ReadString("V11"); }		catch(Throwable e){}
		try { m_gSScope			= data.ReadString("V12"); }		catch(Throwable e){}
		try { m_gSNotifications	= data.ReadString("V13"); }		catch(Throwable e){}
	}
	
	/**
	 * The last three parameters fill the fields that come from the optional keys V11 to V13 in the
	 * buffer form.
	 */
	public CApiGroupSpotInvitation(String GSSBCode,String Name,String Description,
								String GSCreatorSBCode,String GSType,String GSMode, String GSScope, String GSNotifications)
	{
		super(CApiEventTypes.API_EVENT_TYPE_NOTIFY_GROUP_SPOT_INVITATION,false);
		
		m_gSSBCode			= GSSBCode;
		m_name				= Name;
		m_description		= Description;
		m_gSCreatorSBCode	= GSCreatorSBCode;
		m_gSType			= GSType;
		m_gSMode			= GSMode;
		m_gSScope			= GSScope;
		m_gSNotifications	= GSNotifications;
	}
	
	/**
	 * Reads after the header in the order Serialize writes; both methods must change together or
	 * later fields pick up the wrong strings.
	 */
	public CApiGroupSpotInvitation(Parcel in)
	{
		super(in);
		
		m_gSSBCode			= in.readString();
		m_name				= in.readString();
		m_description		= in.readString();
		m_gSCreatorSBCode	= in.readString();
		m_gSType			= in.readString();
		m_gSMode			= in.readString();
		m_gSScope			= in.readString();
		m_gSNotifications	= in.readString();
	}

	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_NOTIFY_GROUP_SPOT_INVITATION";
	}
	
	public void Serialize(Parcel dest, int flags)
	{
		SerializeHeader(dest,flags);
		
		dest.writeString(m_gSSBCode);
		dest.writeString(m_name);
		dest.writeString(m_description);
		dest.writeString(m_gSCreatorSBCode);
		dest.writeString(m_gSType);
		dest.writeString(m_gSMode);
		dest.writeString(m_gSScope);
		dest.writeString(m_gSNotifications);
	}
	
	public String GetGSSBCode(){
		return m_gSSBCode;
	}

	public void SetGSSBCode(String gSSBCode){
		this.m_gSSBCode = gSSBCode;
	}

	public String GetName(){
		return m_name;
	}

	public void SetName(String name){
		this.m_name = name;
	}

	public String GetDescription(){
		return m_description;
	}
	public void SetDescription(String description){
		this.m_description = description;
	}

	public String GetGSCreatorSBCode(){
		return m_gSCreatorSBCode;
	}

	public void SetGSCreatorSBCode(String gSCreatorSBCode){
		this.m_gSCreatorSBCode = gSCreatorSBCode;
	}

	public String GetGSType(){
		return m_gSType;
	}

	public void SetGSType(String gSType){
		this.m_gSType = gSType;
	}
	
	public String GetGSMode(){
		return m_gSMode;
	}
	public void SetGSMode(String gsMode){
		this.m_gSMode = gsMode;
	}
	public String GetGSScope(){
		return m_gSScope;
	}
	public void SetGSScope(String gSScope){
		this.m_gSScope = gSScope;
	}
	/**
	 * This field has a getter but no setter, so only the constructors assign it.
	 */
	public String GetGSNotifications(){
		return m_gSNotifications;
	}
}
