/*
 * Holds one profile's numeric type, with three named type constants, 5 to 7.
 */
package com.renlenix.api.events;

public class ProfilesSt
{
	public final static int								TYPE_USER					= 5;
	public final static int								TYPE_GROUP				= 6;
	public final static int								TYPE_SPOT					= 7;
	public int															m_typeId;
}//End of class
