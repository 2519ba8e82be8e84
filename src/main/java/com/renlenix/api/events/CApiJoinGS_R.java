/*
 * Event of type API_EVENT_TYPE_JOIN_GS_R holding a GS's code, name, type, description, creator
 * code, rating, profile picture MD5, mode and scope, plus a list of MessagesSinceDataSt. The
 * CApiBufferInterface constructor parses it from the keys V1 to V7, V10, V12 and V13. The Parcel
 * constructor and Serialize(Parcel) move the same fields through an Android Parcel in one shared
 * order, so those two must change together. The no-argument constructor leaves every field null.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiJoinGS_R extends CApiEvent{
	
	
	/**
	 * Each string field stays null when the event is built by the no-argument constructor, or when
	 * reading its optional key throws.
	 */
	private String m_gsMode;
	private String m_gSScope;
	private String m_gSSBCode;
	private String m_gSName;
	private String m_gSType;
	private ArrayList<MessagesSinceDataSt> m_messagesSinceDataList;
	private String m_gSDesc;
	private String m_gSCreatorSBCode;
	private String m_gsProfilePicMd5;
	private String m_gSRating;
	
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////
	
	public CApiJoinGS_R()
	{
		super(CApiEventTypes.API_EVENT_TYPE_JOIN_GS_R,false);
	}
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////

	public CApiJoinGS_R(CApiBufferInterface Buffer) throws RenleNixException 
	{
		super(CApiEventTypes.API_EVENT_TYPE_JOIN_GS_R,false);
		// RequestId is read before any payload key, so if ReadInt throws, construction stops
		// before V1 is read.
		SetRequestId(Buffer.ReadInt("RequestId"));
		
		// V1 to V4 are required: a failed read here throws RenleNixException out of the
		// constructor and no event is built.
		m_gSSBCode = Buffer.ReadString("V1");
		m_gSName = Buffer.ReadString("V2");
		m_gSType = Buffer.ReadString("V3");
		m_messagesSinceDataList = MessagesSinceDataSt.DeSerialize(Buffer, "V4");
		
		// V5 onward are optional: a RenleNixException on one key leaves that field null and
		// parsing goes on to the next key. Only RenleNixException is caught; other exceptions
		// still propagate.
		try
		{
			m_gSDesc = Buffer.ReadString("V5");
		}
		catch (RenleNixException e){
			//May be null
		}
		
		try
		{
			m_gSCreatorSBCode = Buffer.ReadString("V6");
		}
		catch (RenleNixException e){
			//May be null
		}
		
		try
		{
			m_gSRating = Buffer.ReadString("V7");
		}
		catch (RenleNixException e){
			//May be null
		}
		try
		{
			// The keys are not contiguous: V8, V9 and V11 are never read here.
			m_gsProfilePicMd5 = Buffer.ReadString("V10");
		}
		catch (RenleNixException e){
			//May be null
		}
		
		try
		{
			m_gsMode = Buffer.ReadString("V12");
		}
		catch (RenleNixException e){
			//May be null
		}
		
		try
		{
			m_gSScope = Buffer.ReadString("V13");
		}
		catch (RenleNixException e){
			//May be null
		}
	}
	
	
	
	//////////////////////////////////////////////////////
	// CONSTRUCTORS                                     //
	//////////////////////////////////////////////////////

	public CApiJoinGS_R(Parcel Buffer){
		// Field reads must mirror Serialize(Parcel) exactly. A Parcel has no keys, so reading one
		// value out of turn shifts every later field.
		super(Buffer);
	
		m_gSSBCode = Buffer.readString();
		m_gSName = Buffer.readString();
		m_gSType = Buffer.readString();
		// readTypedList fills an existing list instead of returning one, so a new ArrayList is
		// created first.
		m_messagesSinceDataList = new ArrayList<MessagesSinceDataSt>();
		Buffer.readTypedList(m_messagesSinceDataList, MessagesSinceDataSt.CREATOR);
		m_gSDesc = Buffer.readString();
		m_gSCreatorSBCode = Buffer.readString();
		// In the Parcel, mode and scope come before rating and picture MD5, unlike the key order
		// of the buffer form.
		m_gsMode = Buffer.readString();
		m_gSScope = Buffer.readString();
		m_gSRating = Buffer.readString();
		m_gsProfilePicMd5 = Buffer.readString();
	}
	
	
	@Override
	public String GetStrEventType() 
	{
		return "API_EVENT_TYPE_JOIN_GS_R";
	}
	
	
	@Override
	public void Serialize(Parcel Buffer, int flags) {
		
		// The header is written before the fields, matching the Parcel constructor, which calls
		// super(Buffer) before reading any field.
		SerializeHeader(Buffer, flags);
		
		Buffer.writeString(m_gSSBCode);
		Buffer.writeString(m_gSName);
		Buffer.writeString(m_gSType);
		Buffer.writeTypedList(m_messagesSinceDataList);
		Buffer.writeString(m_gSDesc);
		Buffer.writeString(m_gSCreatorSBCode);
		Buffer.writeString(m_gsMode);
		Buffer.writeString(m_gSScope);
		Buffer.writeString(m_gSRating);
		Buffer.writeString(m_gsProfilePicMd5);
	}

	
	
	//////////////////////////////////////////////////////
	// GETTERS AND SETTERS                              //
	//////////////////////////////////////////////////////
	
	public String GetGSSBCode() {
		return m_gSSBCode;
	}

	public void SetGSSBCode(String gSSBCode) {
		m_gSSBCode = gSSBCode;
	}

	public String GetGSName() {
		return m_gSName;
	}

	public void SetGSName(String gSName) {
		m_gSName = gSName;
	}

	public String GetGSType() {
		return m_gSType;
	}

	public void SetGSType(String gSType) {
		m_gSType = gSType;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this event.
	 */
	public ArrayList<MessagesSinceDataSt> GetMessagesSinceDataList() {
		return m_messagesSinceDataList;
	}

	public void SetMessagesSinceDataList(
			ArrayList<MessagesSinceDataSt> messagesSinceDataList) {
		m_messagesSinceDataList = messagesSinceDataList;
	}

	public String GetGSDesc() {
		return m_gSDesc;
	}

	public void SetGSDesc(String gSDesc) {
		m_gSDesc = gSDesc;
	}

	public String GetGSCreatorSBCode() {
		return m_gSCreatorSBCode;
	}

	public void SetGSCreatorSBCode(String gSCreatorSBCode) {
		m_gSCreatorSBCode = gSCreatorSBCode;
	}

	/**
	 * Rating and profile picture MD5 have no setters; only the two parsing constructors assign
	 * them.
	 */
	public String GetGSRating() {
		return m_gSRating;
	}

	public String GetGSProfilePicMd5() {
		return m_gsProfilePicMd5;
	}

	public String GetGSMode() {
		return m_gsMode;
	}

	public void SetGSMode(String gsMode) {
		m_gsMode = gsMode;
	}

	public String GetGSScope() {
		return m_gSScope;
	}

	public void SetGSScope(String gSScope) {
		m_gSScope = gSScope;
	} 
}
