/*
 * Static helpers for hashing, hex and byte conversion, and chunked debug logging.
 * GetRegistrationCode chains them: it MD5-hashes each field to hex through GetMd5HexString, which
 * relies on BinaryToHex, then feeds the combined hash to a key derivation and Base64-encodes the
 * result.
 */
package com.renlenix.utils;

import android.util.Log;

import com.renlenix.coms.TcpSocketManager;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ServiceUtils 
{
	public static String GetRegistrationCode(String userName, String userLastName, 
											 String userEmail, int userCountryCode, String userPasswdHexMd5)
	{
	    // getBytes uses the platform default charset, and a null name, last name or email throws
	    // NullPointerException.
	    String userNameHexMd5 = GetMd5HexString(userName.getBytes());
	    String userLastNameHexMd5 = GetMd5HexString(userLastName.getBytes());
	    String userEmailHexMd5 = GetMd5HexString(userEmail.getBytes());
	    String userCountryCodeHexMd5 = GetMd5HexString(String.valueOf(userCountryCode).getBytes());
	    // The already hashed password is hashed again; String.valueOf turns a null password into
	    // the text "null" rather than throwing.
	    String userPasswdMd5 = GetMd5HexString(String.valueOf(userPasswdHexMd5).getBytes()); 
	    
	    String nameConsolidated = userNameHexMd5 + userLastNameHexMd5 + userEmailHexMd5 + 
	    						  userCountryCodeHexMd5 + userPasswdMd5;
	    String consolidatedHexMd5 = GetMd5HexString(nameConsolidated.getBytes());
	    String registrationCode = "";

	    try
	    {
		    
		    // The combined hex digest is the password and its own MD5 hex is the salt, with 10
		    // iterations and length 32.
		    byte[] binaryResult = PBKDF2.deriveKey(consolidatedHexMd5.getBytes(), 
		    		GetMd5HexString(consolidatedHexMd5.getBytes()).getBytes(), 10, 32);
		    registrationCode = Base64.encode(binaryResult);
		}
	    catch (InvalidKeyException e)
	    {
		}
	    catch (NoSuchAlgorithmException e)
	    {
		}
	    catch (InterruptedException e)
	    {
		}
		// Any of the caught exceptions leaves the result as an empty string.
		return registrationCode;
	}	
	
	public static String BinaryToHex(byte[] b)
	{
		byte hexDigits[] = 
		{ 
			(byte)48, (byte)49, (byte)50, (byte)51, (byte)52, (byte)53, (byte)54, (byte)55, (byte)56, (byte)57, (byte)97, 
			(byte)98, (byte)99, (byte)100, (byte)101, (byte)102 
		};
	    String s = "";
	    // Each byte yields two characters from the 16-entry table, high nibble first. Masking
	    // before shifting keeps the index in 0..15 even for negative bytes: 0x3C gives indexes 3
	    // and 12.
	    for(int i = 0; i < b.length; i++)
		{
			byte highDigit = hexDigits[(b[i] & 0xf0) >> 4];
			s = (new StringBuilder(String.valueOf(s))).append((char)highDigit).toString();
			s = (new StringBuilder(String.valueOf(s))).append((char)hexDigits[b[i] & 0xf]).toString();
	    }
	    
	    return s;
	}
	
	public static String GetMd5HexString(byte[] componentStr)
	{
		 String s = "";
		 
	     try 
	     {
	     	MessageDigest mdigest = MessageDigest.getInstance("MD5");
	     	mdigest.reset();
	     	mdigest.update(componentStr);
	     	// An MD5 digest is 16 bytes, so a successful result is 32 characters; a missing
	     	// algorithm gives an empty string.
	     	byte bArray[] = mdigest.digest();
	     	s = BinaryToHex(bArray);
	     }
	     catch (NoSuchAlgorithmException e) 
	     {
		 
	     }
	     return s;
	}	
	
	public static final byte[] intToByteArray(int value) 
	{
        // Big-endian order: 0x01020304 gives {1, 2, 3, 4}.
        return new byte[] 
        		{ 
        			(byte)(value >>> 24),
        			(byte)(value >>> 16),
        			(byte)(value >>> 8),
        			(byte)value
        		};
	}

	public static void LogDebugChunky(String sb) 
	{
	    final int maxSize = 4000;
	    int i=0;

	    if (sb.length() > maxSize)
		{
	        Log.d(TcpSocketManager.class.getSimpleName(),"sb.length = " + sb.length());
	        
	        // Example: 9000 characters give chunks = 2 and pieces [0,4000), [4000,8000) and
	        // [8000,9000). At exactly 8000 characters the last pass logs an empty chunk.
	        int chunks = sb.length() / maxSize;

	        for (i = 0; i <= chunks; i++)
        	{
	            if (((i + 1) * maxSize) >= sb.length()) 
	            {
	                Log.d(TcpSocketManager.class.getSimpleName(), "chunk " + i + " of " + chunks + ":" + 
	                		sb.substring(i * maxSize)); 
	            } 
	            else
	            {
	                Log.d(TcpSocketManager.class.getSimpleName(), "chunk " + i + " of " + chunks + ":" + 
	                		sb.substring(i * maxSize, (i + 1) * maxSize));
	            }
	        }
	    } 
	    else 
	    {
	        Log.d(TcpSocketManager.class.getSimpleName(), sb.toString());
	    }
	}	

}
