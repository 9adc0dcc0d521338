package com.dorronex.sccs.bn;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
