package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.SdkBase;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the extend SDK's function manager (outside code that can't be had). It records what SdkExtend hands
 * it, one line each in {@link #calls}: "extendFunc methodId json [args]", "onResume", "onActivityResult req res".
 */
public class ExtendFuncManager {
    private static final ExtendFuncManager instance = new ExtendFuncManager();
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public static ExtendFuncManager getInstance() {
        return instance;
    }

    public void extendFunc(String methodId, JSONObject json, SdkBase sdk, Context context, Object... args) {
        calls.add("extendFunc " + methodId + " " + json + (args.length == 0 ? "" : " " + Arrays.deepToString(args)));
    }

    public void onResume(SdkBase sdk, Context context) {
        calls.add("onResume");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdk, Context context) {
        calls.add("onActivityResult " + requestCode + " " + resultCode);
    }
}
