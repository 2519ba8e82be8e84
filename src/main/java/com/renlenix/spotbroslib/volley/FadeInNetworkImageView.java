package com.renlenix.spotbroslib.volley;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * An ImageView that shows a picture from a URL, fading it in once loaded.
 */
public class FadeInNetworkImageView extends ImageView {

    private static final int FADE_IN_MILLIS = 300;

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(FADE_IN_MILLIS)).build();

    public FadeInNetworkImageView(Context context) {
        super(context);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        imageLoader.displayImage(url, this, OPTIONS);
    }
}
