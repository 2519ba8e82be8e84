/*
 * Peer crypto capability codes; GetCryptoLevelForEvent compares only against NO_ENCRYPTION.
 */
package com.renlenix.coms;

public class CryptoCapabilities 
{
	public static final int NO_ENCRYPTION = 0;
	public static final int GCM_AES_256 = 1;
}
