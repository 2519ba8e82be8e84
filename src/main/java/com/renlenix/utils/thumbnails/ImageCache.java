package com.renlenix.utils.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.renlenix.utils.Md5DigestUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Memory (LRU, sized in bytes) and disk cache of the fetched images, keyed by URL. Thumbnails
 * (type 0) are kept in both; pictures (type 1) only in memory, as they are saved as files anyway.
 */
public class ImageCache
{
	public static final int TYPE_THUMBNAIL = 0;
	public static final int TYPE_PICTURE = 1;

	public static class ImageCacheParams
	{
		File m_diskCacheDir;
		int m_memCacheSize = 5 * 1024 * 1024;

		/** Disk entries go to the folder uniqueName in the application's cache directory. */
		public ImageCacheParams(Context context, String uniqueName)
		{
			m_diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/** The memory cache takes this fraction (0.01 to 0.8) of the heap. */
		public void setMemCacheSizePercent(float percent)
		{
			percent = Math.max(0.01f, Math.min(0.8f, percent));
			m_memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}

	private final LruCache<String, BitmapDrawable> m_memCache;
	private final File m_diskCacheDir;

	public ImageCache(ImageCacheParams params)
	{
		m_diskCacheDir = params.m_diskCacheDir;
		m_memCache = new LruCache<String, BitmapDrawable>(params.m_memCacheSize)
		{
			@Override
			protected int sizeOf(String key, BitmapDrawable value)
			{
				Bitmap bitmap = value.getBitmap();
				return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount());
			}
		};
	}

	public void addBitmapToCache(String key, BitmapDrawable drawable, int type)
	{
		if (key == null || drawable == null || drawable.getBitmap() == null)
			return;
		m_memCache.put(key, drawable);
		if (type != TYPE_THUMBNAIL)
			return;
		File file = getDiskFile(key);
		if (file == null || file.exists())
			return;
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (Exception e)
		{
			file.delete();
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	public BitmapDrawable getBitmapFromMemCache(String key)
	{
		return key == null ? null : m_memCache.get(key);
	}

	/** The thumbnail stored on disk under the key, or null. */
	public Bitmap getBitmapFromDiskCache(String key)
	{
		File file = key == null ? null : getDiskFile(key);
		if (file == null || !file.exists())
			return null;
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	private File getDiskFile(String key)
	{
		if (!m_diskCacheDir.exists() && !m_diskCacheDir.mkdirs())
			return null;
		return new File(m_diskCacheDir, Md5DigestUtils.getMd5DigestFromString(key));
	}
}
