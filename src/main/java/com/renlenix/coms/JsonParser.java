package com.renlenix.coms;

import android.util.Log;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.database.AttachmentSt;
import com.renlenix.utils.RenleNixException;
import com.renlenix.common.RenleNixErrorTypes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cursor-style reader and writer over one JSON object. Reads go to the root m_json, to the object
 * chosen with SelectJsonFromVar or SelectJsonFromArray while m_bJsonInVar is set, and a selected
 * array drives the numeric and string reads. Error codes: 101 for missing or bad fields and wrong
 * call order, 303 for a parse failure, 304 for an unexpected read failure, 3 for a write failure,
 * 1 for not implemented.
 */
public class JsonParser implements CApiBufferInterface {

	protected JSONObject m_json;
	private JSONArray m_jsonArray;
	/**
	 * -1 means no array is selected. Otherwise it is the index of the element the next
	 * SelectJsonFromArray call reads.
	 */
	private int m_jsonArrayIdx;
	private JSONObject m_jsonInVar;
	private boolean m_bJsonInVar;
	
/** 
 * Default constructor 
 */
	public JsonParser() {
		// ResetVars sets m_json to null, so the empty object must be created after it.
		ResetVars();
		m_json = new JSONObject();
	}
	
	public JsonParser(String jsonStr) {
		this();
		try {
			// A parse failure is only printed. InitializeResponse has already reset m_json to
			// null, so IsInitialized then returns false.
			InitializeResponse(jsonStr);
		} catch (RenleNixException e) {
			e.printStackTrace();
		}
	}
	
/**
 * Initialization of the class
 */
	public boolean Init(String dst) 
	{
		// m_json is left null, so IsInitialized is false and writes fail until InitializeResponse
		// runs.
		ResetVars();
		return true;
	}

	protected void LogMsg(String message)
	{
		Log.i(JsonParser.class.getSimpleName(), message);
	}

	/**
	 * Resets the parser state
	 *
	 */
	void ResetVars()
	{
		m_jsonArrayIdx = -1;
		m_bJsonInVar = false;
		m_jsonArray = null;
		m_jsonInVar = null;
		m_json = null;
	}
	
/**
 * Parse the Json Response and fill the output Json
 */
	public void InitializeResponse(String jsonStr) throws RenleNixException
	{
    	try
    	{		
			// Clears any previous array or object selection before parsing. On failure m_json
			// stays null.
			ResetVars();
        	m_json = new JSONObject(jsonStr);
            return;
    	}
    	catch( JSONException e )
    	{
			LogMsg("[Initialize] JSONException: " + e.getLocalizedMessage());
    		throw new RenleNixException("[Initialize] JSONException", RenleNixErrorTypes.JsonParserException);
    	}
	}

	   /**
	    * Return string JSON
	    */
	    public String toString() 
	    {
	    	if(m_json != null) return m_json.toString();
	    	else return null;
	    }    
	
