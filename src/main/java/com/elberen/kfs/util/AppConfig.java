/*
 * Holds ad unit ids, test device ids and the config address as static fields, plus a debug-log
 * helper.
 */
package com.elberen.kfs.util;

import android.util.Log;

/**
 * The app's settings.
 */
public class AppConfig {
    public static String interstitialAdUnitId = "kfs-interstitial";
    public static String rewardedAdUnitId = "kfs-banner";
    public static String[] testDeviceIds = new String[]{"EMULATOR", "KFS-TEST-DEVICE-1", "KFS-TEST-DEVICE-2"};
    /**
     * The remote config: the stand-in in stubs/config.json, served on this machine (see README).
     */
    public static String configUrl = "http://localhost:8000/config.json";

    public static void log(Object value) {
        // String.valueOf turns null into "null", so any value can be logged under the tag KFS.
        Log.d("KFS", String.valueOf(value));
    }
}
