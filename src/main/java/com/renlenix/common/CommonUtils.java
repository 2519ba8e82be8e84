package com.renlenix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Environment;
import android.util.Log;

import com.renlenix.database.RenleNixDataBaseApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class CommonUtils {

	public static final String PROFILE_PIC_FILE_NAME = "profile_pic.jpg";
	public static final String PROFILE_PIC_XL_FILE_NAME = "profile_pic_xl.jpg";

	public static String GetMd5Digest(byte[] data)
			throws NoSuchAlgorithmException {
		MessageDigest lDigest = MessageDigest.getInstance("MD5");
		lDigest.update(data);
		// Signum 1 reads the digest as unsigned, and %032x zero-pads, so a digest whose first byte
		// is 0x0f still gives 32 chars starting "0f".
		BigInteger lHashInt = new BigInteger(1, lDigest.digest());
		return String.format("%1$032x", lHashInt);
	}

	/**
	 * Returns null when both the MD5 path and the fallback throw; getBytes() encodes with the
	 * platform default charset.
	 */
	public static String GetMd5DigestString(String input) {
		String lReturnString = null;
		try {
			MessageDigest lDigest = MessageDigest.getInstance("MD5");
			lDigest.update(input.getBytes());
			BigInteger lHashInt = new BigInteger(1, lDigest.digest());
			lReturnString = String.format("%1$032x", lHashInt);
		} catch (NoSuchAlgorithmException e1) {
			try {
				SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
				random.setSeed(input.getBytes());
				byte[] lMd5 = new byte[20];
				random.nextBytes(lMd5);

				BigInteger lHashInt = new BigInteger(1, random);
				lReturnString = String.format("%1$032x", lHashInt);
			} catch (Exception e2) {

			}
		}
		return lReturnString;
	}

	public static String GetMd5Digest2(byte[] data)
			throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] array = md.digest(data);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; ++i) {
			// OR-ing 0x100 forces three hex digits so substring(1, 3) keeps a leading zero: 0x0a
			// becomes "10a", then "0a".
			sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
					.substring(1, 3));
		}
		return sb.toString();
	}

	public static String BinaryToHex(byte[] bytes) {

		byte[] hexval = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		String dump = "";

		for (int i = 0; i < bytes.length; i++) {
			byte lo = hexval[((bytes[i]) & 0x0F)];
			// Masking with 0xF0 before shifting stops sign extension of negative bytes; 0xa3 gives
			// hi 'a' and lo '3'.
			byte hi = hexval[(((bytes[i]) & 0xF0) >> 4)];
			dump += (char) hi;
			dump += (char) lo;
		}
		return dump;
	}

	/**
	 * Yields an empty string, not null, when MD5 is unavailable.
	 */
	public static String GetMd5HexString(byte[] bytes) {
		String lReturnString = "";
		MessageDigest algorithm;
		try {
			algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(bytes);
			byte[] md5 = algorithm.digest();
			lReturnString = BinaryToHex(md5);
		} catch (NoSuchAlgorithmException e) {
		}

		return lReturnString;
	}

	/**
	 * Reads the whole file into one array, so its length must fit an int; throws IOException if
	 * the stream ends before that many bytes.
	 */
	public static byte[] GetBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);

		// Get the size of the file
		long length = file.length();

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		// read() returns -1 at end of stream, which ends the loop and leaves offset short of the
		// array length.
		while (offset < bytes.length
				&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			is.close();
			throw new IOException("Could not completely read file "
					+ file.getName());
		}

		// Close the input stream and return bytes
		is.close();
		return bytes;
	}

	/**
	 * compression is the JPEG quality handed to Bitmap.compress, 0 to 100; an existing output file
	 * is overwritten.
	 */
	public static void CompressFile(Bitmap bmp, File compresedImageFile,
			int currentSize, int compression) {

		FileOutputStream compressedfileOutput = null;
		try {
			compressedfileOutput = new FileOutputStream(compresedImageFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		bmp.compress(Bitmap.CompressFormat.JPEG, compression,
				compressedfileOutput);
		try {
			compressedfileOutput.flush();
			compressedfileOutput.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Checks whether the external storage (SDCARD) is mounted.
	 */
	public static boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String getFileExtension(String fileName) {
		String filenameArray[] = null;
		String extension = "";
		try {
			// split takes a regex, so the dot is escaped. "a.tar.gz" gives "gz", a name without a
			// dot comes back whole, "file." gives "file" because trailing empty parts are dropped,
			// and a null name logs and gives "".
			filenameArray = fileName.split("\\.");
			extension = filenameArray[filenameArray.length - 1];
		} catch (Exception e) {
			Log.e("[CommonUtils]",
					"[getFileExtension] " + "e: " + e.getMessage()
							+ ", locMsg: " + e.getLocalizedMessage());
		}

		return extension;
	}

	public static boolean isMusicPlaying(Context context) {
		AudioManager manager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		boolean val = manager.isMusicActive();
		Log.e("[CommonUtils]", "[isMusicPlaying] "
				+ (val ? "TRUE" : "FALSE"));
		return val;
	}

	/**
	 * Use this method to generate a nano-timed key which is then put in front
	 * of the original messageId, so the new messageId is
	 * <nanoTime><ForwardedMessageIdKey><messageId> and the original messageId
	 * can be retrieved later.
	 */
	public static String AddForwardString(String messageId) {

		// The nanoTime prefix makes each forward of the same message a distinct id.
		return String.valueOf(System.nanoTime())
				+ RenleNixDataBaseApi.ForwardedMessageIdKey + messageId;
	}

	/**
	 * Use this method when the messageId we want to parse is a forwarded
	 * messageId, so we strip out the nano-timeKey and return only the original
	 * messageId. In case that the current messageId is not a forwarded one it
	 * returns the same messageId.
	 */
	public static String RemoveForwardString(String messageId) {
		// lastIndexOf strips every layer of a message forwarded several times; an original id that
		// itself contains the key is cut after its last occurrence.
		int forwardKeyPosition = messageId
				.lastIndexOf(RenleNixDataBaseApi.ForwardedMessageIdKey);
		if (forwardKeyPosition != -1) {
			return messageId.substring(forwardKeyPosition
					+ RenleNixDataBaseApi.ForwardedMessageIdKey.length());
		} else {
			return messageId;
		}
	}
}
