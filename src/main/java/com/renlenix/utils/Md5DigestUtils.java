package com.renlenix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.spongycastle.crypto.digests.MD5Digest;
import org.spongycastle.util.encoders.Hex;

/**
 * @brief A utilities class for the MD5 digest algorithm. It offers methods using the
 * spongy castle library as well as methods using the MD5 algorithm built into the platform.
 *
 */
public class Md5DigestUtils{
	/**
	 * Static helpers only, so the class cannot be instantiated.
	 */
	private Md5DigestUtils(){ }

	public static byte[] getMd5DigestFromStringBytes(String str)
	{
		byte md5[] = null;
		try 
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// where the default differs. Returns null if MD5 is unavailable.
			md5 = md.digest(str.getBytes());
		} catch (NoSuchAlgorithmException e) {}

		return md5;
	}

	public static String getMd5DigestFromString(String str)
	{
		byte[] md5Bytes = getMd5DigestFromStringBytes(str);
		if(md5Bytes == null)
			return null;

		// Gives 32 lower-case hex characters for the 16-byte digest.
		return StringUtils.toHexString(md5Bytes).toLowerCase();
	}
	
	public static String getMd5DigestFromFile(File file){
		// A null file throws NullPointerException; other failures return null.
		return getMd5DigestFromFile(file.getAbsolutePath());
	}

	public static String getMd5DigestFromFile(String strFilePath)
	{
		byte[] md5Bytes = getMd5DigestFromFileBytes(strFilePath);
		if(md5Bytes == null)
			return null;

		return StringUtils.toHexString(md5Bytes).toLowerCase();
	}

	public static byte[] getMd5DigestFromFileBytes(String strFilePath)
	{
		InputStream fis = null;
		
		try 
		{
			fis = new FileInputStream(strFilePath);

			MessageDigest md = MessageDigest.getInstance("MD5");
			// Reading through the DigestInputStream updates md. The loop below only drains the
			// file and discards the buffer.
			fis = new DigestInputStream(fis, md);

			byte[] buffer = new byte[50*1024];
			while( fis.read(buffer, 0, buffer.length) != -1 );

			byte[] md5Bytes = md.digest();
			return md5Bytes;
		} catch (Exception e) {
			// A missing or unreadable file returns null instead of throwing.
			return null;
		}
		finally
		{
			try 
			{
				if(fis != null)
				{
					fis.close();
				}
			}catch(IOException ex) {}
		}
	}

	/**
	 * Computes and returns the MD5 digest bytes for the input.
	 * @param input
	 * @return the MD5 digest bytes of the given input.
	 */
	public static byte[] getMD5Digest(byte[] input)
	{
		MD5Digest md5Digest = new MD5Digest();
		// Null input throws. An empty array gives the digest of no data.
		md5Digest.update(input, 0, input.length);
		byte[] md5Bytes = new byte[md5Digest.getDigestSize()];
		md5Digest.doFinal(md5Bytes, 0);
		return md5Bytes;
	}

	/**
	 * Computes and returns the MD5 digest bytes for the input.
	 * @param input
	 * @return the MD5 digest bytes of the given input.
	 */
	public static byte[] getMD5Digest(String input)
	{
		return getMD5Digest(input.getBytes());
	}

	/**
	 * Returns a hexadecimal MD5 digest string of the input data.
	 * @param input
	 * @return a hexadecimal MD5 digest string of the input data.
	 */
	public static String getMD5DigestHexString(byte[] input)
	{
		return new String(Hex.encode(getMD5Digest(input)));
	}

	/**
	 * Returns a hexadecimal MD5 digest string of the input data.
	 * @param input
	 * @return a hexadecimal MD5 digest string of the input data.
	 */
	public static String getMD5DigestHexString(String input)
	{
		return getMD5DigestHexString(input.getBytes());
	}

	/**
	 * @return A randomly generated MD5 digest string using a string based on Math.random() and 
	 * System.currentTimeMillis()
	 */
	public static String getRandomMD5(){
		return getRandomMD5("");
	}

	/**
	 * @param inputForRandom input string to use with the regular random and current time which
	 * generates a random input to create a random MD5.
	 */
	public static String getRandomMD5(String inputForRandom){
		// Concatenates the text forms, e.g. "a" + 0.5 + 1234 gives "a0.51234", then hashes that.
		return getMD5DigestHexString(inputForRandom + Math.random() + System.currentTimeMillis());
	}
}
