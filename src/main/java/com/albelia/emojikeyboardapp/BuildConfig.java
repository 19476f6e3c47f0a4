package com.albelia.emojikeyboardapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
