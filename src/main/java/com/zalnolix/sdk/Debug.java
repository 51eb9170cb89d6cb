/*
 * Writes debug and error lines to the Android log only while the static flag is true.
 */
package com.zalnolix.sdk;

import android.util.Log;

/**
 * @类描述：调试日志
 */
public class Debug {
    /**
     * Starts false, and any caller may switch it at runtime.
     */
    public static boolean debug = false;

    public static void Logd(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void Loge(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }
}
