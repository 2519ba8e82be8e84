package com.renlenix.spotbroslib.volley;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The one image loader of the application (Universal Image Loader), set up on first use.
 */
public class VolleySingleton {

    private static VolleySingleton s_instance;
    private final ImageLoader m_imageLoader;

    private VolleySingleton(Context context) {
        m_imageLoader = ImageLoader.getInstance();
        if (!m_imageLoader.isInited()) {
            m_imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (s_instance == null) {
            s_instance = new VolleySingleton(context);
        }
        return s_instance;
    }

    public ImageLoader getImageLoader() {
        return m_imageLoader;
    }
}
