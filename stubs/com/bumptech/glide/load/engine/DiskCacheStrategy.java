/* Stand-in for Glide's DiskCacheStrategy (the served Glide lacks the obfuscated names), with the obfuscated constant a_4. */
package com.bumptech.glide.load.engine;

public class DiskCacheStrategy {
    public static final DiskCacheStrategy a_4 = new DiskCacheStrategy();
}
