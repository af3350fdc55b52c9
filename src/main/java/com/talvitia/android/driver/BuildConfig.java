package com.talvitia.android.driver;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
