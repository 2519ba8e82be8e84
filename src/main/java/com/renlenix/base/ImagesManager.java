/*
 * Keeps decoded bitmaps in a memory-limited cache keyed by strings and sized from the app's memory
 * class, and offers decode helpers that empty the cache and retry once when decoding runs out of
 * memory. The single instance is created by initialize() on the main thread, so its internal
 * Handler belongs to the main looper. Clearing the cache posts a message to that Handler, which
 * calls every registered listener on the main thread, whichever thread did the clearing. Cache
 * access and the listener list use two separate locks. Static helpers build thumbnail cache keys
 * and report native heap usage.
 */
package com.renlenix.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.filesystem.FileSystemManager;
import com.renlenix.utils.ImageUtils;
import com.renlenix.utils.cache.BitmapMemoryLimitedCache;
import com.renlenix.utils.cache.ICache;
import com.renlenix.utils.youtube.YouTubeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ImagesManager implements ICache<String, Bitmap>
{
	private static final int MESSAGE_NOTIFY_CACHE_CLEARED = 0;

	/**
	 * Byte budget handed to the cache when it is built.
	 */
	private long m_cacheSize;
	private BitmapMemoryLimitedCache<String> m_internalCache;
	private InternalHandler m_handler;
	public static final Double MIN_PERCENT = 25.0;

	public interface IImagesCacheListener
	{
		void cacheCleared();
	}

	public enum AttachmentType
	{
		IMAGE, AUDIO, VIDEO, YOUTUBE_VIDEO;
	}

	private List<IImagesCacheListener> m_cacheListeners;
	private Object m_cacheListenersLock;
	private Object m_internalCacheLock;
	/**
	 * Set by initialize(); getInstance() returns null before that.
	 */
	private static ImagesManager s_instance;

	public static void initialize()
	{

		// Must run on the main thread because the constructor's InternalHandler binds to the
		// current thread's looper; each call replaces the instance, dropping its cached bitmaps
		// and listeners.
		if (Thread.currentThread() != Looper.getMainLooper().getThread())
		{
			throw new RuntimeException("This class must be initialized in the UI thread");
		}

		s_instance = new ImagesManager();
	}

	public static ImagesManager getInstance()
	{
		return s_instance;
	}

	public void requestMemory()
	{
		// Frees memory by emptying the whole cache, which also requests a GC and notifies
		// listeners.
		clear();
	}

	/* ***** ICache MEMBERS ***** */

	@Override
	public boolean put(String a_entryKey, Bitmap a_entryValue)
	{
		// Every cache operation takes m_internalCacheLock, so calls from decode threads and the UI
		// never overlap on the cache.
		synchronized (m_internalCacheLock)
		{
			return m_internalCache.put(a_entryKey, a_entryValue);
		}
	}

	@Override
	public Bitmap get(String a_entryKey)
	{
		synchronized (m_internalCacheLock)
		{
			return m_internalCache.get(a_entryKey);
		}
	}

	@Override
	public boolean remove(String a_entryKey)
	{
		synchronized (m_internalCacheLock)
		{
			return m_internalCache.remove(a_entryKey);
		}
	}

	@Override
	public void clear()
	{
		log("Cache cleared");
		synchronized (m_internalCacheLock)
		{
			m_internalCache.clear();
		}

		// System.gc() runs outside the lock so other threads can use the emptied cache meanwhile;
		// the message defers listener calls to the main thread.
		System.gc();
		m_handler.sendEmptyMessage(MESSAGE_NOTIFY_CACHE_CLEARED);
	}

	/* ***** ImagesManager MEMBERS ***** */

	private ImagesManager()
	{
		ActivityManager mngr = (ActivityManager) RenlenixApplication.getAppContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		// getMemoryClass() is in megabytes; with 64 the budget is 64*1024*1024/10 = 6710886 bytes.
		int memoryForApp = mngr.getMemoryClass();

		// Use a tenth of the app's memory class for the bitmap cache
		long defaultCacheSize = (memoryForApp * 1024 * 1024) / 10;
		m_cacheSize = defaultCacheSize;
		m_internalCache = new BitmapMemoryLimitedCache<String>(m_cacheSize);

		m_handler = new InternalHandler();
		m_cacheListeners = new ArrayList<IImagesCacheListener>();
		m_cacheListenersLock = new Object();
		m_internalCacheLock = new Object();
	}

	public void addImagesCacheListener(IImagesCacheListener a_listener)
	{
		// Null is rejected here because fireCacheCleared calls each entry without checking.
		if (a_listener == null)
		{
			throw new IllegalArgumentException("null listener");
		}

		synchronized (m_cacheListenersLock)
		{
			m_cacheListeners.add(a_listener);
		}
	}

	public void removeImagesCacheListener(IImagesCacheListener a_listener)
	{
		synchronized (m_cacheListenersLock)
		{
			// Removing a listener that was never added has no effect.
			m_cacheListeners.remove(a_listener);
		}
	}

	public Bitmap decodeToSizeInRange(String a_fullFilePath, long a_minSizeBytes, long a_maxSizeBytes)
	{
		Bitmap image = null;

		// At most two attempts: the first OutOfMemoryError empties the cache and sets retry; a
		// second one clears retry, the loop ends and null is returned. Other exceptions reach the
		// caller.
		boolean retry = false;
		do
		{
			try
			{
				image = ImageUtils.decodeToSizeRange(a_fullFilePath, a_minSizeBytes, a_maxSizeBytes);
				retry = false;
			}
			catch (OutOfMemoryError e)
			{
				if (!retry)
				{
					requestMemory();
					retry = true;
				}
				else
				{
					retry = false;
				}
			}
		} while (retry);

		return image;

	}

	public Bitmap decodeToSizeInRangeAndDimensions(String a_fullFilePath, long a_minSizeBytes, long a_maxSizeBytes,
			int a_maxWidth, int a_maxHeight)
	{
		Bitmap image = null;

		// Same one-retry scheme as decodeToSizeInRange, but any Exception also ends the loop and
		// yields null instead of reaching the caller.
		boolean retry = false;
		do
		{
			try
			{
				image = ImageUtils.decodeToSizeRangeAndDimensions(a_fullFilePath, a_minSizeBytes, a_maxSizeBytes, a_maxWidth, a_maxHeight);
				retry = false;
			}
			catch (OutOfMemoryError e)
			{
				if (!retry)
				{
					requestMemory();
					retry = true;
				}
				else
				{
					retry = false;
				}
			}
			catch (Exception e){
				retry = false;
			}
		} while (retry);

		return image;

	}

	private void clearHalf()
	{
		log("Cache cleared half");
		synchronized (m_internalCacheLock)
		{
			m_internalCache.clearSize(m_cacheSize / 2);
		}

		m_handler.sendEmptyMessage(MESSAGE_NOTIFY_CACHE_CLEARED);
	}

	private void fireCacheCleared()
	{
		// The check makes sure listeners are only ever called on the main thread.
		if (Thread.currentThread() != Looper.getMainLooper().getThread())
		{
			throw new RuntimeException("This method must be called in the UI thread");
		}

		synchronized (m_cacheListenersLock)
		{
			// Listeners run while the list lock is held; the lock is reentrant, so a listener that
			// adds or removes a listener from cacheCleared changes the list mid-iteration and the
			// loop throws ConcurrentModificationException.
			for (IImagesCacheListener listener : m_cacheListeners)
			{
				listener.cacheCleared();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class InternalHandler extends Handler
	{
		@Override
		public void handleMessage(Message a_msg)
		{
			switch (a_msg.what)
			{
			case MESSAGE_NOTIFY_CACHE_CLEARED:
				fireCacheCleared();
				break;
			}
		}
	}

	private static void log(String a_log)
	{
		Log.d(ImagesManager.class.getCanonicalName(), a_log);
	}

	public static String getEntryKeyForAudioThumbnail(String thumbnailUrl)
	{
		// The key is the file-system name of the URL, so the same URL always maps to the same
		// entry.
		return FileSystemManager.getFileSystemFileName(thumbnailUrl);
	}

	public static String getEntryKeyForYTVideoThumbnail(String videoUrl)
	{
		// Keyed by the video id rather than the full URL, so URLs that yield the same id share one
		// thumbnail entry.
		String serverUrlLocation = YouTubeUtils.getVideoIdByUrl(videoUrl);

		return FileSystemManager.getFileSystemFileName(serverUrlLocation);
	}
	
	@SuppressLint("UseValueOf")
	public static double getAvailableHeapPercent()
	{
		// Byte counts are divided by 1048576 to give megabytes for the log lines.
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1048576));
		Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Log.d("tag", "debug. =================================");
		Log.d("tag", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available)
				+ "MB (" + df.format(free) + "MB free)");
		// The Java heap figures are divided as integers before conversion, so they log whole
		// megabytes, and they only go to the log.
		Log.d("tag",
				"debug.memory: allocated: "
						+ df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of "
						+ df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB ("
						+ df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");

		// Only the native heap counts in the result: for example 10 MB free of a 40 MB heap gives
		// 10 / 40 * 100 = 25.0.
		return free / available * 100;
	}

}
