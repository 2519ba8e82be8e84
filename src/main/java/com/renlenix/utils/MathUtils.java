package com.renlenix.utils;

public class MathUtils
{
	public static boolean IsPowerOfTwo(int value)
	{
		return value > 0 && (value & (value - 1)) == 0;
	}

	/** Smallest power of two not below value (1 for values below 1). */
	public static int RountToNextPowerOfTwo(int value)
	{
		return value <= 1 ? 1 : Integer.highestOneBit(value - 1) << 1;
	}
}
