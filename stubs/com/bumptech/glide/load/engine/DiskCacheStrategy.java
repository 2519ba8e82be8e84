/* Stand-in for Glide's DiskCacheStrategy (not served), with the obfuscated constant a_4. */
package com.bumptech.glide.load.engine;

public class DiskCacheStrategy {
    public static final DiskCacheStrategy a_4 = new DiskCacheStrategy();
}
