/*
 * Wraps a CApiBufferInterface in readers that never let a RenleNixException out. Each static
 * reader calls the matching buffer Read method; if that throws, it returns the caller's default,
 * or null for strings and string lists. The instance methods keep one buffer and forward to the
 * static forms, so both forms give the same result for the same buffer and name.
 */
package com.renlenix.api.core;

import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;
import java.util.List;

/**
 * Lenient readers that swallow every RenleNixException and hand back a default, so a stored value
 * equal to the default cannot be told apart from a failed read.
 */
public class CApiBufferInterfaceParser {
	private CApiBufferInterface m_buffer;
	
	public CApiBufferInterfaceParser(CApiBufferInterface buffer)
	{
		m_buffer = buffer;
	}
	
	public String readString(String name)
	{
		return(readString(m_buffer, name));
	}	

	public int readInt (String name, int val_default)
	{
		return(readInt (m_buffer, name, val_default));
	}	
	public boolean readBoolean(String name, boolean val_default)
	{
		return readBoolean(m_buffer, name, val_default);
	}
	public double readDouble(String name, double val_default)
	{
		return readDouble(m_buffer, name, val_default);
	}
	public long readLong(String name, long val_default)
	{
		return readLong(m_buffer, name, val_default);
	}
	public List<String> readStringList(String name)
	{
		return readStringList(m_buffer, name);
	}
	
	/**
	 * There is no default parameter for strings, so a failed read leaves val at null and the
	 * caller must handle null.
	 */
	public static String readString(CApiBufferInterface buffer, String name)
	{
		String val = null;
		
		// Only RenleNixException is caught, so any other exception thrown by the buffer still
		// reaches the caller.
		try {
			val = buffer.ReadString(name);			
		} catch (RenleNixException e) { }
		
		return(val);
	}

	/**
	 * Example: readInt(buffer, "Count", -1) returns -1 when ReadInt throws, and the stored number
	 * otherwise.
	 */
	public static int readInt(CApiBufferInterface buffer, String name, int val_default)
	{
		int val = val_default;
		
		try {
			val = buffer.ReadInt(name);			
		} catch (RenleNixException e) { }
		
		return(val);
	}

	public static boolean readBoolean(CApiBufferInterface buffer, String name, boolean val_default)
	{
		boolean val = val_default;
		
		try {
			val = buffer.ReadBool(name);			
		} catch (RenleNixException e) { }
		
		return(val);
	}
	
	public static double readDouble(CApiBufferInterface buffer, String name, double val_default)
	{
		double val = val_default;
		
		try {
			val = buffer.ReadDouble(name);			
		} catch (RenleNixException e) { }
		
		return(val);
	}
	
	public static long readLong(CApiBufferInterface buffer, String name, long val_default)
	{
		long val = val_default;
		
		try {
			val = buffer.ReadLong(name);			
		} catch (RenleNixException e) { }
		
		return(val);
	}
	
	
	/**
	 * On failure this returns null rather than an empty list. The declared type is List, but the
	 * value is the ArrayList that ReadStringList returned.
	 */
	public static List<String> readStringList (CApiBufferInterface buffer, String name)
	{
		ArrayList<String> vals = null; 
		
		try {
			vals = buffer.ReadStringList(name);			
		} catch (RenleNixException e) { }
		
		return(vals);
	}
	
}
