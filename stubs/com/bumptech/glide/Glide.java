/* Stand-in for Glide (the other version calls it by obfuscated names the served Glide lacks): requests
 * show their placeholder and fetch nothing. */
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    private final Context context;

    private Glide(Context context) { this.context = context; }

    public static Glide with(Context context) { return new Glide(context); }

    public RequestBuilder load(Object model) { return new RequestBuilder(context, model); }
}
