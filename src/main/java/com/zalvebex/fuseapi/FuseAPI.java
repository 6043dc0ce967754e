package com.zalvebex.fuseapi;

/**
 * The host app's names, used to build ad video ids.
 */
public class FuseAPI {
    public static String appName;
    public static String packageName;
}
