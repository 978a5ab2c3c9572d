package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): the listener of the exit view. */
public interface OnExitListener {
    void exitApp();

    void onOpenExitViewFailed();
}
