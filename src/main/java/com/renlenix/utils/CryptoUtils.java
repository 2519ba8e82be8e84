package com.renlenix.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.util.encoders.Hex;

public class CryptoUtils
{
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * PBKDF2 (RFC 2898) over the given HMAC algorithm. Throws InterruptedException when the thread
	 * is interrupted between blocks.
	 */
	public static byte[] pbkdf2(byte[] password, byte[] salt, int iterations, int dkLen, String hmacAlgorithm)
			throws InvalidKeyException, NoSuchAlgorithmException, InterruptedException
	{
		Mac mac = Mac.getInstance(hmacAlgorithm);
		mac.init(new SecretKeySpec(password, hmacAlgorithm));
		int hLen = mac.getMacLength();
		byte[] out = new byte[dkLen];
		for (int block = 1, pos = 0; pos < dkLen; block++)
		{
			if (Thread.interrupted())
				throw new InterruptedException();
			mac.update(salt);
			mac.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
			byte[] u = mac.doFinal();
			byte[] t = u.clone();
			for (int i = 1; i < iterations; i++)
			{
				u = mac.doFinal(u);
				for (int j = 0; j < hLen; j++)
					t[j] ^= u[j];
			}
			int n = Math.min(hLen, dkLen - pos);
			System.arraycopy(t, 0, out, pos, n);
			pos += n;
		}
		return out;
	}

	/** 32 random bytes as lower-case hex (the database password). */
	public static String generateRandomString()
	{
		byte[] bytes = new byte[32];
		RANDOM.nextBytes(bytes);
		return Hex.toHexString(bytes);
	}

	/** Lower-case hex of PBKDF2-HmacSHA256(password, salt, 1000 iterations, 32 bytes); null without a password. */
	public static String hashPassword(String password, String salt)
	{
		if (password == null)
			return null;
		try
		{
			return Hex.toHexString(pbkdf2(password.getBytes("UTF-8"), (salt == null ? "" : salt).getBytes("UTF-8"), 1000, 32, "HmacSHA256"));
		}
		catch (Exception e)
		{
			Logger2.error("hashPassword: " + e);
			return null;
		}
	}
}
