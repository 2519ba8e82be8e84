/*
 * Reply to an email book upload carrying the book id (buffer key V1) and a result code (key V2),
 * which is compared against the three UPLOAD_RESULT_CODE constants. Both constructors mark the
 * event as a database event. The Parcel form writes the id, then the code, after the header.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiUploadEmailBook_R extends CApiEvent {
	
	private static final String FIELD_REQUEST_ID = "RequestId";
	private static final String FIELD_EMAIL_BOOK_ID = "V1";
	private static final String FIELD_RESULT_CODE = "V2";
	
	public static final int UPLOAD_RESULT_CODE_OK 					= 0;
	public static final int UPLOAD_RESULT_CODE_PERMISSION_ERROR 	= 1;
	public static final int UPLOAD_RESULT_CODE_DOMAIN_ERROR 		= 2;
	
	private String m_strEmailBookId;
	private int m_resultCode;
	
	public CApiUploadEmailBook_R( CApiBufferInterface Buff ) throws RenleNixException {
		super(CApiEventTypes.API_EVENT_TYPE_UPLOAD_EMAIL_BOOK_R, false);
		
		this.SetDataBaseEvent(true);
		
		SetRequestId(Buff.ReadInt(FIELD_REQUEST_ID));
		
		m_strEmailBookId = Buff.ReadString(FIELD_EMAIL_BOOK_ID);
		// V2 is optional: if reading it throws, the code falls back to OK. So a reply holding only
		// RequestId and V1 gives a getResultCode() of 0.
		try {
			m_resultCode = Buff.ReadInt(FIELD_RESULT_CODE);
		} catch (RenleNixException e) {
			m_resultCode = UPLOAD_RESULT_CODE_OK;
		}
	}
	
	public CApiUploadEmailBook_R( Parcel source ) {
		super( source );
		this.SetDataBaseEvent(true);
		m_strEmailBookId = source.readString();
		m_resultCode = source.readInt();
		
	}
	
	@Override
	public void Serialize(Parcel pc, int flags) {
		SerializeHeader(pc,flags);
		pc.writeString(m_strEmailBookId);
		pc.writeInt(m_resultCode);
	}
	
	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_UPLOAD_EMAIL_BOOK_R";
	}


	public String getEmailBookId() {
		return m_strEmailBookId;
	}


	public int getResultCode() {
		return m_resultCode;
	}

}
