package com.renlenix.utils;

/**
 * Use this class to obtain the Scope Options associated to the available numerical codes 
 *
 */
public class SpotScopeOptions
{
	/** Scope option: my company */
	public static final int OPTION_MY_COMPANY = 0;

	/** Scope option: cross company */
	public static final int OPTION_CROSS_COMPANY = 1;
}
