package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): the listener of a login. */
public interface OnLoginDoneListener {
    void loginDone(int retCode);
}
