/*
 * Turns a buffer into an event by reading its "CID" string and choosing the event class by a
 * case-insensitive match. "UserRegisteredOk" yields CApiRegisterAccount_R and "Error" yields
 * CApiWebFailedEvent. The chosen constructor reads the rest from the same buffer. Any other CID is
 * logged and raised as ParserUnknownEventType.
 */
package com.renlenix.api.core;

import android.util.Log;

import com.renlenix.api.events.CApiRegisterAccount_R;
import com.renlenix.api.events.CApiWebFailedEvent;
import com.renlenix.utils.RenleNixException;
import com.renlenix.common.RenleNixErrorTypes;

public class CApiPhpEventParser implements CApiEventParserBase {

    protected void LogMsg( String strMessage )
    {
        Log.v( CApiCEventParser.class.getSimpleName(), strMessage );
    }
    protected void LogDebug( String strMessage )
    {
        Log.d( CApiCEventParser.class.getSimpleName(), strMessage );
    }
    protected void LogError( String strMessage, int nError )
    {
        Log.e( CApiPhpEventParser.class.getSimpleName(), strMessage + ", error: " + nError );
    }

    @Override
    public CApiEvent ParseEvent(CApiBufferInterface in) throws RenleNixException {

        LogMsg( "[ParseEvent] Parsing event" );

        CApiEvent retEvent;

        String strCID = in.ReadString("CID");
        LogDebug( "[ParseEvent] Parsing event to parcel. EventType: " + strCID );

        // Check what kind of event it is
        if ( strCID.compareToIgnoreCase( "UserRegisteredOk" ) == 0 ) {
            retEvent = new CApiRegisterAccount_R( in );
        }
        else if ( strCID.compareToIgnoreCase( "Error" ) == 0 ) {
            // There is an error
            retEvent = new CApiWebFailedEvent( in );
        }
        else {
            // The numeric code reaches only the log line; callers see the error type carried by
            // the exception.
            LogError( "[CApiPhpEventParser::ParseEvent] Unknown CID: " + strCID, 102);
            throw (new RenleNixException("[CApiPhpEventParser::ParseEvent] Unknown CID: " + strCID, RenleNixErrorTypes.ParserUnknownEventType ));
        }

        return retEvent;
    }
}
