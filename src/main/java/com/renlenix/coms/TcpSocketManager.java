/*
 * Keeps one TCP connection to a server picked from a resolved, shuffled address list, and turns
 * key/value writes into JSON messages sent over it. Connect resolves or reuses the list and opens
 * the socket; on failure it rotates the list so the next try uses another address. Write calls
 * fill m_outJson until Flush serializes it, encrypts it per the crypto level and session key,
 * frames it with an 8-byte header, sends it and tells the state machine. ReadTcpString reads one
 * line and Decrypt picks the layout from its two-character level prefix. Each connect clears
 * m_key, so SetSessionKey must be called again after every reconnect before encrypted traffic.
 */
package com.renlenix.coms;

import com.renlenix.api.core.CApiEventParserBase;
import com.renlenix.api.events.CApiEventTypes;
import com.renlenix.database.AttachmentSt;
import com.renlenix.service.RenleNixService;
import com.renlenix.service.statemachine.StateMachineState;
import com.renlenix.spotbroslib.property.Properties;
import com.renlenix.utils.Base64;
import com.renlenix.utils.ServiceUtils;
import com.renlenix.utils.RenleNixException;
import com.renlenix.common.RenleNixErrorTypes;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class TcpSocketManager extends ComsLinkedTaskBase {
	private Socket m_socket;
	private OutputStream m_outputStream;
	private DataOutputStream m_dataSerializer;
	private BufferedReader m_dataDeSerializer;
	private JSONObject m_outJson;
	/**
	 * -1 until the first successful connect, set by the constructor.
	 */
	private long m_lastConnectionStartTime; // timestamp of the last connection establishment
	private GcmAes m_enc;
	/**
	 * Not changed anywhere in this class, so Flush and ReadTcpString always take the crypto
	 * branch.
	 */
	private boolean m_enableCrypt = true;

	/**
	 * Session key for m_enc; set to null by every ConnectToHost, and KeyIsSet reports whether it
	 * has been set since.
	 */
	private byte[] m_key = null;
	private ByteArrayOutputStream m_outBuffer;
	/**
	 * Selects the layout in Encrypt and is sent as the level field of each Flush frame; starts at
	 * 0.
	 */
	private int m_cryptoLevel;
	private int m_cryptoCapability;
	/**
	 * Resolved addresses; index 0 is the one Connect uses next, and rotateServerList or
	 * removeFromServerList change which that is.
	 */
	private ArrayList<String> m_serverListAddr;
	/**
	 * Starts at 0, so the first GetHost always finds the list stale and resolves.
	 */
	private long m_lastResolvedServersTimestamp;
	
	/**
	 * Synchronized on this, the same lock that Disconnect and ConnectToHost hold while changing
	 * m_socket.
	 */
	public synchronized boolean IsConnected() {
		boolean ret = false;
		
		if (null == m_socket) {
			LogDebug("[IsConnected] socket is null");
		} else {
			ret = m_socket.isConnected();
		}
		
		return ret;
	}	
	
	public long GetLastConnectionTime() {
		return m_lastConnectionStartTime;
	}
	
	/**
	 * Returns every address DNS gives for host, shuffled so that clients spread over servers. If
	 * resolution throws, fixed fallback addresses are used instead, chosen by the enterprise or
	 * backend property, so the result is never empty on that path.
	 */
	private ArrayList<String> ResolveServerList(String host) {
		LogDebug("[ResolveServerList] resolve "+host);
		ArrayList<String> servers = new ArrayList<String>();
		
		try {
			InetAddress[] serversAddrArray = InetAddress.getAllByName(host);
			for (InetAddress server : serversAddrArray) {
				servers.add(server.getHostAddress());
			}
		}
		catch (Exception e){
			LogWarning("[ResolveServerList] Could not resolve host: "+host);
			e.printStackTrace();
			if (! (Properties.isEnterpriseBehaviour() || Properties.isRenlenixImboxBackendBehaviour())) {
				servers.add("203.0.113.10");
				servers.add("203.0.113.11");
			} else {
				servers.add("203.0.113.12");			
			}
		}
		Collections.shuffle(servers);
		
		PrintServerList(servers, "Addresses are");
		return servers;
	}
	
	/**
	 * Resolution is throttled: a new lookup only runs if the last successful one was over 60000 ms
	 * ago, so repeated failures cannot trigger a lookup per connect attempt. The timestamp only
	 * moves when the new list has entries.
	 */
	private void UpdateServerList() {
		LogDebug("[UpdateServerList] Updating server list...");
		
		synchronized (m_serverListAddr) {
			if (m_lastResolvedServersTimestamp + 60000L < System.currentTimeMillis()) { // not too early
				m_serverListAddr = ResolveServerList(RenleNixService.SERVER_ADDRESS);
				if (m_serverListAddr.size() > 0) {
					LogDebug("[UpdateServerList] ok");
					m_lastResolvedServersTimestamp = System.currentTimeMillis();
				} else {
					LogDebug("[UpdateServerList] something went wrong");
				}
			} else { 
				LogDebug("[UpdateServerList] Can't update server list yet");
			}
		}
	}
	
	/**
	 * Refreshes the list when it is empty or older than 21600000 ms, then returns its first entry,
	 * or null if the list is still empty because the throttle blocked the lookup.
	 */
	private String GetHost() {
		
		PrintCurrentServerList("Current server list");
		if ((m_serverListAddr.size() == 0) || (m_lastResolvedServersTimestamp + 21600000L < System.currentTimeMillis())) {
			LogDebug("[GetHost] Server list needs update");
			UpdateServerList();
		}
		
		return (m_serverListAddr.size() == 0) ? null : m_serverListAddr.get(0);
	}
	
	/**
	 * Each shutdown and the close are tried separately, so one failing step still lets the rest
	 * run; any failure makes the result 603, but the socket is always dropped.
	 */
	public int Disconnect() {
		int error = 0;
		
		if (!IsConnected()) {
			LogDebug("[Disconnect] Already disconnected");
			return error;
		}
		
		synchronized(this) {
			try {
				m_socket.shutdownOutput();
			}
			catch (Exception e) {
				LogError("[Disconnect] IOException! Msg: " + e.getLocalizedMessage(), 603);
				error = 603;
			}
			try {
				m_socket.shutdownInput();
			}
			catch (Exception e) {
				LogError("[Disconnect] IOException! Msg: " + e.getLocalizedMessage(), 603);
				error = 603;
			}
			try {
				m_socket.close();
			}
			catch (Exception e) {
				LogError("[Disconnect] IOException! Msg: " + e.getLocalizedMessage(), 603);
				error = 603;
			}				
	
			m_socket = null;
		}
		return error;
	}
	
	private synchronized int ConnectToHost(String host) 
	{
		int ret = 0;
		
		try {
			if (m_socket != null) {
				LogMsg("[ConnectToHost] Aborting previous before connecting!");
				// Closes the previous socket so that its streams are not left open when the new
				// socket replaces them.
				Disconnect();
			}
			
			if (host == null) {
				LogError("[ConnectToHost] host: "+host+", m_serverListAddr size: "+m_serverListAddr.size(), 3);
				return 602;
			}
			
			m_socket = new Socket();
				
			// extract from host port
			String address;
			short port = 443;
			String[] tokens;
			tokens = host.split(":");
			
			if (tokens.length == 1) {
				address = tokens[0];
			} else if (tokens.length == 2) {
				address=tokens[0];
				// Parsed as a short, so a port above 32767 throws NumberFormatException, which the
				// catch below turns into 602.
				port = Short.valueOf(tokens[1]);			
			} else {
				LogError("[ConnectToHost] Wrong host: "+host, 3);
				return 602;
			}

			LogMsg("[ConnectToHost] connecting to "+address+" port "+port+" (8000ms)");
			// Blocks up to 8000 ms; a timeout or refusal throws and ends in 602.
			m_socket.connect(new InetSocketAddress(address,port), 8000);
			LogMsg("[ConnectToHost] Connection established to "+address+":"+port);
			// A new connection needs a new session key, so the old one is dropped here and
			// encrypted sends need SetSessionKey first.
			m_key = null;
			m_lastConnectionStartTime = System.currentTimeMillis();
			m_outputStream = m_socket.getOutputStream();
			m_dataSerializer = new DataOutputStream(m_outputStream);
				
			m_dataDeSerializer = new BufferedReader(new InputStreamReader(m_socket.getInputStream() ) );			
		}
		catch (Exception e) {
			ret = 602;
			LogError("[ConnectToHost] Exception: " + e.getLocalizedMessage(), ret);
			try {
				m_socket.close();
			} catch (IOException e1) {
				LogError("[ConnectToHost] IOException while closing the socket: " + e1.getLocalizedMessage(), ret);
			}
		}

		return ret;		
	}
	
	/**
	 * A non-empty FORCED_SERVER_ADDRESS bypasses the list, so no rotation happens and
	 * ConnectToHost's code is returned as is.
	 */
	public int Connect() {
		int ret = 503;

		if (RenleNixService.FORCED_SERVER_ADDRESS.length() != 0) {
			ret = ConnectToHost(RenleNixService.FORCED_SERVER_ADDRESS);
		} else {
			String host;
			try {
				host = GetHost();
				if (host == null) {
					LogError("[Connect] failed to get host", 3);
					return 602;
				}
				LogDebug("[Connect] host: "+host);
			} catch (Exception e) {
				// An exception while getting the host returns the initial 503.
				return ret;
			}
				
			ret = ConnectToHost(host);
				
			switch (ret) {
			case 0:
				LogDebug("[Connect] ok");
				break;
			case 503:
			case 602:
				// Failures move the next address to the front so the next Connect tries another
				// server; callers see 503 for both 503 and 602.
				rotateServerList();
				ret = 503;
				break;
			default:
				break;
			}
		}
		
		return ret;
	}
	
	public void rotateServerList() {
		synchronized (m_serverListAddr) {
			if (m_serverListAddr.size() > 1) {
				// Moves the last entry to the front: [A, B, C] becomes [C, A, B], so GetHost next
				// returns C.
				Collections.rotate(m_serverListAddr, 1); // rotate 1 element to the right
			}
		}
	}
	
	public void removeFromServerList(int index) {
		synchronized (m_serverListAddr) {
			// An index past the end is ignored rather than thrown.
			if (m_serverListAddr.size() > index) {
				LogDebug("[removeFromServerList] remove address "+m_serverListAddr.get(index));
				m_serverListAddr.remove(index);
			}
		}
	}
	
	private void PrintCurrentServerList(String msg) {
		synchronized (m_serverListAddr) {
			PrintServerList(m_serverListAddr, msg);
		}
	}
	
	private void PrintServerList(ArrayList<String> servers, String msg) {
		if (msg != null) {
			LogDebug("[PrintServerList] "+msg);
		}
		
		if (servers == null) {
			LogDebug("[PrintServerList] null");
		} else if (servers.size() == 0) {
			LogDebug("[PrintServerList] empty");
		} else {
			for (String addr : servers) {
				LogDebug("[PrintServerList] "+addr);
			}
		}
	}

	@Override
	protected void ChildRun() {		
	}
	
	
	
	/**
	 * Blocks until a newline arrives. At end of stream readLine gives null and Decrypt passes it
	 * through, so the caller gets null; read errors become TcpReadDataException.
	 */
	public String ReadTcpString() throws RenleNixException {
		String readed = null;
		
		try {
			if (m_enableCrypt)
			{
				readed = Decrypt(m_dataDeSerializer.readLine());
				LogDebug("[ReadTcpString] readed: " + (readed == null ? "null" : readed.length() + " chars"));
			}
			else
			{
				readed = m_dataDeSerializer.readLine();
				LogDebug("[ReadTcpString] readed: "+readed);
			}
		} catch (IOException e) {
			LogMsg("[ReadTcpString()] IOException: " + e.getLocalizedMessage());	
			throw new RenleNixException("[ReadTcpString] IOException: "
					+ e.getLocalizedMessage(), RenleNixErrorTypes.TcpReadDataException);
		}
		
		return readed;
	}
	
	@Override
	public boolean Init(String dst)
	{
		boolean ret = false;
		// m_outBuffer is only cleared when the base Init succeeds.
		if(super.Init(dst) == false)
		{
			return ret;
		}
		
		m_outBuffer.reset();
		return true;
	}
	
	
	/**
	 * Logs each byte as two hex digits and a space, with a tab after every 8 bytes and a newline
	 * after 16. For byte 0xA7, the high nibble 10 gives 'A' and the low nibble 7 gives '7', so "A7
	 * " is appended.
	 */
	void DumpBinaryArray(byte[] array)
	{
		byte[] hexval = 
			 			{
							(byte) '0', (byte) '1', 
							(byte) '2', (byte) '3',
						    (byte) '4', (byte) '5', 
						    (byte) '6', (byte) '7',
						    (byte) '8', (byte) '9', 
						    (byte) 'A', (byte) 'B',
						    (byte) 'C', (byte) 'D', 
						    (byte) 'E', (byte) 'F'
			 			};
			
			int lo;
			int hi;
			int cont8 = 0;
			int cont16 = 0;
			
			String dump = new String();
			
			LogVerbose("[DumpBinaryArray] Size: "+ array.length);
			
			LogVerbose("[DumpBinaryArray] Data:");
			dump+="\n";
			for (int i = 0; i < array.length; i++)
			{
				lo   = hexval[array[i] & 0x0f];
				// The mask is applied before the shift, so negative bytes still give an index of 0
				// to 15.
				hi   = hexval[(array[i] & 0xf0) >> 4];
				dump += (char)(hi);
				dump += (char)(lo);				
				dump += " ";
				

				cont8  += 1;
				cont16 += 1;

				if (cont16 == 16)
				{
					dump   += "\n";
					cont16 = 0;
					cont8  = 0;
				}

				if (cont8 == 8)
				{
					dump  += "\t";
					cont8 = 0;
				}				
			}			
			LogDebug(dump);
	}
	
	/**
	 * Fills size bytes from a new SecureRandom on every call; Encrypt uses 12.
	 */
	byte[] GenerateIV(int size)
	{
		SecureRandom random = new SecureRandom();;
		byte[] iv = new byte[size];
		
		random.nextBytes(iv);
		return iv;
	}	
	
	/**
	 * Returns Base64 text whose layout depends on m_cryptoLevel: level 0 is the plain bytes, level
	 * 1 is 12 IV bytes, then the data bytes, then m_enc's output, and level 2 passes the data as
	 * associated data with an empty plaintext and sends IV plus m_enc's output. Levels 1 and 2
	 * need m_key set first; any other level throws InvalidCryptLevel.
	 */
	String Encrypt(String data) throws RenleNixException
	{
		byte[] aad;
		byte[] plaintext;
		byte[] ciphertext;
		byte[] iv;
		byte[] enccipherbytes, ivData, encoded;
		String encodedData = null;		
		
		LogVerbose("[Encrypt] cryptolevel: "+m_cryptoLevel);
		LogVerbose("[Encrypt] data length: "+data.length());
		
		switch (m_cryptoLevel)
		{
			case 0:
				encoded = data.getBytes();
				encodedData = Base64.encode(encoded);
				break;
			case 1:		
				iv = GenerateIV(12);
				
				// use this IV to generate the ciphertext and the tag.			
				aad       = "".getBytes();
				plaintext = data.getBytes();
			
				ciphertext = m_enc.Encrypt(aad, plaintext, m_key, iv);
				
				LogVerbose("[Encrypt] Generated IV:");
				DumpBinaryArray(iv);
				LogVerbose("[Encrypt] MAC length: "+ciphertext.length);
				LogVerbose("[Encrypt] MAC dump");
				DumpBinaryArray(ciphertext);
				
				enccipherbytes = data.getBytes();
				// Buffer size is 12 + data length + output length; for 10 data bytes and a 16-byte
				// output it is 38.
				ivData = new byte[enccipherbytes.length+12+ciphertext.length];
				
				System.arraycopy(iv, 0, ivData, 0, 12);				
				System.arraycopy(enccipherbytes, 0, ivData, 12, enccipherbytes.length);
				System.arraycopy(ciphertext, 0, ivData, enccipherbytes.length+12, ciphertext.length);
				
				LogVerbose("[Encrypt] iv, data and MAC dump:");
				DumpBinaryArray(ivData);
				
				// put in iv + data + MAC - Base64encoded!
				encodedData = Base64.encode(ivData);
				
				LogVerbose("[Encrypt] encoded:");				
				DumpBinaryArray(encodedData.getBytes());
				break;
			case 2:									
				iv = GenerateIV(12);
				
				// use this IV to generate the ciphertext and the tag.			
				aad       = data.getBytes();
				plaintext = "".getBytes();
			
				ciphertext = m_enc.Encrypt(aad, plaintext, m_key, iv);

				LogVerbose("[Encrypt] Generated IV:");
				DumpBinaryArray(iv);
				
				ivData = new byte[12+ciphertext.length];
				
				System.arraycopy(iv, 0, ivData, 0, 12);				
				System.arraycopy(ciphertext, 0, ivData, 12, ciphertext.length);
				
				encodedData = Base64.encode(ivData);
				break;
			default:
				throw new RenleNixException("[Encrypt] invalid crypto level: ",
						RenleNixErrorTypes.InvalidCryptLevel);
		}

		return encodedData;
	}
	
	/**
	 * The first two decoded bytes are a decimal level, so "01" gives 1. A message shorter than two
	 * bytes makes arraycopy throw, and non-digit bytes make parseInt throw NumberFormatException,
	 * neither wrapped in RenleNixException.
	 */
	String Decrypt(String data) throws RenleNixException
	{
		int cl;
		int aadLen; // adata length
		int pLen;   // plaintext length			
		byte[] aad;
		byte[] plaintext;
		byte[] ciphertext;
		byte[] clVec;
		byte[] iv;		
		String decoded = null;
		byte[] bytes;
		byte[] mac;
		
		LogVerbose("[Decrypt] data: "+data);
		
		if (data == null)
		{
			return decoded;
		}
		
		bytes = Base64.decode(data.getBytes());
		
		/*
		 * Get the crypto level from the first two bytes of the decoded data.
		 */
		clVec = new byte[2]; // magic 2 for cl
		System.arraycopy(bytes, 0, clVec, 0, 2);
		cl = Integer.parseInt(new String(clVec));
		
		LogVerbose("[Decrypt] cl: "+cl);
		
		// proceed according to the cl
		switch (cl)
		{
			case 0:
				// A plain message is only accepted while this side is also at level 0.
				if (m_cryptoLevel != 0)
				{
					throw new RenleNixException("[Decrypt] unexpected crypto level: " + cl,
							RenleNixErrorTypes.InvalidHeader);
				}
				decoded = new String(bytes); // strip out the XX from the beginning
				decoded = decoded.substring(2);
				break;
			case 1: 
				// Incoming level 1 layout is [level 2][payload][mac 16][iv 12], with the IV at the
				// end, not the front as Encrypt writes it. For 50 decoded bytes, aadLen is 22, the
				// payload is bytes 2 to 21, the MAC 22 to 37 and the IV 38 to 49.
				aadLen = bytes.length - 12 - 16;
				pLen = aadLen - 2; // without the cl
				aad = new byte[aadLen];
				plaintext = new byte[pLen];
				mac = new byte[16];
				iv  = new byte[12];
								
				System.arraycopy(bytes, 0, aad, 0, aadLen);							
				System.arraycopy(bytes, 2, plaintext, 0, pLen); // strip out the XX from the beginning
				System.arraycopy(bytes, aadLen, mac, 0, 16);
				System.arraycopy(bytes, aadLen+16, iv, 0, 12);
								
				LogVerbose("[Decrypt] adata dump: ");
				DumpBinaryArray(aad);
				LogVerbose("[Decrypt] MAC dump: ");
				DumpBinaryArray(mac);
				LogVerbose("[Decrypt] IV dump:");
				DumpBinaryArray(iv);
				
				// The result is not used; the returned text is the payload copied above.
				m_enc.Decrypt(mac, aad, m_key, iv);
				
				decoded = new String(plaintext);
				break;
			case 2: 
				// Layout is [level 2][ciphertext][iv 12]; for 60 bytes the ciphertext is 46 bytes
				// and the IV starts at 48. The two level bytes are the associated data.
				ciphertext = new byte[bytes.length-2-12];
				aad = new byte[2]; // is 2 because it contains XX as adata
				iv  = new byte[12];
				
				System.arraycopy(bytes, 0, aad, 0, 2);
				System.arraycopy(bytes, 2, ciphertext, 0, ciphertext.length);
				System.arraycopy(bytes, 2+ciphertext.length, iv, 0, 12);
				
				/*
					Decrypt the data.
				 */
				LogVerbose("[Decrypt] IV dump:");
				DumpBinaryArray(iv);
								
				plaintext = m_enc.Decrypt(ciphertext, aad, m_key, iv);
				
				decoded = new String(plaintext);
				break;
			default:
				throw new RenleNixException("[Decrypt] invalid header: ",
						RenleNixErrorTypes.InvalidHeader);
		}
		
		return decoded;		
	}
	
	@Override
	public int Flush() {
		String output;
		int ret = 0;
		byte[] outputCrypt;
		byte[] len, cl, complete;
		
		output = m_outJson.toString();
		
		LogDebug("[Flush] Sending " + output.length() + " chars (" + m_enableCrypt +")");
	
		try
		{
			if (m_enableCrypt)
			{
				output        = Encrypt(output);
				outputCrypt   = output.getBytes();
				
				// Frame is [4-byte length][4-byte level][Base64 text], as produced by
				// ServiceUtils.intToByteArray; a 100-char encoding gives a 108-byte frame.
				len           = ServiceUtils.intToByteArray(outputCrypt.length);
				cl			  = ServiceUtils.intToByteArray(m_cryptoLevel);
				complete      = new byte[outputCrypt.length + 8];
				
				System.arraycopy(len, 0, complete, 0, 4);
				System.arraycopy(cl, 0, complete, 4, 4);
				System.arraycopy(output.getBytes(), 0, complete, 8, outputCrypt.length);
				
				m_dataSerializer.write(complete, 0, complete.length);
			}
			else
			{
				// Unencrypted form is a 2-byte zero level, then writeUTF's 2-byte length and
				// modified UTF-8 text, which limits the text to 65535 encoded bytes.
				m_dataSerializer.writeShort(0); // cl
				
				m_dataSerializer.writeUTF(output);
			}

			// Pending fields are only cleared after the write succeeded; if writing throws they
			// stay for the next Flush.
			m_outJson = null;
			m_outJson = new JSONObject();
			
			m_dataSerializer.flush();
			m_outputStream.flush();

			// Runs only after both flushes succeed, telling the state machine whether the event
			// just sent was a notify acknowledgement.
			m_currStateMachineState.EventSent(m_currApiEvent.GetEventType() == CApiEventTypes.API_EVENT_TYPE_NOTIFY_EVENT_ACK);
		}
		catch (IOException e) {
			ret = 505;
			LogError("[Flush()] IOException: " + e.getLocalizedMessage(), ret);
		} catch (RenleNixException e) {
			ret = 505;
			LogError("[Flush()] RenleNixException: " + e.GetReason(), ret);
		} catch (Exception e) {
			ret = 505;
			LogError("[Flush()] Unhandled exception!!: " + e.getLocalizedMessage(), ret);
		} 

		if(ret == 0)
		{
			LogMsg("[Flush] Sent with no errors");
		}
		
		return ret;
	}

	
	
	@Override
	public void WriteAttachments(String key, ArrayList<AttachmentSt> data) throws RenleNixException
	{
		JSONArray ja;
		
		if (key.length() == 0)
		{
			throw new RenleNixException("[Write ArrayList<String>] emtpy key: ", RenleNixErrorTypes.ParserSerializeError);
		}
		
		if (data == null)
		{
			// do nothing!
			return;
		}

		try {	
			ArrayList<String> attachmentMd5 = new ArrayList<String>(data.size()); // size pre-allocation
			for (int idx = 0; idx < data.size(); idx++) {
				attachmentMd5.add(data.get(idx).GetAttachMd5());
			}			
			ja = new JSONArray(attachmentMd5);
			// org.json's put replaces any value already under the key, so writing the same key
			// twice keeps the last value.
			m_outJson.put(key, ja);
		} catch (Exception e) {
			LogMsg("[Write(ArrayList<String>)] Exception: " + e.getLocalizedMessage());
			throw new RenleNixException("[Write ArrayList<String>] msg: "
					+ e.getLocalizedMessage(), RenleNixErrorTypes.ParserSerializeError);
		}
	}	
	
	@Override
	public void Write(String key, ArrayList<String> data) throws RenleNixException
	{
		JSONArray ja;
		
		if (key.length() == 0)
		{
			throw new RenleNixException("[Write ArrayList<String>] emtpy key: ", RenleNixErrorTypes.ParserSerializeError);
		}
		
		if (data == null)
		{
			// do nothing!
			return;
		}

		try {							
			// Empty lists are written as an empty array; null lists leave the key out entirely.
			ja = new JSONArray(data);
			m_outJson.put(key, ja);
		} catch (Exception e) {
			LogMsg("[Write(ArrayList<String>)] Exception: " + e.getLocalizedMessage());
			throw new RenleNixException("[Write ArrayList<String>] msg: "
					+ e.getLocalizedMessage(), RenleNixErrorTypes.ParserSerializeError);
		}
	}

	@Override
	public void Write(String key, boolean data) throws RenleNixException {
		if (key.length() == 0)
		{
			throw new RenleNixException("[Write boolean] emtpy key: ", RenleNixErrorTypes.ParserSerializeError);
		}
		
		try {
			m_outJson.put(key, data);
		} catch (Exception e) {
			LogMsg("[Write(boolean)] Exception: " + e.getLocalizedMessage());
			throw new RenleNixException("[Write boolean] msg: "
					+ e.getLocalizedMessage(), RenleNixErrorTypes.ParserSerializeError);
		}
	}

	@Override
	public void Write(String key, int data) throws RenleNixException {
		if (key.length() == 0)
		{
			throw new RenleNixException("[Write int] emtpy key: ", RenleNixErrorTypes.ParserSerializeError);
		}
		
		try {
			m_outJson.put(key, data);
		} catch (Exception e) {
			LogMsg("[Write(int)] Exception: " + e.getLocalizedMessage());
			throw new RenleNixException("[Write int] msg: "
					+ e.getLocalizedMessage(), RenleNixErrorTypes.ParserSerializeError);
		}		
	}
	
	@Override
	public void Write(String key, long data) throws RenleNixException {
		if (key.length() == 0)
		{
			throw new RenleNixException("[Write long] emtpy key: ", RenleNixErrorTypes.ParserSerializeError);
		}
		
		try {
			m_outJson.put(key, data);
		} catch (Exception e) {
			LogMsg("[Write(long)] Exception: " + e.getLocalizedMessage());
			throw new RenleNixException("[Write long] msg: "
					+ e.getLocalizedMessage(), RenleNixErrorTypes.ParserSerializeError);
		}			
	}

	@Override
	public void Write(String key, double data) throws RenleNixException {
		if (key.length() == 0)
		{
			throw new RenleNixException("[Write double] emtpy key: ", RenleNixErrorTypes.ParserSerializeError);
		}
		
		try {
			// org.json rejects NaN and infinite values, which end up as ParserSerializeError.
			m_outJson.put(key, data);
		} catch (Exception e) {
			LogMsg("[Write(long)] Exception: " + e.getLocalizedMessage());
			throw new RenleNixException("[Write double] msg: "
					+ e.getLocalizedMessage(), RenleNixErrorTypes.ParserSerializeError);
		}			
		
	}

	@Override
	public void Write(String key, String data) throws RenleNixException {
		if (key.length() == 0)
		{
			throw new RenleNixException("[Write String] emtpy key: ", RenleNixErrorTypes.ParserSerializeError);
		}
		
		try {
			m_outJson.put(key, data);
		} catch (Exception e) {
			LogMsg("[Write(String)] Exception: " + e.getLocalizedMessage());
			throw new RenleNixException("[Write String] msg: "
					+ e.getLocalizedMessage(), RenleNixErrorTypes.ParserSerializeError);
		}
		
	}

	
	/**
	 * Keeps the given array reference; it stays until the next ConnectToHost clears it.
	 */
	public void SetSessionKey(byte[] key)
	{
		m_key = key;
	}
	
	@Override
	public boolean KeyIsSet()
	{
		boolean ret = false;
		if (null != m_key)
		{
			ret = true;
		}
		return ret;
	}
	
	@Override
	public void SetCryptoLevel(int cl)
	{
		m_cryptoLevel = cl;
	}
	
	@Override
	public int GetCryptoLevel()
	{
		return m_cryptoLevel;
	}

	
	@Override
	public void SetCryptoCapability(int cc)
	{
		m_cryptoCapability = cc;
	}
	
	@Override
	public int GetCryptoCapability()
	{
		return m_cryptoCapability;
	}
	
	/**
	 * Starts unconnected, at crypto level 0, with an empty server list, so the first Connect
	 * resolves addresses.
	 */
	public TcpSocketManager(StateMachineState currStateMachineState, CApiEventParserBase apiEventParser, int cryptoCapability)
	{
		super(currStateMachineState);
		m_apiEventParser         = apiEventParser;
		m_outJson                = new JSONObject();
		m_outBuffer              = new ByteArrayOutputStream();
		m_enc                    = new GcmAes();
		m_lastConnectionStartTime= -1;
		m_dataSerializer         = null;
		m_dataDeSerializer       = null;
		m_cryptoLevel            = 0;
		m_cryptoCapability       = cryptoCapability;
		m_socket                 = null;
		m_serverListAddr         = new ArrayList<String>();
	}

	@Override
	protected void LogMsg(String message) {
		android.util.Log.v(TcpSocketManager.class.getSimpleName(),message);		
	}

	@Override
	protected void LogDebug(String message) {
		// Debug output goes through ServiceUtils.LogDebugChunky, unlike the other levels, which
		// call android.util.Log directly.
		ServiceUtils.LogDebugChunky(message);
	}
	
	protected void LogVerbose(String message) {
		android.util.Log.v(TcpSocketManager.class.getSimpleName(),message);		
	}
	
	@Override
	protected void LogWarning(String message){
		android.util.Log.w(TcpSocketManager.class.getSimpleName(),message);	
	}

	@Override
	protected void LogError(String message, int error) {
		android.util.Log.e(TcpSocketManager.class.getSimpleName(),message + ", error: " + error);
	}
}
