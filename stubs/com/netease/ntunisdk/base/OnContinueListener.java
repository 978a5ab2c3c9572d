package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): the listener told when the pause view lets the game go on. */
public interface OnContinueListener {
    void continueGame();
}
