package com.renlenix.api.core;

import android.os.Parcel;
import android.util.Log;

/**
 * Holds at most one event at a time and writes it to a Parcel; subclasses supply ParseEvent for
 * the reverse direction.
 */
public abstract class CApiAidlEventParserBase
{
	/*
	 * ---------------------------------------- 
	 * Access
	 * ---------------------------------------- 
	 */
	/*
	 * Method: Write event type and event to Parcel
	 */
	protected void Serialize(Parcel p_out, int p_flags)
	{
		// The type goes first so the reading side can pick the event class before the event's own
		// fields follow. m_apiEvent must be set at this point.
		p_out.writeInt(this.m_apiEvent.GetEventType());
		this.m_apiEvent.Serialize(p_out, p_flags);
	}
	
	/*
	 * Method: Get stored event
	 */
	public CApiEvent 	GetEvent()
	{
		// Returns the held reference itself, which is null after ClearEvent or the default
		// constructor.
		return (this.m_apiEvent);
	}
	
	/*
	 * Method: clear event pointer
	 */
	public void			ClearEvent()
	{
		this.m_apiEvent = null;
	}
	
	/*
	 * Method: Set event
	 * Return Error.
	 */
	public int      	SetEvent(CApiEvent p_apiEvent)
	{
		int rc = 0;
		// Never overwrites: an event already held is kept and 202 is returned, so ClearEvent must
		// come first. p_apiEvent must not be null, since both branches log its type.
		if (this.m_apiEvent != null)
		{
			this.LogError("[SetEvent] Event not null!! Current: "+this.m_apiEvent.GetStrEventType()+", incoming: "+p_apiEvent.GetStrEventType());
			rc = 202;
		}
		else
		{	
			this.LogMsg("[SetEvent] Setting event: "+p_apiEvent.GetStrEventType());
			this.m_apiEvent = p_apiEvent;
		}
		return (rc);
	}

	

	/*
	 * ---------------------------------------- 
	 * Private data
	 * ---------------------------------------- 
	 */
	protected CApiEvent	m_apiEvent;	// API Event to be received

	/*
	 * ----------------------------------------
	 * Constructor
	 * ---------------------------------------- 
	 */
	protected CApiAidlEventParserBase(CApiEvent p_apiEvent)
	{
		this.m_apiEvent = p_apiEvent;
	}
	
	/**
	 * ParseEvent runs from this constructor, before any subclass field initializer or constructor
	 * body, so it can rely only on state declared in this class.
	 */
	protected CApiAidlEventParserBase(Parcel p_in)
	{
		/* 
		 * Parse event from a Parcel.
		 */
		this.ParseEvent(p_in);
	}
	
	/*
	 * Constructor (default)
	 */
	protected CApiAidlEventParserBase()
	{
		this.m_apiEvent = null; // by default
	}
	
	
	/*
	 * ---------------------------------------- 
	 * Internal methods
	 * ----------------------------------------
	 */
	
	/*
	 * Method: Parse event from Parcel
	 */
	protected abstract void ParseEvent(Parcel p_in);	
	
	/*
	 * ----------------------------------------
	 * Methods: Logging
	 * ---------------------------------------- 
	 */	
	protected void LogMsg(String p_strMsg)
	{
		Log.v(CApiAidlEventParser.class.getSimpleName(),p_strMsg);
	}
	
	protected void LogError(String p_strError)
	{
		Log.e(CApiAidlEventParser.class.getSimpleName(),p_strError);		
	}
	
	protected void LogWarning(String p_strWarning)
	{
		Log.w(CApiAidlEventParser.class.getSimpleName(),p_strWarning);
	}

	protected void LogDebug(String p_strDebug)
	{
		Log.d(CApiAidlEventParser.class.getSimpleName(),p_strDebug);
	}
}
