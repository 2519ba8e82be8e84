/* Stand-in for Glide's RequestBuilder (see Glide). */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class RequestBuilder {
    private final Context context;
    private final Object model;
    private Drawable placeholder;

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public Object getModel() { return model; }

    public RequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) { return this; }

    public RequestBuilder placeholder(int placeholderResId) {
        placeholder = placeholderResId == 0 ? null : context.getResources().getDrawable(placeholderResId, null);
        return this;
    }

    public RequestBuilder placeholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public RequestBuilder apply(RequestOptions options) { return this; }

    public void into(ImageView view) {
        if (placeholder != null) view.setImageDrawable(placeholder);
    }
}
