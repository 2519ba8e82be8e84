/*
 * Declares the key-addressed buffer that the event parsers read from and write to, set up from a
 * string by Init. Typed Write overloads and Read methods address a value by name or path, and each
 * of them may throw RenleNixException. Nested JSON objects and arrays have their own select/start
 * and end calls, plus GetArrayLength for the current array, while reset, Flush and IsInitialized
 * act on the buffer as a whole.
 */
package com.renlenix.api.core;

import com.renlenix.database.AttachmentSt;
import com.renlenix.utils.RenleNixException;

import java.util.ArrayList;

public interface CApiBufferInterface {

	boolean Init(String p_strData);
	
	void Write(String nameOrPath, int value) throws RenleNixException;
	void Write(String nameOrPath, boolean value) throws RenleNixException;
	void Write(String nameOrPath, double value) throws RenleNixException;
	void Write(String nameOrPath, long value) throws RenleNixException;
	void Write(String nameOrPath, String value) throws RenleNixException;
	void Write(String nameOrPath, byte[] buffer) throws RenleNixException;
	void Write(String nameOrPath, ArrayList<String> value) throws RenleNixException;
    
	void WriteAttachments(String varPath,ArrayList<AttachmentSt> attachments) throws RenleNixException;
	
	/**
	 * Readers report failure by throwing RenleNixException; CApiBufferInterfaceParser turns that
	 * into a default value.
	 */
	int ReadInt(String nameOrPath) throws RenleNixException;
	boolean ReadBool(String nameOrPath) throws RenleNixException;
	double ReadDouble(String nameOrPath) throws RenleNixException;
	long ReadLong(String nameOrPath) throws RenleNixException;
	String ReadString(String nameOrPath) throws RenleNixException;
	ArrayList<String> ReadStringList(String varpath) throws RenleNixException;
	
	/**
     * Method nested api 
     */	
	void SelectJsonFromArray() throws RenleNixException;
    void SelectJsonFromVar(String nameOrPath) throws RenleNixException;
    void EndJsonFromVar() throws RenleNixException;

    /**
     * Method nested arrays api 
     */
	void StartArray(String nameOrPath) throws RenleNixException;
	void StartArray(String nameOrPath, boolean addNew) throws RenleNixException;
	int GetArrayLength() throws RenleNixException;
	void EndArray() throws RenleNixException;

	/**
	 * CApiCEventParser calls reset after a tunneled event fails to parse, and then writes V1 and
	 * V2 so that the same buffer can be read as a CApiWebFailedEvent.
	 */
	void reset();
	int Flush();
	boolean IsInitialized();
}
