package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): the listener of ntInit. */
public interface OnFinishInitListener {
    void finishInit(int retCode);
}
