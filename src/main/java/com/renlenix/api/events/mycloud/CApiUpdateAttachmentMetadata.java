/*
 * Builds the request that sends new metadata for one attachment, identified by its MD5 string,
 * together with a request id string. All three values are plain strings passed through unchanged.
 * Serialize(CApiBufferInterface) writes the common header, then the three values under
 * attachmentMD5, attachmentMetadata and attachmentRequestId, and returns Flush's result. The
 * Parcel constructor reads them back in the order Serialize(Parcel) writes them: MD5, metadata,
 * request id.
 */
package com.renlenix.api.events.mycloud;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.utils.RenleNixException;

public class CApiUpdateAttachmentMetadata extends CApiEvent
{
    private static final String KEY_ATTACHMENT_MD5 = "attachmentMD5";
    private static final String KEY_ATTACHMENT_METADATA = "attachmentMetadata";
    private static final String KEY_ATTACHMENT_REQUEST_ID = "attachmentRequestId";

    private String m_strAttachmentMd5;
    private String m_strAttachmentMetadata;
    /**
     * This string request id is separate from the integer request id that events set through
     * SetRequestId.
     */
    private String m_strAttachmentRequestId;

    public CApiUpdateAttachmentMetadata()
    {
        super(CApiEventTypes.API_EVENT_TYPE_UPDATE_ATTACHMENT_METADATA, false);
        SetDataBaseEvent(false);
    }

    public CApiUpdateAttachmentMetadata(String pstrAttachmentMd5, String pstrAttachmentMetadata, String pstrRequestId)
    {
        // this() sets the event type before the fields are filled.
        this();
        m_strAttachmentMd5 = pstrAttachmentMd5;
        m_strAttachmentMetadata = pstrAttachmentMetadata;
        m_strAttachmentRequestId = pstrRequestId;
    }

    public CApiUpdateAttachmentMetadata(Parcel buffer)
    {
        super(buffer);
        SetDataBaseEvent(false);

        m_strAttachmentMd5 = buffer.readString();
        m_strAttachmentMetadata = buffer.readString();
        m_strAttachmentRequestId = buffer.readString();
    }

    @Override
    public void Serialize(Parcel out, int flags)
    {
        SerializeHeader(out, flags);

        out.writeString(m_strAttachmentMd5);
        out.writeString(m_strAttachmentMetadata);
        out.writeString(m_strAttachmentRequestId);
    }

    @Override
    public int Serialize(CApiBufferInterface buffer) throws RenleNixException
    {
        // Serialize commons stuff
        SerializeHeader(buffer);

        buffer.Write(KEY_ATTACHMENT_MD5, m_strAttachmentMd5);
        buffer.Write(KEY_ATTACHMENT_METADATA, m_strAttachmentMetadata);
        buffer.Write(KEY_ATTACHMENT_REQUEST_ID, m_strAttachmentRequestId);

        return buffer.Flush();
    }

    /**
     * Server command path for this request.
     */
    @Override
    public String GetWebServiceUrl() throws RenleNixException
    {
        return "/commands/updateAttachmentMeta.php";
    }

    @Override
    public String GetStrEventType()
    {
        return "API_EVENT_TYPE_UPDATE_ATTACHMENT_METADATA";
    }

    public String getAttachmentMd5()
    {
        return m_strAttachmentMd5;
    }

    public void setAttachmentMd5(String attachmentMd5)
    {
        this.m_strAttachmentMd5 = attachmentMd5;
    }

    public String getAttachmentMetadata()
    {
        return m_strAttachmentMetadata;
    }

    public void setAttachmentMetadata(String pMetadata)
    {
        this.m_strAttachmentMetadata = pMetadata;
    }

    /**
     * Returns the attachment request id string. Java is case-sensitive, so this method and
     * setRequestId are distinct from SetRequestId, which handles the integer request id.
     */
    public String getRequestId()
    {
        return m_strAttachmentRequestId;
    }

    public void setRequestId(String pRequestId)
    {
        this.m_strAttachmentRequestId = pRequestId;
    }

}
