package com.welvotia.platform;

public class LocalConfig {
    /** true leaves anti-addiction off for this build. */
    public static boolean ignoreAntiAddictionLogin = false;
}
