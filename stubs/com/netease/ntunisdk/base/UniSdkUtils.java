package com.netease.ntunisdk.base;

import android.content.Context;
import android.util.Log;

/** Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): its log and package helpers. */
public class UniSdkUtils {
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
