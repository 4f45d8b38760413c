package com.Renrivo.android.Slitte6680210592;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
