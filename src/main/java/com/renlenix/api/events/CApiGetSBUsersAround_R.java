package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

/**
* <h1>API_EVENT_TYPE_GET_SB_USERS_AROUND_R</h1>
* API_EVENT_TYPE_GET_SB_USERS_AROUND_R
*
*/
@SuppressWarnings("serial")
public class CApiGetSBUsersAround_R extends CApiEvent
{
     
    /**
     * The count is read from key V1 of the response, and it is 0 when the no-argument constructor
     * is used.
     */
    private int m_usersAround;

    /**
     *  CApiGetSBUsersAround_R
     */
    public CApiGetSBUsersAround_R()
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_SB_USERS_AROUND_R, false);
        
        SetDataBaseEvent(false);
    }

    /**
     *  CApiGetSBUsersAround_R
     *  @param Buffer Buffer
     *  @see CApiBufferInterface
     *  @exception RenleNixException RenleNixException
     */
    public CApiGetSBUsersAround_R(CApiBufferInterface Buffer) throws RenleNixException
    {
        super(CApiEventTypes.API_EVENT_TYPE_GET_SB_USERS_AROUND_R, false);
        
        // RequestId precedes the V1 count in the response buffer, so the two reads cannot be
        // swapped.
        SetRequestId(Buffer.ReadInt("RequestId"));
    
        SetDataBaseEvent(false);

        m_usersAround = Buffer.ReadInt("V1");
    }

    /**
     *  CApiGetSBUsersAround_R
     *  @param Buffer Buffer
     *  @see Parcel
     */
    public CApiGetSBUsersAround_R(Parcel Buffer)
    {
        super(Buffer);
    
        SetDataBaseEvent(false);

        m_usersAround = Buffer.readInt();
    }

    /**
     *  GetStrEventType
     *  @return request name type
     */
    public String GetStrEventType()
    {
        return "API_EVENT_TYPE_GET_SB_USERS_AROUND_R";
    }

    /**
     *  Serialize to the Parcel Buffer
     *  @param Buffer Buffer
     *  @param Flags Flags
     *  @see Parcel
     */
    public void Serialize(Parcel Buffer, int Flags)
    {
        SerializeHeader(Buffer, Flags);

        // A single int follows the header, and the Parcel constructor reads back exactly one int.
        Buffer.writeInt(m_usersAround);
    }

    /**
     * GetusersAround
     * @return int
     */
    public int GetusersAround()
    {
        return m_usersAround;
    }

    /**
     * SetusersAround
     * @param usersAround -
     */
    public void SetusersAround(int usersAround)
    {
        this.m_usersAround = usersAround;
    }

}
