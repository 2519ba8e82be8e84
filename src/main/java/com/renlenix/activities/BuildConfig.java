package com.renlenix.activities;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
