/*
 * Carries the server's success reply to an attachment metadata update, holding the attachment's
 * MD5 and its request id. It can be built empty, from a server buffer, or rebuilt from a Parcel.
 * Serialize writes the header and then the two strings, in the order the Parcel constructor reads
 * them back.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.utils.RenleNixException;

public class CApiUpdateAttachmentMetadata_R extends CApiEvent {

    public static final String SERVER_EVENT_TYPE = "metaUpdatedOk";
    private static final String BUFFER_REQUEST_ID = "RequestId";
    private static final String BUFFER_ATTACHMENT_MD5 = "V1";
    private static final String BUFFER_ATTACHMENT_REQUEST_ID = "V2";

    private String m_strAttachmentMd5;
    private String m_strAttachmentRequestId;

    public CApiUpdateAttachmentMetadata_R() {

        super(CApiEventTypes.API_EVENT_TYPE_UPDATE_ATTACHMENT_METADATA_R, false);

        SetDataBaseEvent(false);
    }


    /**
     * Reads the MD5 and then the attachment request id once the superclass has consumed its part;
     * this order must match Serialize.
     */
    public CApiUpdateAttachmentMetadata_R(Parcel in) {
        super(in);
        SetDataBaseEvent(false);

        m_strAttachmentMd5 = in.readString();
        m_strAttachmentRequestId = in.readString();
    }


    public CApiUpdateAttachmentMetadata_R(CApiBufferInterface oApiBuffer)
            throws RenleNixException {

        super(CApiEventTypes.API_EVENT_TYPE_UPDATE_ATTACHMENT_METADATA_R, false);
        SetDataBaseEvent(false);

        // The reply's own request id is read as an int under its own key, separately from the
        // attachment request id, which is kept as a string.
        SetRequestId(oApiBuffer.ReadInt(BUFFER_REQUEST_ID));

        m_strAttachmentMd5 = oApiBuffer.ReadString(BUFFER_ATTACHMENT_MD5);
        m_strAttachmentRequestId = oApiBuffer.ReadString(BUFFER_ATTACHMENT_REQUEST_ID);
    }


    @Override
    public void Serialize(Parcel out, int flags) {

        // The header goes first so that the Parcel constructor's super(in) call finds it before
        // the two strings.
        SerializeHeader(out, flags);

        out.writeString(m_strAttachmentMd5);
        out.writeString(m_strAttachmentRequestId);
    }


    @Override
    public String GetStrEventType() {
        return "API_EVENT_TYPE_UPDATE_ATTACHMENT_METADATA_R";
    }


    public String getAttachmentMd5() {
        return m_strAttachmentMd5;
    }


    public void setAttachmentMd5(String strAttachmentMd5) {
        m_strAttachmentMd5 = strAttachmentMd5;
    }


    public String getAttachmentRequestId() {
        return m_strAttachmentRequestId;
    }


    public void setAttachmentRequestId(String strAttachmentRequestId) {
        m_strAttachmentRequestId = strAttachmentRequestId;
    }




}
