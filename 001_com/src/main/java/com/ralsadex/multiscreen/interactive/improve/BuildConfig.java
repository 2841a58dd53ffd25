package com.ralsadex.multiscreen.interactive.improve;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
