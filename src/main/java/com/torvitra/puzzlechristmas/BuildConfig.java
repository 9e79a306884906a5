package com.torvitra.puzzlechristmas;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
