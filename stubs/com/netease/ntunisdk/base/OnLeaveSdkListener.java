package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): the listener told when the player leaves the SDK's views. */
public interface OnLeaveSdkListener {
    void leaveSdk(int leaveCode);
}
