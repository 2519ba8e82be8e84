package com.renlenix.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with PKCS#5 padding under a key given as text (its UTF-8 bytes: 16, 24 or 32 of them).
 * encrypt() returns Base64(IV(16) || ciphertext) with a fresh random IV.
 */
public class CmcAes
{
	private final SecretKeySpec m_key;

	public CmcAes(String key)
	{
		m_key = new SecretKeySpec(key.getBytes(java.nio.charset.Charset.forName("UTF-8")), "AES");
	}

	public String encrypt(String plainText) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	{
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, m_key, new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(plainText.getBytes(java.nio.charset.Charset.forName("UTF-8")));
		byte[] out = new byte[iv.length + enc.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return Base64.encode(out);
	}
}
