/*
 * Builds a music search request from a query and a type string, and either sends them to the
 * searchAudio endpoint or copies them through a Parcel. The shorter constructors chain down to the
 * two-argument one, so every instance is marked as not a database event.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiSearchMusic extends CApiEvent
{
	/**
	 * Strings callers can pass as the type. They are sent as given, under the key type.
	 */
	public static final String TYPE_ARTIST = "1";
	public static final String TYPE_ALBUM  = "2";
	public static final String TYPE_TITLE  = "3";
	
	private String m_strQuery;
	private String m_strType;

	public CApiSearchMusic()
	{
		// The cast selects the String constructor, since a bare null would match both the String
		// and the Parcel overloads.
		this( (String) null );
		
	}

	public CApiSearchMusic( String query )
	{
		this( query, "" );
	}

	public CApiSearchMusic( String query, String type )
	{
		super( CApiEventTypes.API_EVENT_TYPE_SEARCH_MUSIC, false );
		
		SetDataBaseEvent(false);
	
		this.m_strQuery = query;
		this.m_strType = type;
	}

	public CApiSearchMusic( Parcel buffer )
	{
		super( buffer );

		SetDataBaseEvent(false);
		
		m_strQuery = buffer.readString();
		m_strType = buffer.readString();
	}

	@Override
	public void Serialize( Parcel out, int flag )
	{
		SerializeHeader(out, flag);
    	
    	out.writeString( m_strQuery );
		out.writeString( m_strType );
	}
	
	@Override
	public int Serialize( CApiBufferInterface output ) throws RenleNixException
	{
		SerializeHeader( output );
		// The query is sent under the key locator, not query.
		output.Write( "locator", m_strQuery);
		output.Write( "type",m_strType);
		return output.Flush();
	}

	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_SEARCH_MUSIC";
	}

	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/searchAudio.php";
	}

	
	public String getQuery()
	{
		return m_strQuery;
	}

	public void setQuery( String query )
	{
		this.m_strQuery = query;
	}

	public String getType()
	{
		return m_strType;
	}

	public void setType( String type )
	{
		this.m_strType = type;
	}
}
