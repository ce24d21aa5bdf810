package com.dallerio.jzUserPhone;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
