package com.evnetia.ahbird;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
