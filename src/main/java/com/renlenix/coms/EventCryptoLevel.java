/*
 * Per-event protection levels that GetCryptoLevelForEvent picks from key state and peer
 * capability.
 */
package com.renlenix.coms;

public class EventCryptoLevel 
{
	public static final int	NO_ENCRYPT_NO_AUTH	= 0;
	public static final int	NO_ENCRYPT_AUTH		= 1;
	public static final int ENCRYPT_AUTH		= 2;	
}
