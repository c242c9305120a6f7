package com.obbevo.guladf;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
