/*
 * Base class for API events that carries a type, a request id, a database id, an auth flag, a PHP
 * flag, a session id and an internal code. Events are built in three ways. A new outgoing event
 * takes its request id from a shared static counter. A buffer-built event reads its id from the
 * buffer under "RequestId". A parcelled event is restored in the order SerializeHeader(Parcel,
 * int) writes. Subclasses must supply GetStrEventType and Serialize(Parcel, int);
 * Serialize(CApiBufferInterface) and GetWebServiceUrl throw NotImplemented unless overridden.
 */
package com.renlenix.api.core;

import android.os.Parcel;
import android.util.Log;

import com.renlenix.app.api.CApiEventResponseObserver;
import com.renlenix.app.api.CRenleNixApiObserver;
import com.renlenix.utils.RenleNixException;
import com.renlenix.common.RenleNixErrorTypes;

public abstract class CApiEvent {

    /**
     * Sent as "seqNum" by SerializePhpHeader; stays "123" unless SetSequenceNumber replaces it,
     * and is not carried through a Parcel.
     */
    private String  m_strSeqNum = "123";

    public abstract String GetStrEventType();
    /**
     * Shared counter for request ids, advanced only by the first constructor; parcel- and
     * buffer-built events leave it unchanged.
     */
    private static volatile int m_firstReqId = 0;

    /**
     * Two independent observer slots, each set on its own setter; no code here calls either one.
     */
    private CRenleNixApiObserver m_observer;
    private CApiEventResponseObserver m_newObserver;

    private int m_eventType;
    // Id used internally to manage request/response pairs
    private int m_requestId;
    // Id of the current message in the data base, -1 by default
    private long m_dataBaseId;
    // Determines if there is a need to authenticate the user
    private boolean m_bNeedsAuth;
    // true if the event belongs in the internal DB of messages
    private boolean m_bDataBaseEvent = true;
    // Determines if this is a PHP event
    private boolean m_bPhpEvent = true;
    /**
     * Not read or written by this class and not part of either header.
     */
    public String m_rawData;
    // Used in the auth process, to identify the session
    private String m_strSessionId;
    /**
     * Null for events built from a type or a buffer; carried only in the Parcel header, not the
     * buffer header.
     */
    private String m_eventInternalSBCode;
    /**
     *
     * @param eventType - what is the event type
     * @param bPhpEvent - is this a PHP event
     */
    public CApiEvent(int eventType , boolean bPhpEvent) {
        LogDebug( "[CApiEvent] new eventType: " + eventType + ", phpEvent: " + bPhpEvent );
        SetObserver( null );
        m_eventType = eventType;
        m_bPhpEvent = bPhpEvent;
        m_bNeedsAuth = true;
        m_dataBaseId = -1;
        m_eventInternalSBCode = null;
        // The read and the increment of the static counter happen under the class lock, so two
        // events created at once cannot take the same value; volatile alone does not make the
        // increment atomic.
        synchronized (CApiEvent.class) {
        	// m_requestId is still 0 here, so this takes the counter's current value: the first
        	// event gets 0, the next gets 1, and so on.
        	this.m_requestId += m_firstReqId;
        	m_firstReqId=(m_firstReqId + 1);
		}
    }

    public CApiEvent(int eventType , CApiBufferInterface buffer ) throws RenleNixException {
        LogDebug( "[CApiEvent] new eventType: " + eventType );
        m_eventType = eventType;
        // Reads the key that SerializeHeader(CApiBufferInterface) writes, so an id survives a
        // buffer round trip; a failed read propagates as RenleNixException.
        m_requestId = buffer.ReadInt( "RequestId" );
        m_bPhpEvent = false;
        m_bNeedsAuth = true;
        m_dataBaseId = -1;
        m_eventInternalSBCode = null;
        SetObserver( null );
    }

