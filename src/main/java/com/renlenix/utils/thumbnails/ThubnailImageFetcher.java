/*
 * Builds one shared thumbnail ImageFetcher on first use. Its cache is named "thumbs", holds an
 * eighth of app memory, and sizes pictures to the screen's smaller dimension. Callers get the
 * singleton and then its fetcher.
 */
package com.renlenix.utils.thumbnails;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.renlenix.application.RenlenixApplication;
import com.renlenix.utils.UIUtils;

public class ThubnailImageFetcher
{
	private static ThubnailImageFetcher m_instance			 		= null;
	private static ImageFetcher 		m_imageFetcher		 		= null;
	
	/**
	 * Returns null while the application context is unavailable and leaves the instance unset, so
	 * a later call retries. The FragmentManager is used only by the call that builds the instance.
	 */
	public static ThubnailImageFetcher getInstance(FragmentManager fmanager)
	{		
		if(m_instance==null)
		{
			Context context = RenlenixApplication.getAppContext();
			
			if(context==null)
			{
				return null;
			}
			
			m_instance = new ThubnailImageFetcher(context,fmanager);
		}
		
		return m_instance;
	}
	
	private ThubnailImageFetcher(Context context,FragmentManager fmanager)
	{
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, 
															"thumbs");

        // Set memory cache to 1/8 of app memory
        cacheParams.setMemCacheSizePercent(0.125f);
        
        int picturesDimension = UIUtils.getScreenMinDimension();

        m_imageFetcher = new ImageFetcher(context, picturesDimension);
        m_imageFetcher.addImageCache(fmanager, cacheParams);
        
	}

	public ImageFetcher getImageFetcher() 
	{
		return m_imageFetcher;
	}	

}
