package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiEvent;

/**
 * A response that carries only a status. Its arrival means the server accepted the request, so
 * the result is "OK".
 */
public abstract class GenericResultRsp extends CApiEvent
{
	public GenericResultRsp(int eventType, boolean bPhpEvent)
	{
		super(eventType, bPhpEvent);
	}

	public GenericResultRsp(Parcel p)
	{
		super(p);
	}

	public GenericResultSt GetResult()
	{
		return new GenericResultSt("OK");
	}
}
