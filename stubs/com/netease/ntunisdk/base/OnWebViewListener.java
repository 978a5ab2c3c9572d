package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): the listener of the web view's calls to the game. */
public interface OnWebViewListener {
    void OnWebViewNativeCall(String id, String content);
}
