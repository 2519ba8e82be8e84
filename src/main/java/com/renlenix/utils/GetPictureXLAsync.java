package com.renlenix.utils;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.base.MemoryManager;
import com.renlenix.base.RenlenixURLs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * This class is responsible to download the profile picture of the server via
 * an asynchronous task. In case it succeed, it also writes the image to the disk.
 *
 */
public class GetPictureXLAsync extends AsyncTask<Void, Integer, Boolean> {

	/**
	 * The listener should implement an interface function which is called after download of the
	 * picture was completed.
	 */
	private IPictureXLGetterListener m_listener = null;
	/**
	 * Stores the md5 string of the profile picture.
	 */
	String m_profilePicMd5 = null;
	/**
	 * Stores the downloaded image as an bitmap drawable.
	 */
	BitmapDrawable m_picDrawable;
	/**
	 * The path to save the image.
	 */
	private String m_filePath;
	/**
	 * The file name of the image to save.
	 */
	private String m_fileName;

	/**
	 * The constructor stores the necessary parameters to function properly.
	 * @param profilePicMd5 The md5 string of the profile picture.
	 * @param filePath The path to save the image.
	 * @param name The file name of the image to save.
	 */
	public GetPictureXLAsync(String profilePicMd5, String filePath, String name){
		// Nothing runs until execute(). The md5 goes into the request URL, and the path and name
		// decide where a successful download is written.
		m_profilePicMd5 = profilePicMd5;
		m_picDrawable = null;
		m_filePath = filePath;
		m_fileName = name;
	}

	/**
	 * Downloads and returns a bytearray of the image from the server.
	 * @param bGetXlVersion True to get a large scale images and false to receive a small scaled one.
	 * @return The downloaded bytearray of the image or null, if download failed.
	 */
	private byte[] GetProfilePicByteArray(boolean bGetXlVersion){
		try
		{
			byte[] content = null;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet mHttpGet;
			if(bGetXlVersion)
			{
				// XL=1 asks for the large picture. The same md5 with XL=0 below asks for the small
				// one.
				mHttpGet = new HttpGet(RenlenixURLs.SERVER_PROFILE_PICS_ADDRESS + "/commands/getProfilePic.php?picMD5=" + m_profilePicMd5 + "&XL=1");
			}
			else
			{
				mHttpGet = new HttpGet(RenlenixURLs.SERVER_PROFILE_PICS_ADDRESS + "/commands/getProfilePic.php?picMD5=" + m_profilePicMd5 + "&XL=0");
			}
			HttpResponse mHttpResponse = httpclient.execute(mHttpGet);
			// Only status 200 yields bytes. Any other status, or a missing entity, returns null.
			if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = mHttpResponse.getEntity();
				if (entity != null) {
					content = EntityUtils.toByteArray(entity);
				}
			}// if ends

			return content;
		} catch (Exception e) {
			// Network and read errors are only logged, and the caller sees null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the bytes to a file with the given params from the constructor.
	 * @param bytes The bytes to be written to the file.
	 */
	private void SaveToDisk(byte[] bytes) {
		FileOutputStream fos = null;
		try
		{
			File profilePicsFile = new File(m_filePath, m_fileName);
			// Overwrites any existing file with the same name.
			fos = new FileOutputStream(profilePicsFile);
			fos.write(bytes, 0, bytes.length);
		}catch(Exception e)
		{
			// Write failures are only logged, so doInBackground still reports success when the
			// picture decoded but was not saved.
			e.printStackTrace();
		}
		finally
		{
			try {
				if(fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks whether the downloaded bytearray is a valid image or not.
	 * @param bytes The downloaded bytearray.
	 * @return True if it's a valid image and false otherwise.
	 */
	private boolean IsValidImage(byte[] bytes){
		try
		{
			BitmapFactory.Options bitMapOptions = new BitmapFactory.Options();
			// Only the header is read here, so the check allocates no pixel memory.
			bitMapOptions.inJustDecodeBounds = true;
			// A null array throws on bytes.length and is caught below, so a failed download yields
			// false.
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bitMapOptions);
			return bitMapOptions.outWidth > 0 && bitMapOptions.outHeight > 0;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(OutOfMemoryError err){
			MemoryManager.getInstance().requestMemory();
			err.printStackTrace();
		}

		return false;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Tries the large picture first and falls back to the small one only if the large one
		// fails the check.
		byte[] bytes = GetProfilePicByteArray(true);
		Resources res = RenlenixApplication.getAppContext().getResources();
		try
		{
			if(IsValidImage(bytes))
			{
				// The full decode happens here, after the check, and can throw OutOfMemoryError
				// for large pictures.
				m_picDrawable = new BitmapDrawable(res, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
				SaveToDisk(bytes);
				return true;
			}
			else
			{
				bytes = GetProfilePicByteArray(false);
				if(IsValidImage(bytes))
				{
					m_picDrawable = new BitmapDrawable(res, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
					SaveToDisk(bytes);
					return true;
				}	
			}
		}catch(OutOfMemoryError err){
			MemoryManager.getInstance().requestMemory();
			err.printStackTrace();

			// Retries once after asking for memory, using whatever bytes holds: the large picture
			// if the error came from the first branch, the small one otherwise.
			try
			{
				if(IsValidImage(bytes))
				{
					m_picDrawable = new BitmapDrawable(res, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
					SaveToDisk(bytes);
					return true;
				}		
			}catch(OutOfMemoryError newerr)
			{
				newerr.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Calls the listener, when it is ready and the bitmap was obtained successfully.
	 */
	protected void onPostExecute(Boolean bResult)
	{
		// Runs on the UI thread. A listener set after the task finishes is never called, and a
		// failed download gives no callback.
		if(m_listener != null && bResult)
			m_listener.pictureObtained(m_picDrawable);
	}

	/**
	 * Set the class to be the receiver class as long as it's implements the IPictureXLGetterListener 
	 * interface.
	 * @param listener A object which implements the IPictureXLGetterListener interface.
	 */
	public void setListener(IPictureXLGetterListener listener)
	{
		m_listener = listener;
	}


	/**
	 * The class which want to be notified for this event, need to implement this interface
	 *
	 */
	public interface IPictureXLGetterListener{
		void pictureObtained(BitmapDrawable drawable);
	}
}
