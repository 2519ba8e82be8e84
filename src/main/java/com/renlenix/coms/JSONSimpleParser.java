/*
 * Reads typed values from a JSON object without throwing: instance methods pass the stored object
 * to static readers that return null for strings and 0 for numbers when the object is null, the
 * key is missing or the value can't be converted.
 */
package com.renlenix.coms;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONSimpleParser 
{
	private JSONObject m_jsonObject;
	
	public JSONSimpleParser(String textJson) 
	{
		try {
			// On bad text every read returns its default, so check isReady() first to tell a real
			// 0 or null from a parse failure.
			m_jsonObject = new JSONObject(textJson);
		} catch (JSONException e) {
			// Invalid Json, leaves the m_jsonObject as null
		}
	}
	
	public JSONSimpleParser(JSONObject jsonObject) 
	{
		m_jsonObject = jsonObject;
	}
	
	public String readString(String key)
	{
		return readString(m_jsonObject, key);
	}
	
	public long readLong(String key)
	{
		return readLong(m_jsonObject, key);
	}
	
	public int readInt(String key)
	{
		return readInt(m_jsonObject, key);
	}
	
	public double readDouble(String key)
	{
		return readDouble(m_jsonObject, key);
	}
	
	// Static methods to read a value, even when the json is null
	public static String readString(JSONObject m_jsonObject, String key) {
		String strValue = null;
		
		if (m_jsonObject == null)
			return strValue;
		try {
			strValue = m_jsonObject.getString(key);
		} catch (JSONException e) {
			strValue = null;
		}
		
		return strValue;
	}
	
	public static long readLong(JSONObject m_jsonObject, String key) {
		long longValue = 0;
		if (m_jsonObject == null)
			return longValue;
		try {
			// A missing key and a stored 0 both return 0, so 0 can't signal absence.
			longValue = m_jsonObject.getLong(key);
		} catch (JSONException e) {
			longValue = 0;
		}

		return longValue;
	}
	
	public static int readInt(JSONObject m_jsonObject, String key) {
		int intValue = 0;

		if (m_jsonObject == null)
			return intValue;
		try {
			intValue = m_jsonObject.getInt(key);
		} catch (JSONException e) {
			intValue = 0;
		}

		return intValue;
	}
	
	public static double readDouble(JSONObject m_jsonObject, String key) {
		double doubleValue = 0;
		
		if (m_jsonObject == null)
			return doubleValue;
		try {
			doubleValue = m_jsonObject.getDouble(key);
		} catch (JSONException e) {
			doubleValue = 0;
		}
		
		return doubleValue;
	}
	
	// Checks if the json object is available
	public boolean isReady()
	{
		return (m_jsonObject != null);
	}
}
