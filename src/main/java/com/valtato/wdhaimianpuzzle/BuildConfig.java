package com.valtato.wdhaimianpuzzle;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