	   /**
	    * Will mark the start of the Json Array
	    */
		public void StartArray(String key, boolean bStartIdx0) throws RenleNixException
		{
			if( key.length() == 0 )
				throw new RenleNixException("[StartArray2] Emtpy Key", RenleNixErrorTypes.ParserDeserializeError);
		    try 
		    {
		    	// Reads the value as a string and parses it again, so this takes both a real array
		    	// and an array stored as JSON text. It always looks in the root m_json, even while
		    	// a nested object is selected. A missing or malformed array leaves the array state
		    	// as it was.
		    	m_jsonArray = new JSONArray(m_json.getString(key));
		    	m_jsonArrayIdx = 0;
		    }
		    catch (JSONException e) 
		    {
				LogMsg("[StartArray2] Exception: " + e.getLocalizedMessage());
				throw new RenleNixException("[StartArray2] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserDeserializeError);
		    }
		}

		/**
		 * Will mark the start of the Json Array
		 */
		public void StartArray(String key) throws RenleNixException
		{
			if( key.length() == 0 )
				throw new RenleNixException("[StartArray] Emtpy Key", RenleNixErrorTypes.ParserDeserializeError);
		    try 
		    {
		    	// Looks inside the selected object when there is one, otherwise in the root. A
		    	// missing or non-array key leaves the array state as it was.
		    	if( m_bJsonInVar )
		    		m_jsonArray = m_jsonInVar.getJSONArray(key);
		    	else
		    		m_jsonArray = m_json.getJSONArray(key);
		    	m_jsonArrayIdx = 0;
		    }
		    catch (JSONException e) 
		    {
				LogMsg("[StartArray] Exception: " + e.getLocalizedMessage());
				throw new RenleNixException("[StartArray] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserDeserializeError);
		    }
		}

	   /**
	    * Will mark the end of the Json Array
	    */
		public void EndArray() throws RenleNixException
		{
			if( m_jsonArrayIdx == -1 )
				throw new RenleNixException("[EndArray] No Json Array previously selected!", RenleNixErrorTypes.ParserDeserializeError);
		    
			// Also drops any selected object, so later reads go to the root.
			m_jsonArrayIdx = -1;
			m_jsonArray = null;
			m_bJsonInVar = false;
		}

	   /**
	    * Will return the length of the array being selected previously
	    */
		public int GetArrayLength() throws RenleNixException
		{
			if( m_jsonArrayIdx == -1 )
				throw new RenleNixException("[GetArrayLength] No Json Array previoulsy selected!", RenleNixErrorTypes.ParserDeserializeError);
		    
			try {
				return m_jsonArray.length();
			} catch (Exception e) {
				LogMsg("[GetArrayLength] jsonArrayIdx: " + m_jsonArrayIdx + ",  ExpMsg: " + e.getLocalizedMessage());	
				throw new RenleNixException("[GetArrayLength] msg:" + e.getLocalizedMessage(), RenleNixErrorTypes.ParserDeserializeError);
			}
		}

	   /**
	    * Will build an object class from the previously selected array
	    */
		public void SelectJsonFromArray() throws RenleNixException
		{
			// Each call moves to the next element. After GetArrayLength successful calls, the next
			// one throws code 101 because the index is out of range.
			if( m_jsonArrayIdx == -1 )
				throw new RenleNixException("[SelectJsonFromArray] No Json Array previoulsy selected!", RenleNixErrorTypes.ParserDeserializeError);
			
			try {
				// Advance to the next element only once the current one was read
				m_jsonInVar = m_jsonArray.getJSONObject(m_jsonArrayIdx);
				m_jsonArrayIdx++;
				m_bJsonInVar = true;
			} catch (Exception e) {
				LogMsg("[SelectJsonFromArray] jsonArrayIdx: " + m_jsonArrayIdx + ",  ExpMsg: " + e.getLocalizedMessage());
				throw new RenleNixException("[SelectJsonFromArray] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserDeserializeError);
			}
		}

	   /**
	    * Will select a Json class from the actual one
	    */
		public void SelectJsonFromVar(String key) throws RenleNixException
		{
			if( key.length() == 0 )
				throw new RenleNixException("[SelectJsonFromVar] Emtpy Key", RenleNixErrorTypes.ParserDeserializeError);
		    try 
		    {
		    	// Each call descends one more level from the current selection. No parent is kept,
		    	// so EndJsonFromVar goes straight back to the root.
		    	if( m_bJsonInVar )
		    		m_jsonInVar = m_jsonInVar.getJSONObject(key);
		    	else
		    		m_jsonInVar = m_json.getJSONObject(key);
		    	m_bJsonInVar = true;
		    }
		    catch (Exception e) 
		    {
		    	LogMsg("[SelectJsonFromArray] jsonArrayIdx: " + m_jsonArrayIdx + ",  ExpMsg: " + e.getLocalizedMessage());
				throw new RenleNixException("[SelectJsonFromArray] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserDeserializeError);
		    }					
		}
	   /**
	    * Will leave the actual JSON class  
	    */
		public void EndJsonFromVar() throws RenleNixException
		{
			// Returns reads to the root. The array cursor is left as it is.
			if( m_bJsonInVar == false )
			    throw new RenleNixException("[EndJsonFromVar] No Json selected from a var!", RenleNixErrorTypes.ParserDeserializeError);
			
			m_bJsonInVar = false;
		}
		
		   /**
	    * Will return a bool object stored in the Json identified by field  
	    */		
		public boolean ReadBool(String field) throws RenleNixException
		{
			if( field.length() == 0 )
				throw new RenleNixException("[ReadBool] Emtpy Key", RenleNixErrorTypes.ParserDeserializeError);
			
			try 
			{
				if(m_bJsonInVar)
					return m_jsonInVar.getBoolean(field);
				else
					return m_json.getBoolean(field);				
			} 
			catch (JSONException e) {
				LogMsg("[ReadBool] Exception: " + e.getLocalizedMessage());
				throw new RenleNixException("[ReadBool] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserDeserializeError);
			}			
			catch (Exception e) {
				// Catches non-JSON failures, such as nothing being selected, and logs the full
				// cursor state with code 304.
				LogMsg("[ReadBool] Unexpected Exception: m_bJsonInVar:" + m_bJsonInVar + ", m_jsonInVar:" + m_jsonInVar + ", m_json:" +m_json + ", msg: " + e.getLocalizedMessage());
				throw new RenleNixException("[ReadBool] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.UnexpectedException);
			}			
		}   
		
	   /**
	     * Will return an integer object stored in the Json identified by field  
	     */
		public int ReadInt(String field) throws RenleNixException
		{
			if( field.length() == 0 )
				throw new RenleNixException("[ReadInt] Emtpy Key", RenleNixErrorTypes.ParserDeserializeError);
			
			try 
			{
				String strData;
				
				// In array mode the value is read as a string and parsed, so "42" and 42 both give
				// 42 but 4.9 throws code 101. Outside it, org.json's getInt converts, so 4.9 reads
				// as 4. In array mode SelectJsonFromArray must have been called first.
				if(m_jsonArrayIdx != -1)
				{
					strData = m_jsonInVar.getString(field);
					return Integer.parseInt(strData);
				}
				else if(m_bJsonInVar)
					return m_jsonInVar.getInt(field);
				else
					return m_json.getInt(field);				
			} 
			catch (JSONException e) {
				LogMsg("[ReadInt] Exception: " + e.getLocalizedMessage());
				throw new RenleNixException("[ReadInt] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserDeserializeError);
			}			
			catch (NumberFormatException e) 
			{
				LogMsg("[ReadInt] Exception: " + e.getLocalizedMessage());
				throw new RenleNixException("[ReadInt] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserDeserializeError);
			}						
		}
		   
	   /**
	    * Will return a long object stored in the Json identified by field  
	    */		
		public long ReadLong(String field) throws RenleNixException
		{
			if( field.length() == 0 )
				throw new RenleNixException("[ReadLong] Emtpy Key", RenleNixErrorTypes.ParserDeserializeError);
			
			try 
			{
				String strData;
				
				// Same split as ReadInt: in array mode the value goes through Long.parseLong, so a
				// fractional or out-of-range value throws code 101.
				if(m_jsonArrayIdx != -1)
				{
					strData = m_jsonInVar.getString(field);
					return Long.parseLong(strData);
				}
				else if(m_bJsonInVar)
					return m_jsonInVar.getLong(field);
				else
					return m_json.getLong(field);				
			} 
			catch (JSONException e) {
				LogMsg("[ReadLong] Exception: " + e.getLocalizedMessage());
				throw new RenleNixException("[ReadLong] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserDeserializeError);
			}
			catch (NumberFormatException e) 
			{
				LogMsg("[ReadInt] Exception: " + e.getLocalizedMessage());
				throw new RenleNixException("[ReadLong] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserDeserializeError);
			}
		}

	   /**
	    * Will return a double object stored in the Json identified by field  
	    */		
		public double ReadDouble(String field) throws RenleNixException
		{
			if( field.length() == 0 )
				throw new RenleNixException("[ReadDouble] Emtpy Key", RenleNixErrorTypes.ParserDeserializeError);
			
			try 
			{
				String strData;
				// In array mode the value is parsed from its string form with Double.parseDouble.
				if(m_jsonArrayIdx != -1)
				{
					strData = m_jsonInVar.getString(field);
					return Double.parseDouble(strData);
				}
				else if(m_bJsonInVar)
					return m_jsonInVar.getDouble(field);
				else
					return m_json.getDouble(field);				
			} 
			catch (JSONException e) {
				LogMsg("[ReadDouble] Exception: " + e.getLocalizedMessage());
				throw new RenleNixException("[ReadDouble] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserDeserializeError);
			}			
			catch (NumberFormatException e) 
			{
				LogMsg("[ReadDouble] Exception: " + e.getLocalizedMessage());
				throw new RenleNixException("[ReadDouble] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserDeserializeError);
			}						
		}
				
	   /**
	    * Will return a string object stored in the Json identified by field  
	    */		
		public String ReadString(String field) throws RenleNixException
		{
			if( field.length() == 0 )
				throw new RenleNixException("[ReadString] Emtpy Key", RenleNixErrorTypes.ParserDeserializeError);
			
			try 
			{
				// Both branches read the current object. org.json's getString turns a number into
				// its text.
				if(m_jsonArrayIdx != -1)
					return m_jsonInVar.getString(field);
				else if(m_bJsonInVar)
					return m_jsonInVar.getString(field);
				else
					return m_json.getString(field);				
			} 
			catch (JSONException e) 
			{
				LogMsg("[ReadString] Exception: " + e.getLocalizedMessage());
				throw new RenleNixException("[ReadString] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserDeserializeError);
			}			
		}

		/** Empties the buffer, so that Write() refills it. */
		public void reset()
		{
			ResetVars();
			m_json = new JSONObject();
		}

	   /**
	    * Will not do anything 
	    */
		public int Flush() 
		{ 
			// Nothing is buffered, so this always returns -1.
			return -1; 
		}

	   /**
	     * Writes a bool object to the buffer parser  
	     */					
		public void Write(String field, boolean data) throws RenleNixException
		{
			try {
				// Writes always go to the root and replace an existing key. After Init m_json is
				// null, so the write fails with code 3. A NaN double is also refused, with code 3.
				m_json.put(field, data);
			} catch (Exception e) {	
				throw new RenleNixException("reason : " + e.getLocalizedMessage(), RenleNixErrorTypes.CriticalError);
			}
		}

	   /**
	     * Writes an integer object to the buffer parser  
	     */				
		public void Write(String field, int data) throws RenleNixException
		{		
			try {
				m_json.put(field, data);
			}catch (Exception e) {	
				throw new RenleNixException("reason : " + e.getLocalizedMessage(), RenleNixErrorTypes.CriticalError);
			}
		}

	   /**
	     * Writes a long object to the buffer parser  
	     */				
		public void Write(String field, long data) throws RenleNixException
		{
			try {
				m_json.put(field, data);
			}catch (Exception e) {	
				throw new RenleNixException("reason : " + e.getLocalizedMessage(), RenleNixErrorTypes.CriticalError);
			}
		}

	   /**
	     * Writes a double object to the buffer parser  
	     */				
		public void Write(String field, double data) throws RenleNixException
		{
			try {
				m_json.put(field, data);
			}catch (Exception e) {	
				throw new RenleNixException("reason : " + e.getLocalizedMessage(), RenleNixErrorTypes.CriticalError);
			}
		}

	   /**
	     * Writes a string object to the buffer parser  
	     */				
		public void Write(String field, String data) throws RenleNixException
		{
			try {
				m_json.put(field, data);
			}catch (Exception e) {	
				throw new RenleNixException("reason : " + e.getLocalizedMessage(), RenleNixErrorTypes.CriticalError);
			}
		}

	   /**
	     * Writes a buffer object to the buffer parser  
	     */				
		public void Write(String field, byte[] data) throws RenleNixException
		{
			// Always throws code 1.
			throw new RenleNixException("[Write byte[]] Not implemented", RenleNixErrorTypes.NotImplemented);
		}

	   /**
	     * Writes a buffer vector<string> to the buffer parser  
	     */				
		public void Write(String field, ArrayList<String> data) throws RenleNixException
		{
			throw new RenleNixException("[Write ArrayList<String>] Not implemented", RenleNixErrorTypes.NotImplemented);
		}
		
	   /**
	     * Writes a array attachments
	     */
		public void WriteAttachments(String key, ArrayList<AttachmentSt> data)throws RenleNixException 
		{
			throw new RenleNixException("[Write ArrayList<Attachments> Not implemented", RenleNixErrorTypes.NotImplemented);
		}
		
	   /**
	     * Reads a array String
	     */				
		public ArrayList<String> ReadStringList(String field) throws RenleNixException
		{
			if( field.length() == 0 )
				throw new RenleNixException("[ReadStringList] Emtpy Key", RenleNixErrorTypes.ParserDeserializeError);
			
			try 
			{
				JSONArray arrayObj;
				
				if(m_jsonArrayIdx != -1)
					arrayObj = m_jsonInVar.getJSONArray(field);
				else if(m_bJsonInVar)
					arrayObj = m_jsonInVar.getJSONArray(field);
				else
					arrayObj = m_json.getJSONArray(field);				

				// Non-string elements are converted to text, so [1,true] gives ["1","true"]. An
				// empty array gives an empty list, and any failure gives code 101.
				ArrayList<String> dataVect = new ArrayList<String> (arrayObj.length());
				
				for (int idx=0; idx < arrayObj.length(); idx++)
					dataVect.add(arrayObj.getString(idx));				

				return dataVect;
				
			} 
			catch (Exception e) 
			{
				LogMsg("[Vector<String> Read(String key)] Exception: " + e.getLocalizedMessage());
				throw new RenleNixException("[ReadStringList] msg: " + e.getLocalizedMessage(), RenleNixErrorTypes.ParserDeserializeError);
			}			
		}

	   /**
	    * Will return true if the JsonParser object has been initialized  
	    */
		public boolean IsInitialized(){ return m_json != null; }

}
