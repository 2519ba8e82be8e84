/*
 * Sends one API request at a time as a URL-encoded HTTP POST and turns the reply into an event for
 * the observer. A transaction runs in a fixed order: Init sets the target URL and clears the
 * parameter list, the Write overloads append key/value pairs to it, and Flush encodes them as
 * UTF-8, posts them and hands the response text to InitializeResponse. ChildRun then has
 * m_apiEventParser build the response event from this task, stamps it with the request id, and
 * passes it or an internal-failure event to NotifyObserver. The HttpPost, the parameter list and
 * the initialized flag are shared across these calls and reused for every transaction.
 */
package com.renlenix.coms;

import android.util.Log;

import com.renlenix.api.core.CApiEvent;
import com.renlenix.api.core.CApiPhpEventParser;
import com.renlenix.api.events.CApiInternalFailedEvent;
import com.renlenix.api.events.CApiWebFailedEvent;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.base.RenlenixURLs;
import com.renlenix.service.statemachine.StateMachineState;
import com.renlenix.utils.RenleNixException;
import com.renlenix.common.RenleNixErrorTypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on ComsLinkedTaskBase, which supplies the base Init, cancellation, the current request
 * event, m_json and observer notification used below.
 */
public class PhpNonConcurrentTask extends ComsLinkedTaskBase 
{	
	/**
	 * Created in the constructor and reused for every transaction of this task; replaced after
	 * an HTTP response error shuts down its connection manager.
	 */
	private HttpClient 				m_httpclient; 
	/**
	 * A single request object: each Init replaces its URI and each Flush replaces its body.
	 */
	private HttpPost   				m_httpPost;
	/**
	 * Pairs appended by the Write overloads in call order; Init clears it, so only Writes made
	 * after the latest Init are sent.
	 */
	private List<NameValuePair>     m_httpPostParams;
	
	/**
	 * Set by a successful Init and cleared at the start of Flush, so each Init allows one send; a
	 * second Flush without a new Init returns 300.
	 */
	private boolean		m_bInitialized = false;
	
