/*
 * Asks for information about a file identified by an MD5 string. Its web Serialize differs from
 * the sibling events: it calls buffer.Init with the getFileInfo path and writes the PHP header
 * before the "attachmentMD5" key. The Parcel form uses the common header followed by the same
 * string.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiGetFileInfo extends CApiEvent {
	/////////////////////////////////////////////////////////////////////////////
	// members
	/////////////////////////////////////////////////////////////////////////////

	private String m_attachmentMD5;

	/////////////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////////////

	public CApiGetFileInfo() {
		// Passes true as the second constructor argument, where the sibling events pass false.
		super(CApiEventTypes.API_EVENT_TYPE_GET_FILE_INFO, true);
	}

	public CApiGetFileInfo(final String attachmentMD5) {
		super(CApiEventTypes.API_EVENT_TYPE_GET_FILE_INFO, true);
		m_attachmentMD5 = attachmentMD5;
	}

	public CApiGetFileInfo(final Parcel buffer) {
		super(buffer);
		m_attachmentMD5 = buffer.readString();
	}

	/////////////////////////////////////////////////////////////////////////////
	// Serialization methods
	/////////////////////////////////////////////////////////////////////////////

	@Override
	public String GetStrEventType() {
		return "API_EVENT_TYPE_GET_FILE_INFO";
	}

	@Override
	public String GetWebServiceUrl() {
		return "/commands/getFileInfo.php";
	}

	@Override
	public int Serialize(final CApiBufferInterface buffer) throws RenleNixException {
		// Init receives the same path that GetWebServiceUrl returns, so both must change together.
		buffer.Init("/commands/getFileInfo.php");
		
		SerializePhpHeader(buffer);
		buffer.Write("attachmentMD5", m_attachmentMD5);
		return buffer.Flush();
	}

	@Override
	public void Serialize(Parcel buffer, int mode) {
		SerializeHeader(buffer, mode);

		// Only the MD5 follows the header, and the Parcel constructor reads it right after
		// super(buffer).
		buffer.writeString(m_attachmentMD5);
	}

	/////////////////////////////////////////////////////////////////////////////
	// getters / setters
	/////////////////////////////////////////////////////////////////////////////

	public String GetattachmentMD5() {
		return m_attachmentMD5;
	}

	public void SetattachmentMD5(final String attachmentMD5) {
		m_attachmentMD5 = attachmentMD5;
	}
}
