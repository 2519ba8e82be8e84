package com.renlenix.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * PBKDF2 (RFC 2898) with HMAC-SHA1, as used for the session key exchange and the registration code.
 */
public class PBKDF2
{
	public static byte[] deriveKey(byte[] password, byte[] salt, int iterations, int dkLen)
			throws InvalidKeyException, NoSuchAlgorithmException, InterruptedException
	{
		return CryptoUtils.pbkdf2(password, salt, iterations, dkLen, "HmacSHA1");
	}
}
