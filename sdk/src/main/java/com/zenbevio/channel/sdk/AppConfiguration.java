/*
 * Static settings shared across the SDK; init overwrites the debug flag.
 */
package com.zenbevio.channel.sdk;

public class AppConfiguration {
    public static boolean IS_DEBUG = false;
    public static final String UNITY_TAG = "Unity";
    public static int[ ] RETRY_WAIT_TIME = {0, 3, 10, 60, 180, 300};
}
