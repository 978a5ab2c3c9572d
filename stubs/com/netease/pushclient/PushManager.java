package com.netease.pushclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

/**
 * Stand-in for the push SDK's client (outside code that can't be had). Registration gives this device a token that
 * it keeps in the app's preferences, and fails while the device is offline.
 */
public class PushManager {
    private static final String SDK_VERSION = "1.0";
    private static String token;

    public interface NgPushCallback {
        void onSuccess(String message);

        void onFailed(String message, int code, String detail);
    }

    public static void registerWithParam(Context context, NgPushCallback callback) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            callback.onFailed("offline", 1, "no network to register with");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
        if (!prefs.contains("token")) {
            prefs.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        token = prefs.getString("token", null);
        callback.onSuccess("registered");
    }

    public static String getToken() {
        return token;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
