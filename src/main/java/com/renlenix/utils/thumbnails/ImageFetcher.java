package com.renlenix.utils.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;

import com.renlenix.asynctasks.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images by URL into recyclable view items: from the memory cache at once, else in the
 * background from the disk cache or over HTTP, scaled down to about the fetcher's size. A view
 * that was rebound to another URL meanwhile does not get the older image.
 */
public class ImageFetcher
{
	public ImageCache mImageCache;

	private final Context m_context;
	private final int m_imageSize;
	private final Map<IRecyclableViewItem, String> m_pendingUrls = new WeakHashMap<IRecyclableViewItem, String>();
	private final Object m_pauseLock = new Object();
	private boolean m_pauseWork;
	private volatile boolean m_exitTasksEarly;

	public ImageFetcher(Context context, int imageSize)
	{
		m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		m_imageSize = imageSize;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams)
	{
		mImageCache = new ImageCache(cacheParams);
	}

	/** Disk entries are written when added, so there is nothing left to write here. */
	public void flushCache()
	{
	}

	/** While set, background loads finish without delivering their image. */
	public void setExitTasksEarly(boolean exitTasksEarly)
	{
		m_exitTasksEarly = exitTasksEarly;
		setPauseWork(false);
	}

	/** While set (the list is flung), background loads wait before starting. */
	public void setPauseWork(boolean pauseWork)
	{
		synchronized (m_pauseLock)
		{
			m_pauseWork = pauseWork;
			if (!pauseWork)
				m_pauseLock.notifyAll();
		}
	}

	/** type: ImageCache.TYPE_THUMBNAIL or TYPE_PICTURE, how the result is cached. */
	public void loadImage(String url, IRecyclableViewItem item, int type)
	{
		if (url == null || item == null)
			return;
		BitmapDrawable cached = mImageCache != null ? mImageCache.getBitmapFromMemCache(url) : null;
		synchronized (m_pendingUrls)
		{
			m_pendingUrls.put(item, url);
		}
		if (cached != null)
		{
			item.setThumbnailImageDrawable(cached);
			item.setThumbnailLoaderState(IRecyclableViewItem.LOADED);
			return;
		}
		item.setThumbnailLoaderState(IRecyclableViewItem.LOADING);
		new LoadTask(url, item, type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LoadTask extends AsyncTask<Void, Void, BitmapDrawable>
	{
		private final String m_url;
		private final IRecyclableViewItem m_item;
		private final int m_type;

		LoadTask(String url, IRecyclableViewItem item, int type)
		{
			m_url = url;
			m_item = item;
			m_type = type;
		}

		@Override
		protected BitmapDrawable doInBackground(Void... params)
		{
			synchronized (m_pauseLock)
			{
				while (m_pauseWork && !isCancelled())
				{
					try
					{
						m_pauseLock.wait();
					}
					catch (InterruptedException e)
					{
						return null;
					}
				}
			}
			if (m_exitTasksEarly)
				return null;
			Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromDiskCache(m_url) : null;
			if (bitmap == null)
				bitmap = download(m_url);
			if (bitmap == null)
				return null;
			BitmapDrawable drawable = new BitmapDrawable(m_context.getResources(), bitmap);
			if (mImageCache != null)
				mImageCache.addBitmapToCache(m_url, drawable, m_type);
			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable result)
		{
			if (result == null || m_exitTasksEarly)
				return;
			synchronized (m_pendingUrls)
			{
				if (!m_url.equals(m_pendingUrls.get(m_item)))
					return;
			}
			m_item.setThumbnailImageDrawable(result);
			m_item.setThumbnailLoaderState(IRecyclableViewItem.LOADED);
		}
	}

	private Bitmap download(String url)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
			in.close();
			byte[] data = bytes.toByteArray();

			// Scaled down by powers of two until the smaller side is close to the fetcher's size.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (m_imageSize > 0 && Math.min(options.outWidth, options.outHeight) / (sample * 2) >= m_imageSize)
				sample *= 2;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}
}
