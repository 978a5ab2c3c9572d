package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): the listener of extend-function replies. */
public interface OnExtendFuncListener {
    void onExtendFuncCall(String jsonInfo);
}