	@Override
	protected void ChildRun() 
	{
		CApiEvent respEvent = null;
		
		// Guarded by the base-class IsInitialized, not by the m_bInitialized field; when it is
		// false, nothing is parsed and no observer is notified.
		if( IsInitialized() )
		{	
			try
			{	
				//--------------------------------------
				// Parse output
				//--------------------------------------
				LogMsg( "[ChildRun] Trying to parse response..." + 
						" m_apiEventParser :" + m_apiEventParser );
				// The parser is given this task itself as its source.
				respEvent = m_apiEventParser.ParseEvent(this);
				LogMsg( "[ChildRun] Response parsed, evType: " + respEvent.GetStrEventType() );
				
				//--------------------------------------
				// Added also to the response the requestId
				//--------------------------------------
				respEvent.SetRequestId( GetCurrentRequestId() );
				
				//--------------------------------------
				// NoNeedToAuth management
				//--------------------------------------
				if ( m_currApiEvent == null )
				{
					LogWarning( "[ChildRun] respEvent == null !!How is this possible!?"  );
				}
				else if ( !m_currApiEvent.NeedsAuth() )
				{
					// A request whose event does not need authentication yields a response flagged
					// the same way.
					respEvent.SetNoNeedToAuth();
				}
				
				// Web failure event type
				if( respEvent.GetEventType() == CApiEventTypes.API_EVENT_TYPE_NOTIFY_WEB_FAILED_EVENT )
				{

					// The cast depends on the type check above: only responses typed as web-failed
					// are treated as CApiWebFailedEvent.
					CApiWebFailedEvent failEvent = (CApiWebFailedEvent)respEvent;
					LogWarning( "[ChildRun] EventFailed desc: "  + failEvent.GetDescription() + 
							", errno: " + failEvent.GetErrno() );
					// The failed type is taken from the request event, not from the response.
					failEvent.SetFailedEventType( m_currApiEvent.GetEventType() );		
					//--------------------------------------
					// Added also to the failEvent the requestId
					//--------------------------------------
					failEvent.SetRequestId( m_currApiEvent.GetRequestId() );
				}		
				
				NotifyObserver( respEvent );
				
			}
			catch( RenleNixException e )
			{
				LogMsg( "[ChildRun] RenleNixException msg: " + e.GetReason() +
						", Error: " + e.GetRenleNixError() );
		
				// A RenleNixException from parsing becomes an internal-failure event, so the
				// observer is still told; the request's type and id are added only when a current
				// event exists.
				CApiInternalFailedEvent failEv = new CApiInternalFailedEvent();
				failEv.SetDescription( "RenleNixException, msg: " + e.GetReason() );
				if( m_currApiEvent != null )
				{
					failEv.SetFailedEventType( m_currApiEvent.GetEventType() );
					//--------------------------------------
					// Added also to the failEvent the requestId
					//--------------------------------------
					failEv.SetRequestId( m_currApiEvent.GetRequestId() );
				}
				
				NotifyObserver( failEv );
			}
			catch( Exception e )
			{
				LogMsg( "[ChildRun] Unexpected Exception msg: " + e.getMessage() +
						", m_currApiEvent: " + m_currApiEvent + ", respEvent: " + respEvent );
				
				// Any other exception is handled the same way, with its message as the
				// description.
				CApiInternalFailedEvent failEv = new CApiInternalFailedEvent();
				failEv.SetDescription( "Unexpected exception, msg: " + e.getMessage() );
				if( m_currApiEvent != null )
				{
					failEv.SetFailedEventType( m_currApiEvent.GetEventType() );
					//--------------------------------------
					// Added also to the failEvent the requestId
					//--------------------------------------
					failEv.SetRequestId( m_currApiEvent.GetRequestId() );					
				}

				NotifyObserver( failEv );
			}
		
			LogMsg( "[ChildRun] Done!" );
		}
	}
	
	
	@Override
	public void Write( String  key, boolean data ) throws RenleNixException 
	{
		// A null key throws NullPointerException here rather than RenleNixException, and an empty
		// key is rejected with error 100. The same holds for every keyed Write.
		if ( key.length() == 0 )
		{
			throw new RenleNixException( "[Write boolean] empty key: " , RenleNixErrorTypes.ParserSerializeError );
		}
		
		try
		{
			// Stored as the text true or false.
			m_httpPostParams.add( new BasicNameValuePair( key, 
					(new Boolean(data)).toString() ) );
		}
		catch( Exception e )
		{
			LogMsg("[Write boolean] Exception: " + e.getLocalizedMessage());
			throw new RenleNixException( "[Write boolean] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserSerializeError );
		}
	}
	
	@Override
	public void Write( String key, int data ) throws RenleNixException 
	{
		if ( key.length() == 0 )
		{
			throw new RenleNixException( "[Write int] empty key: " , RenleNixErrorTypes.ParserSerializeError );
		}
		
		try
		{
			// Decimal text, so -42 is sent as -42.
			m_httpPostParams.add( new BasicNameValuePair( key, 
								  (new Integer(data)).toString() ) );
		}
		catch( Exception e )
		{
			LogMsg("[Write int] Exception: " + e.getLocalizedMessage());
			throw new RenleNixException( "[Write int] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserSerializeError );
		}
	}
	
	@Override
	public void Write( String key, long data ) throws RenleNixException 
	{
		if ( key.length() == 0 )
		{
			throw new RenleNixException( "[Write long] empty key: " , RenleNixErrorTypes.ParserSerializeError );
		}
		
		try
		{
			m_httpPostParams.add( new BasicNameValuePair( key, 
								  (new Long(data)).toString()) );
		}
		catch( Exception e )
		{
			LogMsg("[Write long] Exception: " + e.getLocalizedMessage());
			throw new RenleNixException( "[Write long] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserSerializeError );
		}
	}

	@Override
	public void Write( String key, double data ) throws RenleNixException 
	{
		if ( key.length() == 0 )
		{
			throw new RenleNixException( "[Write double] empty key: " , RenleNixErrorTypes.ParserSerializeError );
		}
		
		try
		{
			// Java's double text form, so 1 is sent as 1.0 and NaN as NaN.
			m_httpPostParams.add( new BasicNameValuePair( key, 
								  (new Double(data)).toString()) );
		}
		catch( Exception e )
		{
			LogMsg("[Write double] Exception: " + e.getLocalizedMessage());
			throw new RenleNixException( "[Write double] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserSerializeError );
		}
	}

	@Override
	public void Write( String key, String data ) throws RenleNixException 
	{
		if ( key.length() == 0 )
		{
			throw new RenleNixException( "[Write String] empty key: " , RenleNixErrorTypes.ParserSerializeError );
		}
		
		try
		{
			m_httpPostParams.add( new BasicNameValuePair( key, data ) );
		}
		catch( Exception e )
		{
			LogMsg("[Write String)] Exception: " + e.getLocalizedMessage());
			throw new RenleNixException( "[Write String] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserSerializeError );
		}
	}

	@Override
	public void Write( String key, byte[] data ) throws RenleNixException 
	{
		// Byte arrays are always rejected with NotImplemented, before the key is even checked.
		throw new RenleNixException( "[Write byte[]] Not implemented" , RenleNixErrorTypes.NotImplemented );
	}

	@Override
	public void Write(String key, ArrayList<String> data) throws RenleNixException 
	{
		if ( key.length() == 0 )
		{
			throw new RenleNixException( "[Write ArrayList<String>] empty key: " , RenleNixErrorTypes.ParserSerializeError );
		}
			
		try
		{
			String keyData;
			//---------------------------------------------------
			// Message attachments
			//---------------------------------------------------
			if ( key.compareToIgnoreCase("attachments") == 0 )
			{
				for(int idx=0; idx<data.size(); idx++)
				{
					// Names start at 1: elements a and b give msgAttachment1=a and
					// msgAttachment2=b, and an empty list adds nothing.
					String auxKey = "msgAttachment" + String.valueOf(idx+1);
					m_httpPostParams.add( new BasicNameValuePair( auxKey, data.get(idx) ) );
				}
			}
			else
			{
				//---------------------------------------------------
				// JSON Array format
				//---------------------------------------------------
				keyData = "[";
				for(int idx=0; idx<data.size(); idx++)
				{
					if (idx != 0)
					{ keyData += ","; }
					
					// JSONObject.quote adds the surrounding quotes and escapes, so elements x and
					// a"b give ["x","a\"b"], and an empty list gives [].
					keyData += JSONObject.quote( data.get(idx) );
				}
	
				keyData += "]";		
				m_httpPostParams.add( new BasicNameValuePair( key, keyData ) );
			}
		}
		catch( Exception e )
		{
			// A null list fails at data.size() and is rethrown here as a serialize error.
			LogMsg("[Write ArrayList<String>] Exception: " + e.getLocalizedMessage());
			throw new RenleNixException( "[Write ArrayList<String>] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserSerializeError );
		}	
	}

	@Override
	public int Flush() 
	{
		// Result codes: 0 sent and handled, 300 no Init, 400 canceled (the default left
		// untouched), 8 transport or encoding failure, 303 bad JSON. Otherwise the
		// RenleNixException's own code is returned.
		int error = 400;
		
		if( !m_bInitialized )
		{
			LogMsg( "[Flush] Not initialized! ");
			error = 300;
		}
		else
		{
			// Cleared before sending, so a send that fails or is canceled still needs a new Init
			// before the next Flush.
			m_bInitialized = false;	
			
			// A task canceled before sending skips the POST and keeps the default 400.
			if( !IsCanceled() )
			{
				LogMsg("[Flush()] dstUrl:" + m_httpPost.getURI().toString() );
				LogMsg("[Flush] Msg: " + m_httpPost.toString() );
				LogMsg("[Flush] Msg: " + m_httpPostParams.toString() );
							
				try 
				{			
					String strData;
					// Every pair written since the last Init is encoded here; an
					// UnsupportedEncodingException maps to 8 below.
					UrlEncodedFormEntity ent = new UrlEncodedFormEntity(m_httpPostParams, "UTF-8");
					
					m_httpPost.setEntity(ent);
					
					//-----------------------------------
					// Executing HTTP POST
					//-----------------------------------
					HttpResponse responsePOST = m_httpclient.execute(m_httpPost);
					LogMsg("[Flush()] httClient executed!");
					
					//-----------------------------------
					// Processing HTTP POST response
					// Getting answer
					// Building JSONObject from string
					//-----------------------------------
					HttpEntity respEntity = responsePOST.getEntity();
					LogMsg("[Flush()] Got entity!");
					strData = EntityUtils.toString( respEntity );
					
					LogMsg("[Flush()] Datos Recibidos: " + strData );
					
					// Cancellation is checked again once the reply has been read: a task canceled
					// during the request drops the reply and returns 400.
					if( !IsCanceled() )
					{
						LogMsg("[Flush()] Going to InitializeResponse!");
						InitializeResponse( strData );
						// The request id is added to m_json, and then CID is read from it;
						// getString throws JSONException when CID is missing, which gives 303.
						m_json.put("RequestId", m_currApiEvent.GetRequestId() );
						LogMsg("[Flush()] Command Id: " + m_json.getString("CID") );
						error = 0;
					}
				} 
				catch (UnsupportedEncodingException e) 
				{
					LogMsg("[Flush()] UnsupportedEncodingException: " + e.getLocalizedMessage());
					error = 8;
				} 
				catch( HttpResponseException e )
				{
					LogMsg("[Flush()] HttpResponseException: " + e.getLocalizedMessage());
					if( m_httpPost.getEntity() != null )
					{
						try
						{
							HttpEntity entity = m_httpPost.getEntity();
							if( entity != null )
							{
								InputStream is = entity.getContent();
								if( is != null )
								{
									is.close();
								}
							}
						}
						catch( IOException io )
						{
							LogMsg("[Flush()] HttpResponseException - IOException: " + io.getLocalizedMessage());
						}

						// Shuts down the connection manager of the client this task reuses, after
						// closing the request body stream, and replaces the client for later
						// transactions.
						m_httpclient.getConnectionManager().shutdown();
						m_httpclient = new DefaultHttpClient();
					}
					
					error = 8;
				}
				catch (ClientProtocolException e) 
				{
					LogMsg("[Flush()] ClientProtocolException: " + e.getLocalizedMessage());
					error = 8;
				}
				catch (RenleNixException e) 
				{
					LogMsg("[Flush()] RenleNixException: " + e.GetReason() );
					// A RenleNixException from this block returns its own error code instead of a
					// fixed value.
					error = e.GetRenleNixError();
				}
				catch (JSONException e)
				{
					LogMsg("[Flush()] JSONException: " + e.getLocalizedMessage());
					error = 303;
				}
				catch (ParseException e)
				{
					LogMsg("[Flush()] ParseException: " + e.getLocalizedMessage());
					error = 8;
				}
				catch (IOException e)
				{
					LogMsg("[Flush()] IOException: " + e.getLocalizedMessage());
					error = 8;
				}
			}
		}
		
		return error;
	}
	
	@Override
	public boolean Init(String dstUrl) 
	{
		boolean bRes = false;
		
		// The base Init must succeed first; a null or empty dstUrl then returns false without
		// touching the request.
		if ( super.Init(dstUrl) )
		{
			if ( dstUrl != null && dstUrl.length() != 0 )
			{
				try
				{
					// dstUrl is a path appended to the fixed server address; a string that
					// URI.create rejects is caught below and leaves the task uninitialized.
					m_httpPost.setURI( URI.create( RenlenixURLs.WEB_SERVER_ADDRESS_SSL + dstUrl ) );
					//----------------------------------------------------------
					// Clear params for next transaction
					//----------------------------------------------------------
					m_httpPostParams.clear();
				
					m_bInitialized = true;
					bRes = m_bInitialized;
					
				}
				catch( Exception e )
				{
					LogMsg("[Init(String dstUrl)] dstUrl: " + dstUrl + ",  ExpMsg: " + e.getLocalizedMessage());		
				}
			}
		}
		
		return bRes;	
	}
	
	/**
	 * Creates the parser, client, request and parameter list this task reuses; Init must run
	 * before the Writes of each transaction because it clears the list.
	 */
	public PhpNonConcurrentTask( StateMachineState	currStateMachineState )
	{
		super(currStateMachineState);
		m_apiEventParser		= new CApiPhpEventParser();  
		//--------------------------------------------------------------------------------------
		// Params HTTP POST
		//--------------------------------------------------------------------------------------  
		m_httpclient 			= new DefaultHttpClient();
		m_httpPost 				= new HttpPost();
		m_httpPostParams 		= new ArrayList<NameValuePair>();
		
		m_bInitialized = false;
	}

	/**
	 * All four log methods use the simple class name as the tag, and LogError also appends the
	 * error code.
	 */
	@Override
	protected void LogMsg( String message  )
	{
		Log.v( PhpNonConcurrentTask.class.getSimpleName(), message );
	}
	
	@Override
	protected void LogDebug( String message )
	{
		Log.d( PhpNonConcurrentTask.class.getSimpleName(), message );
	}
	
	@Override
	protected void LogWarning( String message )
	{
		Log.w( PhpNonConcurrentTask.class.getSimpleName(), message );
	}
	
	@Override
	protected void LogError( String message, int error )
	{
		Log.e( PhpNonConcurrentTask.class.getSimpleName(), message + ", error: " + error );
	}	

}
