/*
 * Checked exception carrying a reason text and an integer error code, both set at construction and
 * read through getters.
 */
package com.renlenix.utils;

public class RenleNixException extends Throwable
{
	private String 	m_reason; 
	private int		m_renleNixError;
	
	public RenleNixException(String reason, int renleNixErrorType)
	{
		this.m_reason 		  = reason; 
		this.m_renleNixError = renleNixErrorType; 
	}
	
	public int GetRenleNixError()
	{
		return m_renleNixError; 
	}
	
	public String GetReason()
	{
		return m_reason; 
	}		
}
