package com.renlenix.base;

/**
 * How an avatar is named to the server: hash = by the picture's md5.
 */
public class AvatarConfig {

    public enum Mode {
        hash
    }
}
