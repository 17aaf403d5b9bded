package com.welmelio.read.qukan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
