/*
 * Logging front end that prefixes each tag with "MusicBox/" and writes lines as "method ->
 * message". The static isDebug flag, set through setIsDebug, gates debug lines and stack traces;
 * warning, info and error lines are always written.
 */
package com.netease.ntunisdk.musicbox.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * @Props <font color="purple">日志管理</font>
 */
public class MbLog {

    private static final String PREFIX = "MusicBox/";
    private static final String TAG = PREFIX + MbLog.class.getSimpleName();

    public static boolean isDebug = false;

    public static void d(String tag, String method, Object... msg) {
        if (isDebug) {
            Log.d(PREFIX + tag, method + " -> " + toString(msg));
        }
    }

    public static void w(String tag, String method, Object... msg) {
        Log.w(PREFIX + tag, method + " -> " + toString(msg));
    }

    public static void i(String tag, String method, Object... msg) {
        Log.i(PREFIX + tag, method + " -> " + toString(msg));
    }

    public static void e(String tag, String method, Object... msg) {
        Log.e(PREFIX + tag, method + " -> " + toString(msg));
    }

    public static void e2(String tag, String method, Exception e) {
        if (isDebug) {
            e.printStackTrace();
        }
        // Only the exception class and message are logged here; the stack trace is printed only in
        // debug mode.
        Log.e(PREFIX + tag, method + " -> " + (e.getClass().getName() + ": " + e.getMessage()));
    }

    /**
     * Debug mode can be switched on from the device: it is on when external storage is mounted and
     * the marker file exists, and any failure counts as off.
     */
    private static boolean isDebug() {
        try {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File sdCardDir = Environment.getExternalStorageDirectory();
                String path = sdCardDir.getAbsolutePath() + File.separator + ".data" + File.separator + "ntUniSDK" + File.separator + "base" + File.separator + "debug_log";
                File debugLogFile = new File(path);
                if (debugLogFile.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isDebug -> " + e.getMessage());
        }

        return false;
    }

    public static void setIsDebug(boolean isDebug){
        MbLog.isDebug = isDebug;
        // Passing false still checks the marker file, so the file can turn debug on, but passing
        // true never checks it.
        if (!MbLog.isDebug) MbLog.isDebug = isDebug();
        Log.d(TAG, "setIsDebug -> isDebug:" + MbLog.isDebug);
    }

    /**
     * Elements are joined with no separator, and null elements print as "null". For example,
     * ("url: ", "a", " ,length: ", 5) gives "url: a ,length: 5".
     */
    public static String toString(Object[] os) {
        if (os == null || os.length == 0) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        for (Object o : os) {
            ret.append(o);
        }
        return ret.toString();
    }
}
