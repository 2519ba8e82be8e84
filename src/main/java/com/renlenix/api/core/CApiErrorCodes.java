/*
 * Holds int constants in pairs, where each _R name is one higher than the name before it.
 */
package com.renlenix.api.core;

public class CApiErrorCodes {
	public static final int REGISTER					= 1;
	public static final int REGISTER_R					= 2;
	public static final int GET_COUNTRY_LIST			= 3;
	public static final int GET_COUNTRY_LIST_R			= 4;

}
