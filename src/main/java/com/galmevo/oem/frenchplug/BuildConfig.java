package com.galmevo.oem.frenchplug;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
