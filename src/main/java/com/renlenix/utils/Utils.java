/*
 * Static helpers shared across the app: dp, sp and pixel conversions from the current display
 * metrics, a check-digit test for seven-character base-36 codes, MD5-based identifiers for
 * messages, devices and promo codes, sampled bitmap decoding, recursive release of view drawables,
 * and small list-to-array and formatting routines. The methods are mostly independent of one
 * another. Several read process-wide state through RenlenixApplication.getAppContext(),
 * ActivityBase.getInstance() or RenleNixDataBaseApi.OwnSBCode, so those must be ready before the
 * call. Many failures are caught and turned into null, an empty string or a default value instead
 * of being thrown.
 */
package com.renlenix.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.ActivityBase;
import com.renlenix.base.MemoryManager;
import com.renlenix.common.Flurry;
import com.renlenix.database.RenleNixDataBaseApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class Utils {
	public static final String EXTRA_SHARE_SBCODE = "share_sbcode";

	public static final String ListViewName = ListView.class.getName();
	public static final String ExplandableListViewName = ExpandableListView.class.getName();
	public static final String ImageViewName = ImageView.class.getName();

	public static final int SBCODE_BASE_SIZE = 6;
	public static final int SBCODE_CHECK_SIZE = 1;
	/**
	 * A code is six base characters followed by one check character, seven in total.
	 */
	public static final int SBCODE_SIZE = SBCODE_BASE_SIZE + SBCODE_CHECK_SIZE;

	/**
	 * Matches only the shape, seven ASCII letters or digits; it does not verify the check
	 * character, which isSBCode does.
	 */
	public static Pattern SBCodePattern = Pattern.compile("[a-zA-Z0-9]{" + SBCODE_SIZE + "}");

	/**
	 * Inverse of spToPixels. scaledDensity includes the user's font scale, so results change when
	 * that setting changes.
	 */
	public static float pixelsToSp(Context context, Float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}

	public static float spToPixels(Context context, int sp) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return sp * scaledDensity;
	}

	/**
	 * Reads the first six characters as a base-36 number, reduces it modulo 26 and compares it
	 * with the seventh character read in base 36. Example: "000001" parses to 1, and 1 % 26 = 1,
	 * so "0000011" passes. A valid check character is therefore 0-9 or a-p in either case. A
	 * character outside base 36 makes Long.parseLong throw, which is logged and yields false. A
	 * null argument throws before the try.
	 */
	public static boolean isSBCode(String p_SBCodeCheck) {
		boolean bIsSBCode = false;
		if (p_SBCodeCheck.length() == SBCODE_SIZE) {
			try {
				CharSequence sbPart = p_SBCodeCheck.subSequence(0, SBCODE_BASE_SIZE);
				CharSequence checkPart = p_SBCodeCheck.subSequence(SBCODE_BASE_SIZE, SBCODE_SIZE);
				long l_CheckCode = Long.parseLong(sbPart.toString(), 36) % 26;
				long l_CheckCompare = Long.parseLong(checkPart.toString(), 36);
				if (l_CheckCode == l_CheckCompare) {
					bIsSBCode = true;
				}
			} catch (Exception p_Exc) {
				Log.d("Utils", "[getSmiledText] Exception: " + p_Exc.getLocalizedMessage());
			}

		}

		return bIsSBCode;
	}

	/**
	 * Adding 0.5 before truncating rounds positive results to nearest, e.g. 3 dp at density 1.5
	 * gives 4.5 + 0.5 = 5.0, so 5 px.
	 */
	public static int getPixelsFromDip(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		int pixels = (int) (dpValue * scale + 0.5f);
		return pixels;
	}

	public static float getTextSizeInPixels(Context context) {
		// Maps the stored text-size setting to 12, 14 or 16 sp and converts that to pixels; any
		// unrecognised value falls back to 14 sp. A null setting throws, since equals is called on
		// it.
		String text_size = ActivityBase.getInstance().getSettings().getTextSize();
		if (text_size.equals("medium")) {
			return spToPixels(context, 14);
		} else if (text_size.equals("large")) {
			return spToPixels(context, 16);
		} else if (text_size.equals("medium")) {
			return spToPixels(context, 14);
		} else if (text_size.equals("small")) {
			return spToPixels(context, 12);
		}
		return spToPixels(context, 14);
	}

	/**
	 * Walks the view tree depth-first, clearing drawable callbacks so the drawables stop referring
	 * back to their views, then empties each ViewGroup. Children are visited before the parent's
	 * removeAllViews, because after that getChildAt would no longer reach them.
	 */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		String viewName = view.getClass().getName();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// An exception from one child is ignored so the rest of the siblings are still
				// processed.
				try {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				} catch (Exception ex) {

				}

			}
			try {
				// Class names are compared exactly, so a subclass of ListView or
				// ExpandableListView falls through to the generic removeAllViews. Adapter-backed
				// views throw UnsupportedOperationException from removeAllViews, which the catch
				// below logs.
				if (viewName.equals(ListViewName)) {
					((ListView) view).removeAllViews();
					return;
				} else if (viewName.equals(ExplandableListViewName)) {
					((ExpandableListView) view).removeAllViews();
					return;
				}

				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {
				Log.e("[unbindDrawables]", "Can`t remove views from " + view.toString());
			}
		} else {
			// Only exact ImageView instances have their image drawable unbound; subclasses get
			// only the background handling above.
			if (view.getClass().getName().equals(ImageViewName) && ((ImageView) view).getDrawable() != null) {
				((ImageView) view).getDrawable().setCallback(null);
			}
		}
	}

	public static int GetDipsFromPixel(Context context, float pixels) {
		// Screen density relative to the 160 dpi baseline
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the scale factor; e.g. 480 px on a 320 dpi screen gives 480 / 2 =
		// 240 dp. The cast truncates toward zero.
		float dp = pixels / (metrics.densityDpi / 160.0f);
		return (int) dp;
	}

	public static float GetPixelsFromDip(Context context, float dips) {
		// Screen density relative to the 160 dpi baseline
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Unlike getPixelsFromDip, this uses densityDpi and returns an unrounded float.
		float px = dips * (metrics.densityDpi / 160.0f);
		return px;
	}

	/**
	 * Hashes the string's bytes in the platform default charset, reads the digest as a
	 * non-negative BigInteger and formats it as lowercase hex. If MD5 is unavailable the SHA1PRNG
	 * branch runs instead, and null is returned if that also throws.
	 */
	public static String GetMd5DigestString(String p_StringToConvert) {
		String p_String = null;
		try {
			MessageDigest lDigest = MessageDigest.getInstance("MD5");
			lDigest.update(p_StringToConvert.getBytes());
			BigInteger lHashInt = new BigInteger(1, lDigest.digest());
			// The width 032 keeps leading zeros, so a digest beginning with byte 0x0a still gives
			// 32 characters.
			p_String = String.format("%1$032x", lHashInt);
		} catch (NoSuchAlgorithmException e) {
			try {
				SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
				random.setSeed(p_StringToConvert.getBytes());
				byte[] bts = new byte[20];
				random.nextBytes(bts);
				BigInteger lHashInt = new BigInteger(1, random);
				p_String = String.format("%1$032x", lHashInt);
			} catch (Exception p_Exc) {
				p_String = null;
			}
		}
		return p_String;
	}

	/**
	 * Hashes the own code joined with nanoTime, so two calls differ whenever nanoTime has
	 * advanced. If anything throws, the bare nanoTime text is returned instead; a null from
	 * GetMd5DigestString is passed through.
	 */
	public static String GetMsgUniqueId() {
		String p_RetId = "";
		try {
			p_RetId = new StringBuilder().append(RenleNixDataBaseApi.OwnSBCode).append(String.valueOf(System.nanoTime())).toString();
			p_RetId = GetMd5DigestString(p_RetId);
		} catch (Exception p_Exc) {
			p_RetId = String.valueOf(System.nanoTime());
		}
		return p_RetId;
	}

	/**
	 * Seeds SHA1PRNG with the current nanoTime text, appends one random int to that text and
	 * hashes the result. If SHA1PRNG is unavailable the int stays 0, so the hashed input is the
	 * nanoTime text followed by "0".
	 */
	public static String getRandomMd5() {
		String p_ToHash = String.valueOf(System.nanoTime());
		int p_RandomNumber = 0;
		try {
			SecureRandom p_TmpRandom = SecureRandom.getInstance("SHA1PRNG");
			p_TmpRandom.setSeed(p_ToHash.getBytes());
			p_RandomNumber = p_TmpRandom.nextInt();

		} catch (NoSuchAlgorithmException e1) {
		}

		p_ToHash = new StringBuilder().append(p_ToHash).append(p_RandomNumber).toString();
		return GetMd5DigestString(p_ToHash);
	}


	/**
	 * Decodes twice: first with inJustDecodeBounds to read the size without allocating pixels,
	 * then with a power-of-two inSampleSize. Returns null on IOException, or on OutOfMemoryError
	 * after asking MemoryManager for memory.
	 */
	public static Bitmap DecodeFile(String filePath , int maxH , int maxW ) {
		File file = new File(filePath);

		// Decode image size
		Bitmap returnedBitmap = null;

		FileInputStream   is =null;
		try {

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			is = new FileInputStream(file);

			BitmapFactory.decodeStream(is, null, o);
			is.close();

			int factor = 1;

			if (o.outHeight > maxH){
				// The factor is 2 raised to the rounded base-2 log of largest side / limit.
				// Example: 3000x2000 with maxH 800 gives 800/3000 ≈ 0.267, log base 0.5 ≈ 1.91,
				// rounded to 2, factor 4, decoding about 750x500. Height is tested first and width
				// only when height fits; because of rounding the result can still exceed the
				// limit.
				factor = (int) Math.pow( 2 , (int) Math.round( Math.log(maxH / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)) );
			}
			else if (o.outWidth > maxW){
				factor = (int) Math.pow( 2 , (int) Math.round( Math.log(maxW / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)) );
			}


			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = factor;

			is = new FileInputStream(file);

			returnedBitmap = BitmapFactory.decodeStream(is, null, o2);
			is.close();

		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (OutOfMemoryError err) {
			MemoryManager.getInstance().requestMemory();
			err.printStackTrace();
		}

		return returnedBitmap;

	}


	/**
	 * Hashes the text and the action number separately, concatenates the two digests and hashes
	 * that again, so the same text with another action gives another value.
	 */
	public static String getTextAttachmentMd5(String str, int nAction) {
		String str2 = Md5DigestUtils.getMd5DigestFromString(str);
		str2 += Md5DigestUtils.getMd5DigestFromString(String.valueOf(nAction));
		str2 = Md5DigestUtils.getMd5DigestFromString(str2);
		return str2;
	}

	private static final String TAG = "Utils";
	private static void LogError(String error, int ErrorCode){
		Log.e(TAG, error + ", Error: " + ErrorCode);
	}


	public static String GetHexCode(final char val) {

		final String unicode = Integer.toHexString(0x10000 | val).substring(1);
		final String hexResult = "\\u" + unicode;

		return hexResult;
	}

	/**
	 * True only if something remains after removing spaces and newlines; tabs and carriage returns
	 * still count as content.
	 */
	public static boolean checkSubjectText(String subject){
		boolean retVal = false;

		if (!TextUtils.isEmpty(subject)){
			String subjectWithOutSpace = subject.replaceAll(" ", "");
			String subjectWithOutMultiLine = subjectWithOutSpace.replaceAll("\n", "");
			int realLen = subjectWithOutMultiLine.length();
			retVal = (realLen != 0);
		}

		return retVal;
	}

	/**
	 * Joins the telephony device id, a digit string built from Build fields, and ANDROID_ID, then
	 * returns their MD5 as 32 uppercase hex digits. A source that throws or yields null
	 * contributes an empty string. If the joined string is empty, MD5 is unavailable or hashing
	 * fails, an ErrorDeviceId event is sent through Flurry and "" is returned.
	 */
	@SuppressLint("DefaultLocale")
	public static String getDeviceId(){
		String m_szLongID = "";
		String m_szImei = "";
		String m_szDevIDShort = "";
		String m_szAndroidID = "";
		try {
			TelephonyManager tm = (TelephonyManager) RenlenixApplication.getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null){
				m_szImei = tm.getDeviceId();
			}
		} catch(Exception p_Exc) {

		}
		if (m_szImei==null){
			m_szImei="";
		}

		try {
			// After the fixed prefix each Build field adds one digit, its length mod 10; a BOARD
			// of six characters adds 6.
			m_szDevIDShort = "35" + (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + (Build.CPU_ABI.length()%10) +
					(Build.DEVICE.length()%10) + (Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + (Build.ID.length()%10)
					+ (Build.MANUFACTURER.length()%10) + (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) +
					(Build.TAGS.length()%10) + (Build.TYPE.length()%10) + (Build.USER.length()%10);
		} catch(Exception p_Exc) {
		}

		try {
			m_szAndroidID = Settings.Secure.getString(RenlenixApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch(Exception p_Exc) {
		}

		if (m_szAndroidID==null){
			m_szAndroidID="";
		}

		m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID;

		if (m_szLongID.length()==0){
			TreeMap <String, String> params = new TreeMap <String, String> ();
			params.put("ErrorType", "NoValue");
			Flurry.logEvent("ErrorDeviceId", params);
			return "";
		}
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException p_Exc) {
			TreeMap <String, String> params = new TreeMap <String, String> ();
			params.put("ErrorType", "NoSuchMethod Md5");
			Flurry.logEvent("ErrorDeviceId", params);
			return "";
		}
		String m_szUniqueID = new String();
		try {
			m.update(m_szLongID.getBytes(),0,m_szLongID.length());
			byte p_md5Data[] = m.digest();
			for (int i=0;i<p_md5Data.length;i++) {
				// Masking with 0xFF turns the signed byte into 0-255, and values up to 0xF get a
				// leading zero so every byte yields two hex digits.
				int b =  (0xFF & p_md5Data[i]);
				if (b <= 0xF) {
					m_szUniqueID+="0";
				}
				m_szUniqueID+=Integer.toHexString(b);
			}
			return m_szUniqueID.toUpperCase();
		} catch (Exception p_Exc) {
			TreeMap <String, String> params = new TreeMap <String, String> ();
			params.put("ErrorType", "ComputingError");
			Flurry.logEvent("ErrorDeviceId", params);
		}
		return "";
	}

	/**
	 * Returns the first account name that matches the platform e-mail pattern and contains the
	 * fixed domain text, or "" when none does or reading accounts throws.
	 */
	public static String getDeviceEmail() {
		String szMail = "";
		try {
			Pattern p_Emails = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(RenlenixApplication.getAppContext()).getAccounts();
			for (Account account : accounts) {
				if (p_Emails.matcher(account.name).matches()) {
					String possibleEmail = account.name;
					if (possibleEmail != null && possibleEmail.contains("gmail.com")) {
						szMail = possibleEmail;
						break;
					}
				}
			}
		} catch(Exception p_Exc) {
		}

		return szMail;
	}

	/**
	 * Only positions 0 and 2 are read, and both must equal "1"; a list shorter than three throws
	 * IndexOutOfBoundsException.
	 */
	public static  boolean isFriendFromRelationShipFlags(ArrayList<String> p_Flags){
		boolean respones_sent = p_Flags.get(0).equals("1");
		boolean request_recived = p_Flags.get(2).equals("1");
		return (respones_sent && request_recived);
	}


	/**
	 * Copies element by element, so null elements pass through unchanged.
	 */
	public static Object [] listToArray(List<Object> p_List) {
		Object [] p_Array = new Object[p_List.size()];
		for (int i = 0; i < p_Array.length; i++){
			p_Array[i] = p_List.get(i);
		}
		return p_Array;
	}

	public static String[] stringListToArray(List<String> p_List) {
		String [] p_Array = new String[p_List.size()];
		for (int i = 0; i < p_Array.length; i++){
			p_Array[i] = p_List.get(i);
		}
		return p_Array;
	}

	/**
	 * Here and in the long, float and double variants, a null element throws NullPointerException
	 * when unboxed.
	 */
	public static int[] intListToArray(List<Integer> p_List) {
		int [] p_Array = new int[p_List.size()];
		for (int i = 0; i < p_Array.length; i++){
			p_Array[i] = p_List.get(i).intValue();
		}
		return p_Array;
	}

	public static long[] longListToArray(List<Long> p_List) {
		long [] p_Array = new long[p_List.size()];
		for (int i = 0; i < p_Array.length; i++){
			p_Array[i] = p_List.get(i).longValue();
		}
		return p_Array;
	}

	public static float[] floatListToArray(List<Float> p_List) {
		float [] p_Array = new float[p_List.size()];
		for (int i = 0; i < p_Array.length; i++){
			p_Array[i] = p_List.get(i).floatValue();
		}
		return p_Array;
	}

	public static double[] doubleListToArray(List<Double> p_List) {
		double [] p_Array = new double[p_List.size()];
		for (int i = 0; i < p_Array.length; i++){
			p_Array[i] = p_List.get(i).doubleValue();
		}
		return p_Array;
	}

	/**
	 * Draws a value below 2^20, formats it as exactly five hex digits and appends the first two
	 * characters of its MD5, giving seven uppercase characters; e.g. 1 becomes "00001" followed by
	 * two digest characters.
	 */
	public static String generatePromoActivationCode() {
		SecureRandom p_Random = new SecureRandom();
		String p_ToReturn = String.format("%05x", p_Random.nextInt(1 << 20)).toUpperCase();
		String p_Verify = Utils.GetMd5DigestString(p_ToReturn).substring(0, 2);
		return (p_ToReturn + p_Verify).toUpperCase();
	}

	/**
	 * Minutes are not capped at 59, so 3725 seconds gives 62 minutes and 5 seconds, "62:05".
	 */
	public static String formatDuration(long totalSeconds)
	{
		String formattedDuration = "";
		long minutes = totalSeconds / 60;
		long seconds = totalSeconds - (minutes * 60);
		formattedDuration = (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds);
		return formattedDuration;
	}

	public static boolean isHoneycombOrNewer() {
		// Android 3.0 (Honeycomb) version code 11
		return android.os.Build.VERSION.SDK_INT >= 11;
	}

	public static boolean isGingerbreadOrNewer() {
		// Android 2.3 (Gingerbread) version code 9
		return android.os.Build.VERSION.SDK_INT >= 9;
	}



	public static enum ShowContactsMode  {Invite, Ban}



}
