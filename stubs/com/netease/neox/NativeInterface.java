/*
 * Every entry point passes through record, which appends "Name[args]" to a list that other threads
 * may read while it grows and sends the call no further; a call without arguments shows as, for
 * example, "Dummy[]".
 */
package com.netease.neox;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the NeoX native engine's JNI entry points (the engine is not rebuilt). Each call the Java
 * side makes into the engine is logged and recorded in {@link #calls} as "Name[arg, ...]", so a run shows
 * what reached the engine.
 */
public class NativeInterface {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    static void record(String name, Object... args) {
        String line = name + Arrays.deepToString(args);
        calls.add(line);
        Log.i("NativeInterface", line);
    }

    // the engine layer and the device jobs
    public static void Dummy() { record("Dummy"); }

    public static void NativeOnNFCEventCallback(String json) { record("NativeOnNFCEventCallback", json); }

    public static void NativeOnVolumeSilent(int silent, float volume) { record("NativeOnVolumeSilent", silent, volume); }

    public static void NativeOnRingerMode(int mode) { record("NativeOnRingerMode", mode); }

    // Channel
    public static void NativeOnInitSdk(int retCode) { record("NativeOnInitSdk", retCode); }
    public static void NativeOnExitApp() { record("NativeOnExitApp"); }
    public static void NativeOnLogin(int retCode) { record("NativeOnLogin", retCode); }
    public static void NativeOnLogout(int retCode) { record("NativeOnLogout", retCode); }
    public static void NativeOnLeaveSdk(int leaveCode) { record("NativeOnLeaveSdk", leaveCode); }
    public static void NativeOnOrderCheckDone(String orderId, int status, String errReason) { record("NativeOnOrderCheckDone", orderId, status, errReason); }
    public static void NativeOnShareFinished(boolean result) { record("NativeOnShareFinished", result); }
    public static void NativeOnCodeScannerFinish(int type, String result) { record("NativeOnCodeScannerFinish", type, result); }
    public static void NativeOnWebViewCallback(String id, String content) { record("NativeOnWebViewCallback", id, content); }
    public static void NativeOnIsDarenUpdated(boolean updated) { record("NativeOnIsDarenUpdated", updated); }
    public static void OnExtendFuncCallback(String json) { record("OnExtendFuncCallback", json); }
    public static void NativeOnGMBridgeTokenOverdue() { record("NativeOnGMBridgeTokenOverdue"); }
    public static void OnOrbitDownloadingAndroid(String json) { record("OnOrbitDownloadingAndroid", json); }
    public static void OnOrbitDownloadedAndroid(String json) { record("OnOrbitDownloadedAndroid", json); }
    public static void NativeOnRegisterPushService(String token) { record("NativeOnRegisterPushService", token); }
}
