/*
 * Integer constants for unknown (-1), not activated (0) and activated (1) promo states.
 */
package com.renlenix.interfaces;

public interface PromoStatus
{
	public static final int PROMO_STATUS_UNKNOWN = -1;
	public static final int PROMO_STATUS_NOT_ACTIVATED = 0;
	public static final int PROMO_STATUS_ACTIVATED = 1;
}
