/*
 * Holds the file-info records returned for a get-file-info event and moves them between the API
 * buffer and an Android Parcel. The buffer constructor fills the list from the entry keyed "V1".
 * The Parcel constructor and Serialize(Parcel) must keep the same layout: the header, then one
 * typed list.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public class CApiGetFileInfo_R extends CApiEvent {

	private ArrayList<FileInfoSt> m_fileInfoStList;
	
	public CApiGetFileInfo_R (CApiBufferInterface buffer) throws RenleNixException {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_FILE_INFO_R, true);
				
		m_fileInfoStList = FileInfoSt.DeSerialize(buffer, 
				"V1");
	
	}
	
	public CApiGetFileInfo_R(Parcel buffer) {
		super(buffer);
		
		m_fileInfoStList = new ArrayList<FileInfoSt>();		
		// readTypedList fills the list it is given, so the list is created empty first. The read
		// must match the single writeTypedList in Serialize(Parcel).
		buffer.readTypedList(m_fileInfoStList, FileInfoSt.CREATOR);
	}
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_FILE_INFO_R";
	}
	
	@Override
	public void Serialize(Parcel buffer, int flags) {
		
		SerializeHeader(buffer, flags);
		
		buffer.writeTypedList(m_fileInfoStList);
	}
	
	public CApiGetFileInfo_R() {
		
		super(CApiEventTypes.API_EVENT_TYPE_GET_FILE_INFO_R, true);
	}
	
	public ArrayList<FileInfoSt> GetFileInfoStList()
	{
		return m_fileInfoStList;
	}
	
	public void SetFileInfoStList(ArrayList<FileInfoSt> fileInfoStList)
	{
		m_fileInfoStList = fileInfoStList;
	}
	
}