    /**
     * Reads must match SerializeHeader(Parcel, int) field for field and in the same order; the
     * sequence number, database-event flag and raw data fall back to their defaults.
     */
    public CApiEvent( Parcel p )
    {
        m_eventType = p.readInt();
        m_requestId = p.readInt();
        m_dataBaseId = p.readLong();
        // Booleans travel as ints, with 1 meaning true and anything else false.
        m_bNeedsAuth = (p.readInt() == 1);
        m_bPhpEvent = (p.readInt() == 1);
        m_strSessionId = p.readString();
        m_eventInternalSBCode = p.readString();
        SetObserver( null );
    }

    protected void LogDebug( String strDebugMessage )
    {
        Log.d (CApiEvent.class.getSimpleName(), strDebugMessage);
    }

    public int GetEventType()
    {
        return m_eventType;
    }
    public int GetRequestId()
    {
        return m_requestId;
    }
    public String GetEventInternalSBCode()
    {
        return m_eventInternalSBCode;
    }
	public void SetEventInternalSBCode( String InternalSBCode )
    {
        m_eventInternalSBCode = InternalSBCode;
    }

    public long GetDataBaseId( ) {
        return m_dataBaseId;
    }
    public void SetDataBaseId(long dataBaseId ) {
        m_dataBaseId = dataBaseId;
    }

    public void SetRequestId( int RequestId )
    {
        m_requestId = RequestId;
    }
    public String GetWebServiceUrl() throws RenleNixException
    {
        throw new RenleNixException("Function not implemented", RenleNixErrorTypes.NotImplemented);
    }

    public int Serialize( CApiBufferInterface out ) throws RenleNixException
    {
        throw new RenleNixException("[Serialize(CApiBufferInterface)] Not Implemented", RenleNixErrorTypes.NotImplemented);
    }
    public void SetSessionId( String strSessionId )
    {
        m_strSessionId =  strSessionId;
    }
    public String GetSessionId()
    {
        return m_strSessionId;
    }

    public void SetSequenceNumber( String strSequenceNumber )
    {
        m_strSeqNum = strSequenceNumber;
    }
    /**
     * Subclasses write their own parcel form; SerializeHeader(Parcel, int) writes the part the
     * Parcel constructor reads back.
     */
    public abstract void Serialize( Parcel p, int arg1 );

    public void SetObserver(CRenleNixApiObserver observer) {
        m_observer = observer;
    }

    public CRenleNixApiObserver GetObserver( ) {
        return m_observer;
    }

    public void SetNewObserver(CApiEventResponseObserver observer) {
        m_newObserver = observer;
    }

    public CApiEventResponseObserver GetNewObserver( ) {
        return m_newObserver;
    }

    public boolean IsPhpEvent() {
        return m_bPhpEvent;
    }

    public boolean NeedsAuth() {
        return m_bNeedsAuth;
    }
    public void SetNoNeedToAuth() {
        m_bNeedsAuth = false;
    }


    /**
     * Any change to this order must be mirrored in the Parcel constructor, or every later field is
     * read from the wrong offset.
     */
    protected void SerializeHeader( Parcel p, int flags )
    {
        p.writeInt( m_eventType );
        p.writeInt( m_requestId );
        p.writeLong(m_dataBaseId);
        p.writeInt( m_bNeedsAuth ? 1 : 0 );
        p.writeInt( m_bPhpEvent ? 1 : 0 );
        p.writeString( m_strSessionId );
        p.writeString( m_eventInternalSBCode );
    }
    /**
     * Only the type and the request id go into the buffer header; the session id is written by
     * SerializePhpHeader.
     */
    protected void SerializeHeader( CApiBufferInterface out ) throws RenleNixException
    {
        out.Write( "EventType", m_eventType );
        out.Write( "RequestId", m_requestId );
    }
    protected void SerializePhpHeader( CApiBufferInterface out ) throws RenleNixException
    {
        out.Write( "sessionId", m_strSessionId );
        out.Write( "seqNum", m_strSeqNum );
    }

    public void SetDataBaseEvent(boolean bDataBaseEvent) {
        this.m_bDataBaseEvent = bDataBaseEvent;
    }
    public boolean IsDataBaseEvent() {
        return m_bDataBaseEvent;
    }

    /**
     * The base class has no date and returns 0.
     */
    public long GetNotificationDate() {
        return 0;
    }
}
