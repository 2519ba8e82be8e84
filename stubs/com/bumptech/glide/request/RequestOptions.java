/* Stand-in for Glide's RequestOptions (the served Glide lacks the obfuscated names); d1() is an obfuscated static factory. */
package com.bumptech.glide.request;

public class RequestOptions {
    public static RequestOptions d1() { return new RequestOptions(); }
}
