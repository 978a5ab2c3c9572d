package com.netease.cc.voice;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the CC voice SDK's engine (the voice service is not rebuilt). It keeps whether it is loaded and
 * started and the last value of each control command, and reports them as JSON.
 */
public class CCVoiceEngine {
    /** A reply of the engine: its result string. */
    public static class Reply {
        public final String result;

        Reply(String result) {
            this.result = result;
        }
    }

    private static Context context;
    private static boolean started;
    private static final JSONObject controls = new JSONObject();

    public static void Load(Context appContext) {
        context = appContext;
    }

    /** 0 when the mini voice view starts, -1 before Load. */
    public static int StartCCMini(Activity activity, boolean show) {
        if (context == null || activity == null) {
            return -1;
        }
        started = true;
        return 0;
    }

    public static void CloseCCMini() {
        started = false;
    }

    /** Keeps param under cmd; the result is "0", or "-1" when the mini view is not started. */
    public static Reply ControlMini(String cmd, int param) {
        if (!started) {
            return new Reply("-1");
        }
        try {
            controls.put(cmd, param);
        } catch (Exception e) {
            return new Reply("-1");
        }
        return new Reply("0");
    }

    public static Reply GetJsonData() {
        try {
            return new Reply(new JSONObject(controls.toString()).put("started", started).toString());
        } catch (Exception e) {
            return new Reply("{}");
        }
    }
}
