package com.netease.ntunisdk.base;

import android.content.Context;

/** Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): its network probe, which only keeps the context. */
public class SDKPharos {
    private static final SDKPharos instance = new SDKPharos();
    private Context context;

    public static SDKPharos getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
