package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK (a sign-in and billing SDK, not rebuilt): the listener of the QR code scanner. */
public interface OnCodeScannerListener {
    void codeScannerFinish(int type, String result);
}
