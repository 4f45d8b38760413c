package com.Renrivo.android.Slitte5914110648;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
