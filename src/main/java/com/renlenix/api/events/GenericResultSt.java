package com.renlenix.api.events;

/**
 * The result of a request that answers only with a status, "OK" when the server accepted it.
 */
public class GenericResultSt
{
	private final String m_result;

	public GenericResultSt(String result)
	{
		m_result = result;
	}

	public String GetResult()
	{
		return m_result;
	}
}
